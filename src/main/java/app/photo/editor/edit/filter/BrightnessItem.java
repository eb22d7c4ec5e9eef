/*
 * Maps the slider linearly onto a brightness offset from -0.3 to 0.3, with the default 50 at 0.
 */
package app.photo.editor.edit.filter;

import app.photo.editor.R;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

/**
 * Brightness around the middle of the slider.
 */
public class BrightnessItem extends AdjustParams {

    public BrightnessItem() {
        super(new GPUImageBrightnessFilter(), R.string.adjust_brightness, 50);
    }

    /**
     * Progress 25 gives -0.3 + 0.3 × 25 / 50 = -0.15, and 75 gives 0.15.
     */
    @Override
    protected void apply(int progress) {
        ((GPUImageBrightnessFilter) getDelegate()).setBrightness(map(progress, -0.3f, 0f, 0.3f));
    }
}
