/*
 * Shows a single-field text dialog, used for renaming, and hands the entered text to an
 * InputDialogListener. showWithTitle inflates the view, installs the length and file-name checks
 * on the field, gives the listener the field, opens the dialog and finally arranges for the soft
 * keyboard to close on dismissal. Confirm does not close the dialog; the listener receives it and
 * decides.
 */
package photo.view.hd.gallery.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lb.library.ToastUtil;
import com.lb.library.KeyboardUtil;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.tool.StringUtils;

public class RenameDialog {
    private InputDialogListener listener;
    /**
     * Only 3 has an effect here: it lets showWithTitle replace the layout's title.
     */
    private int type;

    public interface InputDialogListener {
        public void onEditTextReady(EditText editText);

        public void onConfirm(AlertDialog dialog, String text);
    }

    private Context context;

    public RenameDialog(Context context, int type, InputDialogListener listener) {
        this.listener = listener;
        this.context = context;
        this.type = type;
    }

    public void show() {
        showWithTitle(null);
    }

    public void showWithTitle(final String title) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_edittext, null);

        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        if (type == 3) {
            // A null or empty title yields an empty title text; for other types the argument is
            // ignored and the layout's title stays.
            dialog_title.setText(TextUtils.isEmpty(title) ? "" : title);
        }

        final EditText editText = view
                .findViewById(R.id.dialog_edittext);

        editText.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            private CharSequence lastText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                lastText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();

                // The text may reach 51 characters through the LengthFilter below; the watcher
                // trims it back by deleting the character before the cursor plus any selection,
                // and shows the max-length toast. With the cursor at 0 nothing is trimmed.
                if (lastText.length() > 50 && selectionStart != 0) {
                    ToastUtil.show(context, R.string.rename_max_length);
                    s.delete(selectionStart - 1, selectionEnd);
                    // setText re-enters this watcher, so keep the cursor position first
                    int cursor = selectionStart;
                    editText.setText(s);
                    editText.setSelection(cursor);
                }
            }
        });

        // Filters run in order: LengthFilter(51) first, then a filter that drops the whole
        // inserted text with a toast naming what StringUtils.findInvalidFileChar found, whenever
        // that is non-empty; null leaves the input unchanged.
        InputFilter[] filters = {new InputFilter.LengthFilter(51),
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String s = StringUtils.findInvalidFileChar(source.toString());
                        if (s != null && !"".equals(s)) {
                            ToastUtil.show(context, String.format(context.getString(R.string.rename_input_fliter), s));
                            return "";
                        }
                        return null;
                    }
                }};
        editText.setFilters(filters);

        final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK).setView(view).create();
        dialog.setCancelable(true);

        // Runs after the filters and watcher are in place, so anything the listener writes into
        // the field passes through them.
        listener.onEditTextReady(editText);

        view.findViewById(R.id.dialog_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the raw text, untrimmed and possibly empty; validation and
                        // dismissal are left to the listener.
                        RenameDialog.this.listener.onConfirm(dialog, editText
                                .getText().toString());
                    }
                });
        view.findViewById(R.id.dialog_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Attached after show; closing by any route, including the cancel button, hides the soft
        // keyboard for the field.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hideSoftInput(editText, context);
            }
        });
    }
}
