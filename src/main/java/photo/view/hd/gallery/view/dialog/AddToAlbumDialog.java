/*
 * Shows a confirmation dialog for copying or moving some number of pictures into an album, built
 * from the dialog_add_to_album layout. A constructor stores the count, the album name or a path
 * list, and the listener. show() and showOptions() each inflate a new view, fill the two messages
 * from singular or plural strings chosen by count, and wire an image toggle that switches the
 * first message between copy and move wording. OK dismisses and reports the toggle state through
 * onConfirm. showOptions also reports Cancel through onCancel, and its flags can hide the toggle
 * row or swap in private, deletion or unfavorite wording.
 */
package photo.view.hd.gallery.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import photo.view.hd.gallery.R;

public class AddToAlbumDialog {
    private Context context;
    private int count;
    private AddToAlbumListener listener;
    private String albumName;
    private List<String> pathList;

    /**
     * The name is shown only after FileUtil.getFileName reduces it, so a full path or a bare name
     * can be passed.
     */
    public AddToAlbumDialog(Context context, int count, String name, AddToAlbumListener listener) {
        this.context = context;
        this.count = count;
        this.albumName = name;
        this.listener = listener;
    }

    /**
     * f is the picture count used for the singular or plural choice and as the format argument;
     * the list is kept in pathList.
     */
    public AddToAlbumDialog(Context context, int f, List<String> str, AddToAlbumListener listener) {
        this.context = context;
        this.count = f;
        this.pathList = str;
        this.listener = listener;
    }

    /**
     * A cancelable dialog whose Cancel button only dismisses; unlike showOptions, it never calls
     * onCancel.
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutRes = R.layout.dialog_add_to_album;
        View v = inflater.inflate(layoutRes, null);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        TextView message1 = (TextView) v.findViewById(R.id.dialog_message1);
        TextView message2 = (TextView) v.findViewById(R.id.dialog_message2);
        TextView delete = (TextView)v.findViewById(R.id.delete_source_file);

        delete.setText(context.getString(R.string.delete_source_files));
        // count > 1 picks the plural resource, and count is passed as the format argument in both
        // cases: count 1 uses copy_picture_to, count 3 uses copy_pictures_to.
        message1.setText(context.getString(count > 1 ? R.string.copy_pictures_to : R.string.copy_picture_to, count));
        message2.setText(context.getString(R.string.add_to_album_name, com.lb.library.FileUtil.getFileName(albumName)));

        ImageView deleteSource = (ImageView) v.findViewById(R.id.delete_source);
        deleteSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image's selected state is the only record of the copy/move choice. Selecting
                // it with count 5 shows move_pictures_to, and deselecting it restores the copy
                // wording.
                boolean newSelectedState = !deleteSource.isSelected();
                deleteSource.setSelected(newSelectedState);
                if (newSelectedState) {
                    message1.setText(context.getString(count > 1 ? R.string.move_pictures_to : R.string.move_picture_to, count));
                } else {
                    message1.setText(context.getString(count > 1 ? R.string.copy_pictures_to : R.string.copy_picture_to, count));
                }

            }
        });

        v.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback, so the listener runs with the
                // dialog already closed.
                dialog.dismiss();

                if (listener != null) {
                    // true means the user chose to move, that is, to delete the source files.
                    listener.onConfirm(deleteSource.isSelected());
                }
            }
        });
        v.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Any exception from show() is swallowed, so the dialog just does not appear and no
        // callback fires.
        try {
            dialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * The text checks run in order and later ones overwrite earlier ones. isPrivate replaces the
     * copy or delete text with move text, and isFavoriteAlbum replaces both; with all flags true,
     * the unfavorite text wins.
     */
    public void showOptions(boolean showDeleteSource,boolean isPrivateDelete,boolean isPrivate,boolean isFavoriteAlbum) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutRes = R.layout.dialog_add_to_album;
        View v = inflater.inflate(layoutRes, null);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        // The dialog is not cancelable, so this listener is what lets Back close it. It dismisses
        // without calling onCancel and returns false, leaving the key event unconsumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.setCancelable(false);
        TextView message1 = (TextView) v.findViewById(R.id.dialog_message1);
        TextView message2 = (TextView) v.findViewById(R.id.dialog_message2);
        TextView delete = (TextView)v.findViewById(R.id.delete_source_file);
        LinearLayout ll_delete = (LinearLayout)v.findViewById(R.id.ll_delete);

        // Without the row, the toggle cannot be pressed, so onConfirm always receives false.
        if(!showDeleteSource){
            ll_delete.setVisibility(View.GONE);
        }

        delete.setText(context.getString(R.string.delete_source_files));
        if (!isPrivateDelete) {
            message1.setText(context.getString(count > 1 ? R.string.copy_pictures_to : R.string.copy_picture_to, count));
            message2.setText(context.getString(R.string.add_to_album_name, com.lb.library.FileUtil.getFileName(albumName)));
        } else {
            message1.setText(context.getString(count > 1 ? R.string.delete_pictures_to : R.string.delete_picture_to, count));
            // Deletion needs no destination, so the album line is blanked.
            message2.setText("");
        }


        if (isPrivate) {
            message1.setText(context.getString(count > 1 ? R.string.move_pictures_to : R.string.move_picture_to, count));
            message2.setText(context.getString(R.string.add_to_album_name, com.lb.library.FileUtil.getFileName(albumName)));
        }

        if (isFavoriteAlbum) {
            message1.setText(context.getString(count > 1 ? R.string.unFavotire_multi_tip : R.string.unFavotire_single_tip, count));
            message2.setText(R.string.unFavotire_back_tip);
        }


        ImageView deleteSource = (ImageView) v.findViewById(R.id.delete_source);
        deleteSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean newSelectedState = !deleteSource.isSelected();
                deleteSource.setSelected(newSelectedState);
                // The toggle always writes move or copy text, even when the flags first showed
                // delete or unfavorite wording.
                if (newSelectedState) {
                    message1.setText(context.getString(count > 1 ? R.string.move_pictures_to : R.string.move_picture_to, count));
                } else {
                    message1.setText(context.getString(count > 1 ? R.string.copy_pictures_to : R.string.copy_picture_to, count));
                }

            }
        });

        v.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if (listener != null) {
                    listener.onConfirm(deleteSource.isSelected());
                }
            }
        });
        v.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike show(), Cancel here notifies the listener.
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {

        }


    }

    /**
     * onConfirm receives the toggle state; onCancel is called only from showOptions.
     */
    public interface AddToAlbumListener {
        void onCancel();
        void onConfirm(boolean deleteSource);
    }
}
