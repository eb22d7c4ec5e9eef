/*
 * Maps the slider onto the shadows value, rising from 0 at the default 0 to 1 at 100.
 */
package app.photo.editor.edit.filter;

import app.photo.editor.R;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

/**
 * Lifts the shadows, none at 0.
 */
public class ShadowItem extends AdjustParams {

    public ShadowItem() {
        super(new GPUImageHighlightShadowFilter(), R.string.adjust_shadow, 0);
    }

    /**
     * Progress 50 takes the upper branch of map: 0 + 1 × 50 / 100 = 0.5.
     */
    @Override
    protected void apply(int progress) {
        ((GPUImageHighlightShadowFilter) getDelegate()).setShadows(map(progress, 0f, 0f, 1f));
    }
}
