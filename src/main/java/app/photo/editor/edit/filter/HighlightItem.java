/*
 * Maps the slider onto the highlights value, falling from 1 at the default 0 to 0 at 100.
 */
package app.photo.editor.edit.filter;

import app.photo.editor.R;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

/**
 * Tones the highlights down, none at 0.
 */
public class HighlightItem extends AdjustParams {

    public HighlightItem() {
        super(new GPUImageHighlightShadowFilter(), R.string.adjust_highlight, 0);
    }

    /**
     * With a default of 0, map takes its upper branch for any progress above 0, so 50 gives 1 - 50
     * / 100 = 0.5.
     */
    @Override
    protected void apply(int progress) {
        ((GPUImageHighlightShadowFilter) getDelegate()).setHighlights(map(progress, 1f, 1f, 0f));
    }
}
