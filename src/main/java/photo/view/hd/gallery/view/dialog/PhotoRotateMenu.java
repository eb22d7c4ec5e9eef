/*
 * Offers left, right and 180-degree rotation in a top-right popup; each entry forwards its click
 * to the listener given by the caller, which decides what each entry does from the clicked view.
 */
package photo.view.hd.gallery.view.dialog;

import android.view.LayoutInflater;
import android.view.View;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.activity.base.TopRightPopup;

/**
 * popupmenu for image rotate.
 */
public class PhotoRotateMenu extends TopRightPopup {
    private View.OnClickListener clickListener;

    public PhotoRotateMenu(BaseActivity activity, View.OnClickListener clickListener) {
        super(activity);
        this.clickListener = clickListener;
    }

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_photo_rotate_menu, null);
        // All three entries share one listener, so it must distinguish them by the clicked view's
        // id.
        view.findViewById(R.id.menu_rotate_left).setOnClickListener(clickListener);
        view.findViewById(R.id.menu_rotate_right).setOnClickListener(clickListener);
        view.findViewById(R.id.menu_rotate_180).setOnClickListener(clickListener);
        return view;
    }
}
