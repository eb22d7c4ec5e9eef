/*
 * An AppCompat dialog with an optional title and message plus OK and Cancel buttons. The shorter
 * constructors pass null for the missing title or message into the four-argument one. onCreate
 * styles the window from the getters below: rounded background, centered gravity, half dimming and
 * a scale animation. It then inflates dialog_confirm, sets the title and message only when they
 * are non-empty so the layout's own text stays otherwise, and wires OK to dismiss and forward the
 * click while Cancel only dismisses. getGravity is protected so a subclass can move the dialog;
 * the other getters are private constants.
 */
package photo.view.hd.gallery.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import photo.view.hd.gallery.R;

public class ConfirmDialog extends AppCompatDialog {

    private View.OnClickListener listener;
    private String message;
    private String title;
    private Context context;

    /**
     * Title and message are both null here, so the layout's default texts are shown.
     */
    public ConfirmDialog(Context context, View.OnClickListener listener) {
        this(context, null, listener);
    }

    public ConfirmDialog(Context context, String message, View.OnClickListener listener) {
        this(context, null, message, listener);
    }

    public ConfirmDialog(Context context, String title, String message, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window dialogWindow = getWindow();
        if (null != dialogWindow) {
            dialogWindow.setBackgroundDrawableResource(R.drawable.dialog_fillet_bg);
            // The attributes are read, changed and written back with setAttributes so the gravity,
            // dim and animation take effect on the window.
            android.view.WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.gravity = getGravity();
            layoutParams.dimAmount = getDimAmount();
            layoutParams.windowAnimations = getAnimationStyle();
            dialogWindow.setAttributes(layoutParams);
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        // Always cancelable, because isDialogCancelable returns true.
        setCancelable(isDialogCancelable());

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        // TextUtils.isEmpty treats null and "" alike, so either one leaves the layout text in
        // place.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) v.findViewById(R.id.dialog_title)).setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            ((TextView) v.findViewById(R.id.dialog_message)).setText(message);
        }

        TextView ok = (TextView) v.findViewById(R.id.dialog_button_ok);
        TextView cancel = (TextView) v.findViewById(R.id.dialog_button_cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the OK view and is called after the dialog is dismissed.
                dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel dismisses without telling the listener.
                dismiss();
            }
        });


        setContentView(v);
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    //背景透明处理
    private float getDimAmount() {
        // 0.5 darkens the content behind the dialog by half.
        return 0.5f;
    }

    private int getAnimationStyle() {
        return R.style.libfile_dialog_anim_scale_style;
    }

    private boolean isDialogCancelable() {
        return true;
    }
}
