/*
 * Builds dialog parameters with a shared look: dark grey title and message text, a rounded
 * background, the same click-selector drawable behind the positive, negative and neutral buttons,
 * the small font size, and cancelable set to false. Callers get the Params back and can still
 * change any field before the dialog is built.
 */
package photo.view.hd.gallery.tool;

import android.app.Activity;

import com.lb.library.dialog.CommonDialog;

import photo.view.hd.gallery.R;

public class DialogStyler {
    public static CommonDialog.Params applyDialogStyle(Activity activity) {
        CommonDialog.Params dialog = CommonDialog.Params.create(activity);
        dialog.titleColor = 0xFF333333;
        dialog.messageColor = 0xFF333333;
        dialog.background = activity.getResources().getDrawable(R.drawable.dialog_fillet_bg);
        dialog.positiveButtonBackground = activity.getResources().getDrawable(R.drawable.square_click_bg_selector);
        dialog.negativeButtonBackground = activity.getResources().getDrawable(R.drawable.square_click_bg_selector);
        dialog.neutralButtonBackground = activity.getResources().getDrawable(R.drawable.square_click_bg_selector);
        dialog.textSize = activity.getResources().getDimension(R.dimen.font_size_small);
        dialog.cancelable = false;
        return dialog;
    }
}
