package app.photo.editor.edit.filter;

import android.content.Context;
import android.graphics.PointF;

import app.photo.editor.R;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Darkened corners, none at 0: the dark ring starts further in as the slider grows.
 */
public class VignetteItem extends AdjustParams {

    public VignetteItem(Context context) {
        super(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.75f, 1f), R.string.adjust_vignette, 0);
    }

    @Override
    protected void apply(int progress) {
        ((GPUImageVignetteFilter) getDelegate()).setVignetteStart(map(progress, 0.75f, 0.75f, 0.2f));
    }
}
