/*
 * Maps the slider linearly onto a saturation factor, with the default 50 at 1.
 */
package app.photo.editor.edit.filter;

import android.content.Context;

import app.photo.editor.R;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Saturation, grey at 0 and doubled at 100.
 */
public class SaturationItem extends AdjustParams {

    public SaturationItem(Context context) {
        super(new GPUImageSaturationFilter(), R.string.adjust_saturation, 50);
    }

    /**
     * Progress 25 gives 0 + 1 × 25 / 50 = 0.5, and 75 gives 1.5.
     */
    @Override
    protected void apply(int progress) {
        ((GPUImageSaturationFilter) getDelegate()).setSaturation(map(progress, 0f, 1f, 2f));
    }
}
