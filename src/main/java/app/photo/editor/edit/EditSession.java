package app.photo.editor.edit;

import android.graphics.Bitmap;

/**
 * Holds the picture being edited. The editor's tools read it when they open and the host activity
 * replaces it with each tool's result.
 */
public class EditSession {
    private static final EditSession instance = new EditSession();
    private Bitmap bitmap;

    private EditSession() {
    }

    public static EditSession getInstance() {
        return instance;
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
