package com.prisario.photoeditor.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.photoeditor.util.AppPrefs;
import app.photo.editor.util.BitmapSaver;
import app.photoeditor.util.MediaScanHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

// Renders the collage frame into a bitmap and saves it to a file
class SaveCollageTask implements Runnable {
    /**
     * Built on the main thread, where the activity's collage frame is drawn into output, so the
     * draw cannot race the screen's own layout. run() writes the file on a pool thread.
     */
    final GridCollageActivity activity;
    final boolean noForeground;
    // Mode 0 means JPEG; any other value means PNG. Both the extension and the compress format
    // follow it.
    final int fileFormat;
    final String extension;
    final Bitmap output;

    SaveCollageTask(GridCollageActivity activity, boolean noForeground) {
        this.activity = activity;
        this.noForeground = noForeground;
        fileFormat = AppPrefs.getInstance().getDefaultMode();
        extension = (fileFormat == 0) ? ".jpg" : ".png";
        int collageSize = AppPrefs.getInstance().getDefaultWidth();
        // Scales the frame to the configured width. A 1024x768 frame at size 2048 gives factor 2.0
        // and a 2048x1536 bitmap, with the height truncated.
        float scaleFactor = collageSize / ((float) activity.collageFrame.getWidth());
        int targetHeight = (int) (activity.collageFrame.getHeight() * scaleFactor);
        output = Bitmap.createBitmap(collageSize, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // white background for JPEG when a foreground was set
        if (extension.equals(".jpg") && !noForeground) {
            canvas.drawColor(Color.WHITE);
        }
        canvas.scale(scaleFactor, scaleFactor);
        activity.collageFrame.draw(canvas);
    }

    @Override
    public void run() {
        // The name is precise to the second, so two saves within one second produce the same file
        // name.
        String fileName = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis()) + extension;
        File file = new File(AppPrefs.getInstance().getSavePath(), fileName);
        Bitmap.CompressFormat fmt = (fileFormat == 0) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        BitmapSaver.save(output, file, fmt, false);
        new MediaScanHelper(activity.getApplication(), file, "image/*", null);
        // UI changes happen in the callback on the main thread.
        activity.runOnUiThread(new SaveCollageCallback(this, file));
    }
}
