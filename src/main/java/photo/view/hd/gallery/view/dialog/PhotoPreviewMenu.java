/*
 * Builds the bottom-right popup of actions for one previewed MediaItem. createContentView inflates
 * the menu, routes every item to the caller's click listener and hides items that do not apply to
 * the item; onPopupReady repeats the favorite-label choice, so the label reflects the item's state
 * at that moment rather than only at creation.
 */
package photo.view.hd.gallery.view.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.activity.base.BottomRightPopup;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.GalleryFolders;

/**
 * popup menu with the actions for a previewed photo
 * 
 */
public class PhotoPreviewMenu extends BottomRightPopup {
	private MediaItem photo;

	/**
	 * Shared by every menu item; the listener must tell the items apart by the clicked view.
	 */
	private View.OnClickListener clickListener;
	private boolean hideSomeActions;
	private TextView favoriteText;

	public PhotoPreviewMenu(BaseActivity activity, View.OnClickListener clickListener,
							MediaItem photo) {
		super(activity);
		this.clickListener = clickListener;
		this.photo = photo;
	}

	@Override
	public View createContentView() {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.popup_photo_preview_menu, null);

		favoriteText = (TextView) view.findViewById(R.id.main_favorite);
		// The label follows isHiddenFile: a hidden file offers un_favorite, any other offers
		// favorite.
		if (photo.isHiddenFile()) {
			favoriteText.setText(activity.getString(R.string.un_favorite));
		} else {
			favoriteText.setText(activity.getString(R.string.favorite));
		}

		TextView mainAddTo = (TextView) view.findViewById(R.id.main_add_to);
		TextView mainRename = (TextView) view.findViewById(R.id.main_rename);
		TextView mainRotate = (TextView) view.findViewById(R.id.main_rotate);
		TextView mainSetWallpaper = (TextView) view
				.findViewById(R.id.main_set_up_photos);
		TextView mainMove = (TextView) view.findViewById(R.id.main_move);
		TextView mainCopy = (TextView) view.findViewById(R.id.main_copy);
		TextView mainRotateLeft = (TextView) view.findViewById(R.id.main_rotate_left);
		TextView mainRotateRight = (TextView) view.findViewById(R.id.main_rotate_right);
		TextView mainRotate180 = (TextView) view.findViewById(R.id.main_rotate_180);

		// All items, including slideshow, EXIF and delete from device, go to the same listener;
		// visibility is adjusted only after wiring, so hidden items keep their listener.
		favoriteText.setOnClickListener(clickListener);
		mainAddTo.setOnClickListener(clickListener);
		mainRename.setOnClickListener(clickListener);
		mainRotate.setOnClickListener(clickListener);
		mainSetWallpaper.setOnClickListener(clickListener);
		mainMove.setOnClickListener(clickListener);
		mainCopy.setOnClickListener(clickListener);
		mainRotateLeft.setOnClickListener(clickListener);
		mainRotateRight.setOnClickListener(clickListener);
		mainRotate180.setOnClickListener(clickListener);
		view.findViewById(R.id.main_slide).setOnClickListener(clickListener);
		view.findViewById(R.id.main_exif).setOnClickListener(clickListener);
		view.findViewById(R.id.main_delete_device).setOnClickListener(clickListener);// 永久删除

		// Encrypted items lose favorite, add-to and rename.
		if (photo.isEncrypted()) {
			favoriteText.setVisibility(View.GONE);
			mainAddTo.setVisibility(View.GONE);
			mainRename.setVisibility(View.GONE);
		}
		// Non-images lose every rotate entry and the wallpaper entry.
		if (!photo.isImage()) {
			mainRotate.setVisibility(View.GONE);
			mainSetWallpaper.setVisibility(View.GONE);
			mainRotateLeft.setVisibility(View.GONE);
			mainRotateRight.setVisibility(View.GONE);
			mainRotate180.setVisibility(View.GONE);
		}
		// GIF files lose only the wallpaper entry here and keep their rotate entries if they count
		// as images.
		if(GalleryFolders.isGifFile(photo.getFilePath())) { // Set up photos is not supported.
			mainSetWallpaper.setVisibility(View.GONE);
		}
		if(hideSomeActions) {
			view.findViewById(R.id.main_slide).setVisibility(View.GONE);
			favoriteText.setVisibility(View.GONE);
			mainAddTo.setVisibility(View.GONE);
			mainRename.setVisibility(View.GONE);
		}
		return view;
	}


	@Override
	public void onPopupReady() {
		// Same rule as in createContentView; favoriteText is assigned there, so that method has to
		// have run first.
		if (photo.isHiddenFile()) {
			favoriteText.setText(activity.getString(R.string.un_favorite));
		} else {
			favoriteText.setText(activity.getString(R.string.favorite));
		}
	}
}
