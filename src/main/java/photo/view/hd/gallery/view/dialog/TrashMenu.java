/*
 * Builds a two-item popup for trash entries, labelling the layout's two text views as restore and
 * permanently delete and sending both clicks to the caller's listener.
 */
package photo.view.hd.gallery.view.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseGalleryPrivateActivity;

/**
 * popup menu for restoring or permanently deleting trash items
 * 
 */
public class TrashMenu extends BasePopup {
	
	private View.OnClickListener clickListener;

	public TrashMenu(BaseGalleryPrivateActivity activity, View.OnClickListener clickListener) {
		super(activity);
		this.clickListener = clickListener;
	}

	@Override
	public View createContentView() {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_tarsh, null);

		TextView restore = (TextView) view.findViewById(R.id.popup_tarsh_edit);
		TextView delete = (TextView) view.findViewById(R.id.popup_tarsh_empty);
		// These labels override whatever text the layout gives these two views.
		restore.setText(R.string.main_restore);
		delete.setText(R.string.permanently_delete);

		// Both items share one listener, which must distinguish them by view.
		restore.setOnClickListener(clickListener);
		delete.setOnClickListener(clickListener);
		return view;
	}
}
