package app.photo.editor.edit.filter;

import app.photo.editor.edit.filter.gpu.GpuFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * One adjustment slider (0..100) driving one library filter. The default progress is where the
 * picture is unchanged; 50 makes the slider run both ways from its middle.
 */
public abstract class AdjustParams extends GpuFilter {
    private final int defaultProgress;
    private int progress;

    protected AdjustParams(GPUImageFilter delegate, int nameRes, int defaultProgress) {
        super(delegate, nameRes);
        this.defaultProgress = defaultProgress;
        this.progress = defaultProgress;
    }

    /**
     * Hands the slider value on to the library filter.
     */
    protected abstract void apply(int progress);

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        apply(progress);
    }

    public int getDefaultProgress() {
        return defaultProgress;
    }

    /**
     * True while the slider sits at its default, so the tab hides its value.
     */
    public boolean isDefaultValue() {
        return progress == defaultProgress;
    }

    /**
     * Maps progress to a value between min and max, with the default progress at normal.
     */
    protected float map(int progress, float min, float normal, float max) {
        if (progress <= defaultProgress) {
            return defaultProgress == 0 ? normal : min + (normal - min) * progress / defaultProgress;
        }
        return normal + (max - normal) * (progress - defaultProgress) / (100f - defaultProgress);
    }
}
