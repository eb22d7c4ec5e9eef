/*
 * Maps the slider onto a sharpness value, rising from 0 at the default 0 to 2 at 100.
 */
package app.photo.editor.edit.filter;

import app.photo.editor.R;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * Sharpening from none at 0.
 */
public class SharpnessItem extends AdjustParams {

    public SharpnessItem() {
        super(new GPUImageSharpenFilter(), R.string.adjust_sharpness, 0);
    }

    /**
     * Progress 50 gives 2 × 50 / 100 = 1.
     */
    @Override
    protected void apply(int progress) {
        ((GPUImageSharpenFilter) getDelegate()).setSharpness(map(progress, 0f, 0f, 2f));
    }
}
