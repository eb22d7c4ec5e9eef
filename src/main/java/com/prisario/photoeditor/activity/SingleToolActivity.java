package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.File;

import app.photo.editor.util.BitmapSaver;

/**
 * Opens one of the editor's tools alone on the picture at the extra named by the key. Its result
 * is written to a new file under the temp folder and returned under the same extra with
 * RESULT_OK; back without a result cancels.
 */
abstract class SingleToolActivity extends PhotoEditorActivity {
    private final String key, tempPath;

    SingleToolActivity(String key, String tempPath) {
        this.key = key;
        this.tempPath = tempPath;
    }

    protected abstract Fragment createTool();

    @Override
    protected Uri getPictureUri() {
        String path = getIntent().getStringExtra(key);
        return path == null ? null : Uri.fromFile(new File(path));
    }

    @Override
    protected void onPictureLoaded() {
        openTool(createTool());
    }

    @Override
    public void setEditedBitmap(Bitmap bitmap) {
        super.setEditedBitmap(bitmap);
        File file = new File(tempPath, System.currentTimeMillis() + ".png");
        if (BitmapSaver.save(bitmap, file, Bitmap.CompressFormat.PNG, false)) {
            setResult(RESULT_OK, new Intent().putExtra(key, file.getAbsolutePath()));
        }
    }

    @Override
    public void onBackPressed() {
        if (!isBusy()) {
            finish();
        }
    }
}
