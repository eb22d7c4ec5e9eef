/*
 * Asks for a new album name and, on devices reporting at least two storage paths, lets the user
 * pick phone or second storage for it. show builds the view, installs the length and file-name
 * checks and opens the dialog; the single onClick handler then tracks the storage choice in
 * usePhoneStorage and, on confirm, turns the name into a full folder path for the
 * NameInputListener. The dialog stays open after confirm; the listener receives it and decides
 * when to dismiss.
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
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.StorageUtil;
import com.lb.library.ToastUtil;
import com.lb.library.KeyboardUtil;

import java.io.File;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.tool.GalleryFolders;
import photo.view.hd.gallery.tool.StringUtils;

public class NewAlbumDialog implements View.OnClickListener {
    private Context context;
    /**
     * Read once in the constructor; index 0 is shown as phone storage and index 1 as the second
     * storage, so the selector only exists when the list has two or more entries.
     */
    private List<String> storagePaths;
    private AlertDialog dialog;
    private EditText editText;
    private NameInputListener listener;

    /**
     * Assigned only when the storage selector is built; with fewer than two storage paths these
     * stay null, and their click handlers are never registered then.
     */
    private TextView phoneText, sdcardText;
    private ImageView phoneChecked, sdcardChecked;
    /**
     * Starts true and is only changed by the selector rows, so with a single storage every album
     * path comes from GalleryFolders.getAlbumFile.
     */
    private boolean usePhoneStorage = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel:
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.dialog_confirm:
                if (listener != null) {
                    String name = editText.getText().toString();
                    // A blank or whitespace-only name shows a hint toast and leaves the dialog
                    // open; the name itself is passed on untrimmed.
                    if (TextUtils.isEmpty(name.trim())) {
                        ToastUtil.show(context, R.string.new_album_name);
                        return;
                    }
                    // Second-storage paths are built by hand: with a second path of /mnt/ext and
                    // the name Trip the result is /mnt/ext/GalleryFolder/Album/Trip.
                    String path = usePhoneStorage ? GalleryFolders.getAlbumFile(name).getAbsolutePath() : storagePaths.get(1) + "/GalleryFolder/Album" + File.separator + name;
                    listener.onConfirm(dialog, path);
                }
                break;
            case R.id.phone_layout:
                phoneChecked.setSelected(true);
                sdcardChecked.setSelected(false);
                usePhoneStorage = true;
                break;
            case R.id.sdcard_layout:
                phoneChecked.setSelected(false);
                sdcardChecked.setSelected(true);
                usePhoneStorage = false;
                break;
        }
    }

    public interface NameInputListener {
        public void onEditTextReady(EditText editText);

        public void onConfirm(AlertDialog dialog, String path);
    }

    public NewAlbumDialog(Context context, NameInputListener listener) {
        this.listener = listener;
        this.context = context;
        this.storagePaths = StorageUtil.getStoragePaths(context);
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_new_album, null);

        View selectPathView = view.findViewById(R.id.select_path_view);
        // Fewer than two paths hides the whole selector and leaves the phone choice in force.
        if (storagePaths.size() < 2) {
            selectPathView.setVisibility(View.GONE);
        } else {
            StorageUtil.StorageInfo phoneStorage = StorageUtil.getStorageInfo(storagePaths
                    .get(0));
            StorageUtil.StorageInfo sdcardStorage = StorageUtil.getStorageInfo(storagePaths.get(1));

            selectPathView.findViewById(R.id.phone_layout).setOnClickListener(this);
            selectPathView.findViewById(R.id.sdcard_layout).setOnClickListener(this);

            phoneText = (TextView) selectPathView.findViewById(R.id.phone_text);
            phoneChecked = (ImageView) selectPathView
                    .findViewById(R.id.phone_checked);
            // Each row label embeds the size StorageUtil reports for that path, formatted with
            // Android's Formatter.
            phoneText.setText(context.getString(R.string.phone_storage, Formatter.formatFileSize(context, phoneStorage.size)));
            // Phone is preselected to match the initial value of usePhoneStorage.
            phoneChecked.setSelected(true);

            sdcardText = (TextView) selectPathView.findViewById(R.id.sdcard_text);
            sdcardChecked = (ImageView) selectPathView
                    .findViewById(R.id.sdcard_checked);
            sdcardText.setText(context.getString(R.string.sdcard_storage, Formatter.formatFileSize(context, sdcardStorage.size)));
        }

        editText = view.findViewById(R.id.dialog_edittext);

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

                // The LengthFilter below lets the text reach 51 characters; this trims it back by
                // removing the character before the cursor together with any selected range, and
                // warns the user. A cursor at position 0 skips the trim, since there is no
                // character before it.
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

        // LengthFilter(51) caps the text; the second filter rejects a whole insertion, returning
        // an empty replacement, when StringUtils.findInvalidFileChar reports a non-empty result,
        // and names that result in the toast. Returning null keeps the input as typed.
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

        dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK).setView(view).create();
        dialog.setCancelable(true);

        // Called before the dialog appears, so the caller can adjust the field before it is shown.
        listener.onEditTextReady(editText);

        view.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered after show; dismissing by any route hides the soft keyboard tied to the edit
        // field.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hideSoftInput(editText, context);
            }
        });
    }


}
