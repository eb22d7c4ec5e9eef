/*
 * Builds and shows an AlertDialog from a Params object, then restyles the views of the dialog that
 * is now showing. show copies the title, message, button texts, listeners and cancel flag into the
 * builder, shows the dialog, and only then calls applyStyle. applyStyle finds the window, the
 * message, the title and the buttons in the live dialog and sets the background, colours, text
 * size and button backgrounds. Params.create gives a starting point with OK and Cancel texts.
 */
package com.lb.library.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

/**
 * A message dialog with up to two buttons, styled from Params (colours, text size, backgrounds).
 */
public class CommonDialog {

    /**
     * A mutable object that is read once for each show; any text left null skips that part, so a
     * null button text leaves that button out. PermissionUtil and SettingsDialog write their
     * button listeners into the same object before showing it.
     */
    public static class Params {
        public String title;
        public String message;
        public String positiveButtonText;
        public String negativeButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public DialogInterface.OnClickListener negativeButtonListener;
        /**
         * ARGB ints; 0xFF000000 is opaque black, applied to the title and message even when the
         * caller sets no colour.
         */
        public int titleColor = 0xFF000000;
        public int messageColor = 0xFF000000;
        public Drawable background;
        public Drawable positiveButtonBackground;
        public Drawable negativeButtonBackground;
        public Drawable neutralButtonBackground;
        /**
         * Message text size in pixels; 0 keeps the theme's size.
         */
        public float textSize;
        /**
         * Controls both the back key and, through setCanceledOnTouchOutside, taps outside the
         * dialog.
         */
        public boolean cancelable = true;

        /**
         * Params with OK / Cancel buttons and no message.
         */
        public static Params create(Context context) {
            Params params = new Params();
            params.positiveButtonText = context.getString(android.R.string.ok);
            params.negativeButtonText = context.getString(android.R.string.cancel);
            return params;
        }
    }

    public static AlertDialog show(Activity activity, Params params) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCancelable(params.cancelable);
        if (params.title != null) {
            builder.setTitle(params.title);
        }
        if (params.message != null) {
            builder.setMessage(params.message);
        }
        if (params.positiveButtonText != null) {
            builder.setPositiveButton(params.positiveButtonText, params.positiveButtonListener);
        }
        if (params.negativeButtonText != null) {
            builder.setNegativeButton(params.negativeButtonText, params.negativeButtonListener);
        }
        AlertDialog dialog = builder.create();
        // Outside touches follow the same flag, so a dialog that is not cancelable also ignores
        // taps outside it.
        dialog.setCanceledOnTouchOutside(params.cancelable);
        dialog.show();
        // Styling has to come after show: the dialog's message, title and buttons are only created
        // once it is shown, and before that the lookups find nothing.
        applyStyle(activity, dialog, params);
        return dialog;
    }

    private static void applyStyle(Activity activity, AlertDialog dialog, Params params) {
        if (params.background != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(params.background);
        }
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextColor(params.messageColor);
            // A size of 0 or less keeps the theme size; COMPLEX_UNIT_PX means 36f is 36 pixels,
            // not scaled sp.
            if (params.textSize > 0) {
                message.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.textSize);
            }
        }
        // The title TextView has no public id constant, so its id is looked up by name in the
        // android package; 0 means no such id exists and the title keeps its theme colour.
        int titleId = activity.getResources().getIdentifier("alertTitle", "id", "android");
        if (titleId != 0) {
            TextView title = (TextView) dialog.findViewById(titleId);
            if (title != null) {
                title.setTextColor(params.titleColor);
            }
        }
        setButtonBackground(dialog.getButton(DialogInterface.BUTTON_POSITIVE), params.positiveButtonBackground);
        setButtonBackground(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), params.negativeButtonBackground);
        setButtonBackground(dialog.getButton(DialogInterface.BUTTON_NEUTRAL), params.neutralButtonBackground);
    }

    /**
     * Either argument being null leaves the button alone, e.g. a button that was never added comes
     * back null from getButton.
     */
    private static void setButtonBackground(Button button, Drawable background) {
        if (button != null && background != null) {
            button.setBackground(background);
        }
    }
}
