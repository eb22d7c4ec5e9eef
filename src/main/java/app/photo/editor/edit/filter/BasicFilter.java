package app.photo.editor.edit.filter;

import android.content.Context;

import app.photo.editor.R;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

/**
 * Brightens the skin tones: strength 0..100 gives up to a fifth more brightness.
 */
public class BasicFilter extends ImageFilter {

    public BasicFilter(Context context) {
        super(new GPUImageBrightnessFilter(), R.string.filter_basic);
        setStrength(50f);
    }

    @Override
    public void setStrength(float strength) {
        ((GPUImageBrightnessFilter) getDelegate()).setBrightness(strength / 100f * 0.2f);
    }
}
