package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import app.brush.BrushFragment2;
import app.photo.editor.util.BitmapSaver;
import app.photoeditor.util.MediaStoreHelper;

/**
 * Opens the editor's mosaic tool alone on the picture at the "MOSAIC_PATH" extra. Its result is
 * written to a new file under TEMP_PATH and returned under the same extra with RESULT_OK; back
 * without a result cancels.
 */
public class MosaicActivity extends PhotoEditorActivity {
    public static final String TEMP_PATH = MediaStoreHelper.getAppFolderPath("/.mosaic");
    private static final String KEY = "MOSAIC_PATH";

    @Override
    protected Uri getPictureUri() {
        String path = getIntent().getStringExtra(KEY);
        return path == null ? null : Uri.fromFile(new File(path));
    }

    @Override
    protected void onPictureLoaded() {
        openTool(new BrushFragment2());
    }

    @Override
    public void setEditedBitmap(Bitmap bitmap) {
        super.setEditedBitmap(bitmap);
        File file = new File(TEMP_PATH, System.currentTimeMillis() + ".png");
        if (BitmapSaver.save(bitmap, file, Bitmap.CompressFormat.PNG, false)) {
            setResult(RESULT_OK, new Intent().putExtra(KEY, file.getAbsolutePath()));
        }
    }

    @Override
    public void onBackPressed() {
        if (!isBusy()) {
            finish();
        }
    }
}
