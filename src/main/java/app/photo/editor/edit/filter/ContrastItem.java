/*
 * Maps the slider linearly onto a contrast factor, with the default 50 at 1.
 */
package app.photo.editor.edit.filter;

import app.photo.editor.R;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

/**
 * Contrast, 0.5..1.5 around the middle of the slider.
 */
public class ContrastItem extends AdjustParams {

    public ContrastItem() {
        super(new GPUImageContrastFilter(), R.string.adjust_contrast, 50);
    }

    /**
     * Progress 25 gives 0.5 + 0.5 × 25 / 50 = 0.75, and 100 gives 1.5.
     */
    @Override
    protected void apply(int progress) {
        ((GPUImageContrastFilter) getDelegate()).setContrast(map(progress, 0.5f, 1f, 1.5f));
    }
}
