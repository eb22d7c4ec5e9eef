/*
 * Maps the slider linearly onto a white-balance temperature from 3000 to 7000, with the default 50
 * at 5000.
 */
package app.photo.editor.edit.filter;

import android.content.Context;

import app.photo.editor.R;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Colour temperature: cooler below the middle, warmer above.
 */
public class ColorTempItem extends AdjustParams {

    public ColorTempItem(Context context) {
        super(new GPUImageWhiteBalanceFilter(), R.string.adjust_temperature, 50);
    }

    /**
     * Progress 75 takes the upper branch of map: 5000 + 2000 × 25 / 50 = 6000.
     */
    @Override
    protected void apply(int progress) {
        ((GPUImageWhiteBalanceFilter) getDelegate()).setTemperature(map(progress, 3000f, 5000f, 7000f));
    }
}
