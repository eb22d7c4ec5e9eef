/*
 * Shows a bitmap through a filter on a GLSurfaceView driven by GPUImageRenderer. It also hands the
 * same bitmap and filter to a FilterRenderer, which getGPUImage() returns. setImage and setFilter
 * push to both renderers and then call requestRender. For an ImageFilter, requestRender clamps the
 * filter's zoom and offset and applies them as scale and translation of the surface before asking
 * GL for a frame. setRatio makes onMeasure shrink one side so the view keeps the picture's shape
 * within the offered space.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.photo.editor.edit.filter.FilterRenderer;
import app.photo.editor.edit.filter.ImageFilter;
import app.photo.editor.edit.filter.gpu.GpuFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

/**
 * Shows a picture through a filter on a GL surface (the library's GPUImageRenderer) and renders
 * the same picture and filter off screen on request (getGPUImage()).
 */
public class GPUImageView extends FrameLayout {
    private final GLSurfaceView surfaceView;
    private final GPUImageRenderer renderer;
    private final FilterRenderer gpuImage;
    private GpuFilter filter;
    private float ratio;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filter = new GpuFilter();
        renderer = new GPUImageRenderer(filter);
        gpuImage = new FilterRenderer(context);
        gpuImage.setFilter(filter);
        surfaceView = new GLSurfaceView(context);
        // Requests an OpenGL ES 2.0 context with 8 bits per RGBA channel, a 16-bit depth buffer
        // and no stencil.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        surfaceView.setRenderer(renderer);
        // Frames are drawn only when requestRender is called, not continuously.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Width over height of the picture; the view then takes the largest size of that shape.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        surfaceView.requestLayout();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio != 0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // The side that would overflow is trimmed. Offered 1080×1500 with ratio 0.75,
            // 1080/0.75 = 1440 < 1500, so the height becomes 1440. With ratio 1.0 the height would
            // be 1080.
            if (width / ratio < height) {
                height = Math.round(width / ratio);
            } else {
                width = Math.round(height * ratio);
            }
            // EXACTLY passes the shrunk size to the surface child, so it renders at the picture's
            // shape.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        renderer.setImageBitmap(bitmap, false);
        requestRender();
    }

    public void setFilter(GpuFilter filter) {
        this.filter = filter;
        gpuImage.setFilter(filter);
        renderer.setFilter(filter);
        requestRender();
    }

    public GpuFilter getFilter() {
        return filter;
    }

    public void setBackgroundColor(float red, float green, float blue) {
        renderer.setBackgroundColor(red, green, blue);
    }

    /**
     * Redraws the surface. A beauty filter's pinch and pan zoom and move the picture on screen.
     */
    public void requestRender() {
        // Without an ImageFilter the surface is reset to scale 1 and no offset.
        float zoom = 1f;
        float x = 0f;
        float y = 0f;
        if (filter instanceof ImageFilter) {
            ImageFilter imageFilter = (ImageFilter) filter;
            zoom = imageFilter.getZoom();
            // The zoomed picture keeps covering the view.
            float maxX = (zoom - 1f) * getWidth() / 2f;
            float maxY = (zoom - 1f) * getHeight() / 2f;
            // The view scales about its centre, so at zoom 2 on a 1000 px wide view the picture
            // overhangs 500 px each side. An offset of 700 is clamped to 500, which puts the
            // scaled left edge at 0.
            x = Math.max(-maxX, Math.min(maxX, imageFilter.getOffsetX()));
            y = Math.max(-maxY, Math.min(maxY, imageFilter.getOffsetY()));
            // The clamped offset is written back, so the next pan starts from the limit instead of
            // an unreachable value.
            imageFilter.setOffset(x, y);
        }
        surfaceView.setScaleX(zoom);
        surfaceView.setScaleY(zoom);
        surfaceView.setTranslationX(x);
        surfaceView.setTranslationY(y);
        surfaceView.requestRender();
    }

    /**
     * The off-screen renderer of this view's picture and filter.
     */
    public FilterRenderer getGPUImage() {
        return gpuImage;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The GL surface is GONE whenever this view is INVISIBLE or GONE.
        surfaceView.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
    }
}
