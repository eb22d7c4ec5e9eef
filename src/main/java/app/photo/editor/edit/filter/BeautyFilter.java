package app.photo.editor.edit.filter;

import android.content.Context;

import app.photo.editor.R;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;

/**
 * Smooths skin while keeping edges (bilateral blur): a higher strength smooths more.
 */
public class BeautyFilter extends ImageFilter {

    public BeautyFilter(Context context) {
        super(new GPUImageBilateralBlurFilter(), R.string.filter_beauty);
        setStrength(50f);
    }

    @Override
    public void setStrength(float strength) {
        ((GPUImageBilateralBlurFilter) getDelegate()).setDistanceNormalizationFactor(1f + (100f - strength) / 100f * 9f);
    }
}
