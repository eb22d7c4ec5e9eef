/*
 * Adds a uniform gap around every RecyclerView item on the enabled axes, and widens only the outer
 * edge of the first and last adapter positions by their own extras.
 */
package app.preview.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

	private int space;
	private boolean horizontal;
	private boolean vertical;
	private int firstExtra;
	private int lastExtra;

	/**
	 * The extras stay 0 here, so the first and last items get the same gap as all the others.
	 */
	public SpacingItemDecoration(int spacing, boolean horizontal, boolean vertical) {
		this.space = spacing;
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	public SpacingItemDecoration(int spacing, boolean horizontal, boolean vertical, int firstExtra,
                                 int lastExtra) {
		this.space = spacing;
		this.horizontal = horizontal;
		this.vertical = vertical;
		this.firstExtra = firstExtra;
		this.lastExtra = lastExtra;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// The layout position is compared with the adapter's item count, so with a single item
		// both the first and last rules apply. Example: space 8 and firstExtra 16 give the first
		// item a left offset of 24.
		int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
		int itemCount = parent.getAdapter().getItemCount();
		// the first and last items get extra space on their outer edge
		if (horizontal) {
			outRect.left = space;
			outRect.right = space;
			if (position == 0) {
				outRect.left = space + firstExtra;
			}

			if (position == itemCount - 1) {
				outRect.right = space + lastExtra;
			}
		}

		if (vertical) {
			outRect.top = space;
			outRect.bottom = space;
			if (position == 0) {
				outRect.top = space + firstExtra;
			}
			if (position == itemCount - 1) {
				outRect.bottom = space + lastExtra;
			}
		}
	}
}
