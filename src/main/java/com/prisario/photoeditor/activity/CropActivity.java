package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import app.brush.CropFragment;
import app.photo.editor.util.BitmapSaver;
import app.photoeditor.util.MediaStoreHelper;

/**
 * Opens the editor's crop tool alone on the picture at the "CROP_PATH" extra. Its result is
 * written to a new file under TEMP_PATH and returned under the same extra with RESULT_OK; back
 * without a result cancels.
 */
public class CropActivity extends PhotoEditorActivity {
    public static final String TEMP_PATH = MediaStoreHelper.getAppFolderPath("/.crop");
    private static final String KEY = "CROP_PATH";

    @Override
    protected Uri getPictureUri() {
        String path = getIntent().getStringExtra(KEY);
        return path == null ? null : Uri.fromFile(new File(path));
    }

    @Override
    protected void onPictureLoaded() {
        openTool(new CropFragment());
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
