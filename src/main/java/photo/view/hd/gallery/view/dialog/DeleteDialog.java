/*
 * Asks the user to confirm deleting count items in a cancelable AlertDialog built from the
 * dialog_delete layout. The message uses a singular or plural string with count as its format
 * argument. OK dismisses and then forwards the click to the listener, Cancel only dismisses, and
 * any exception from show() is swallowed so the dialog just does not appear.
 */
package photo.view.hd.gallery.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import photo.view.hd.gallery.R;

public class DeleteDialog {
    private Context context;
    private int count;
    private View.OnClickListener listener;

    public DeleteDialog(Context context, int count, View.OnClickListener listener) {
        this.listener = listener;
        this.count = count;
        this.context = context;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutRes = R.layout.dialog_delete;
        View v = inflater.inflate(layoutRes, null);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        TextView messageTxt = (TextView) v.findViewById(R.id.dialog_message);
        // count 1 uses confirm_delete; count 4 uses confirm_delete_s with 4 as the argument.
        messageTxt.setText(context.getString(count > 1 ? R.string.confirm_delete_s : R.string.confirm_delete, count));

        v.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the listener runs, so the listener sees it already
                // dismissed.
                dialog.dismiss();

                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        v.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {

        }


    }

}
