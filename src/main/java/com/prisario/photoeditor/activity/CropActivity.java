package com.prisario.photoeditor.activity;

import androidx.fragment.app.Fragment;

import app.brush.CropFragment;
import app.photoeditor.util.MediaStoreHelper;

/** The editor's crop tool alone on the picture at the "CROP_PATH" extra. */
public class CropActivity extends SingleToolActivity {
    public static final String TEMP_PATH = MediaStoreHelper.getAppFolderPath("/.crop");

    public CropActivity() {
        super("CROP_PATH", TEMP_PATH);
    }

    @Override
    protected Fragment createTool() {
        return new CropFragment();
    }
}
