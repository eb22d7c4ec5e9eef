/*
 * Shows a confirmation dialog built from the dialog_confirm layout and reports a confirmation
 * through an AddToAlbumDialog.AddToAlbumListener. Only the OK button calls back; cancelling by
 * button or by the back key just closes the dialog without any callback.
 */
package photo.view.hd.gallery.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import photo.view.hd.gallery.R;

public class ConfirmDialog2 {
    /**
     * Selects the wording: 1 swaps in the delete title and the clear-search-history message; any
     * other value keeps the layout's own texts.
     */
    private int type = 0;

	private AddToAlbumDialog.AddToAlbumListener listener;

	private Context context;

	public ConfirmDialog2(Context context, int type, AddToAlbumDialog.AddToAlbumListener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
		if (type == 1) {
            TextView title = (TextView) view.findViewById(R.id.dialog_title);
            title.setText(context.getString(R.string.delete));
            TextView message = (TextView) view.findViewById(R.id.dialog_message);
            message.setText(context.getString(R.string.msg_clear_search_history));
        }
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(true);

		view.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback, so the listener runs with it
				// already closing and always receives true.
				dialog.dismiss();
                if (listener != null) {
                    ConfirmDialog2.this.listener.onConfirm(true);
                }
            }
		});
		view.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}
}
