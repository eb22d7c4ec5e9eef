/*
 * Adds bottom spacing below the final adapter item of a RecyclerView, and only when the
 * RecyclerView uses a GridLayoutManager and has an adapter. The gap is one and a half times the
 * bottom_operation_height dimension.
 */
package photo.view.hd.gallery.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import photo.view.hd.gallery.R;

public class BottomSpaceDecoration extends RecyclerView.ItemDecoration {

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
			return;
		}

		if (parent.getAdapter() == null) {
			return;
		}

		int itemPosition = parent.getChildAdapterPosition(view);
		// Only the final position gets the gap. With 10 items that is position 9; every other item
		// keeps the offsets from the superclass.
		if (itemPosition == parent.getAdapter().getItemCount() - 1) {
			outRect.bottom = (int) (parent.getResources().getDimension(R.dimen.bottom_operation_height) * 1.5);
		}
	}
}
