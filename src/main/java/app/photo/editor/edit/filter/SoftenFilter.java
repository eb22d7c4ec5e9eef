/*
 * Wraps the library's gaussian blur as a named filter whose strength is scaled a hundredfold into
 * the blur size.
 */
package app.photo.editor.edit.filter;

import android.content.Context;

import app.photo.editor.R;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

/**
 * Softens the picture with a gaussian blur. Its strength is small, 0.0002..0.0202.
 */
public class SoftenFilter extends ImageFilter {

    public SoftenFilter(Context context) {
        super(new GPUImageGaussianBlurFilter(), R.string.filter_soften);
        // The default strength of 0.0102 is mid-range and gives a blur size of 1.02.
        setStrength(0.0102f);
    }

    /**
     * Strength 0.0002..0.0202 becomes blur size 0.02..2.02. The cast relies on the delegate being
     * the gaussian blur passed in the constructor.
     */
    @Override
    public void setStrength(float strength) {
        ((GPUImageGaussianBlurFilter) getDelegate()).setBlurSize(strength * 100f);
    }
}
