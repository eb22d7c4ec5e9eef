package com.prisario.photoeditor.activity;

import androidx.fragment.app.Fragment;

import app.brush.BrushFragment2;
import app.photoeditor.util.MediaStoreHelper;

/** The editor's mosaic tool alone on the picture at the "MOSAIC_PATH" extra. */
public class MosaicActivity extends SingleToolActivity {
    public static final String TEMP_PATH = MediaStoreHelper.getAppFolderPath("/.mosaic");

    public MosaicActivity() {
        super("MOSAIC_PATH", TEMP_PATH);
    }

    @Override
    protected Fragment createTool() {
        return new BrushFragment2();
    }
}
