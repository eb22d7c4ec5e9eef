/*
 * Maps the slider linearly onto an exposure offset, with the default 50 at 0.
 */
package app.photo.editor.edit.filter;

import app.photo.editor.R;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;

/**
 * Exposure, -1..1 stops around the middle of the slider.
 */
public class ExposureItem extends AdjustParams {

    public ExposureItem() {
        super(new GPUImageExposureFilter(), R.string.adjust_exposure, 50);
    }

    /**
     * Progress 25 gives -1 + 1 × 25 / 50 = -0.5, and 75 gives 0.5.
     */
    @Override
    protected void apply(int progress) {
        ((GPUImageExposureFilter) getDelegate()).setExposure(map(progress, -1f, 0f, 1f));
    }
}
