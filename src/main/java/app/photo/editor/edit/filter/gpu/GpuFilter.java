package app.photo.editor.edit.filter.gpu;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A GPUImage filter with a display name. Without a delegate it draws the picture unchanged; with
 * one, the drawing is handed on to that library filter.
 */
public class GpuFilter extends GPUImageFilter {
    private final GPUImageFilter delegate;
    private final int nameRes;

    public GpuFilter() {
        this(null, -1);
    }

    protected GpuFilter(GPUImageFilter delegate, int nameRes) {
        this.delegate = delegate;
        this.nameRes = nameRes;
    }

    /**
     * -1 means the filter has no name of its own (the original picture).
     */
    public int getNameRes() {
        return nameRes;
    }

    protected GPUImageFilter getDelegate() {
        return delegate;
    }

    @Override
    public void onInit() {
        super.onInit();
        if (delegate != null) {
            delegate.ifNeedInit();
        }
    }

    @Override
    public void onDestroy() {
        if (delegate != null) {
            delegate.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (delegate != null) {
            delegate.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (delegate == null) {
            super.onDraw(textureId, cubeBuffer, textureBuffer);
            return;
        }
        runPendingOnDrawTasks();
        delegate.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
