/*
 * Wraps the library's screen-blend filter, whose second input is the light-leak picture set here.
 */
package app.photo.editor.edit.filter;

import android.graphics.Bitmap;

import app.photo.editor.edit.filter.gpu.GpuFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;

/**
 * Lays a light-leak picture over the image (screen blend).
 */
public class OverlayFilter extends GpuFilter {

    public OverlayFilter() {
        super(new GPUImageScreenBlendFilter(), -1);
    }

    /**
     * The picture goes straight to the blend filter, which draws it over the image as the blend's
     * second input.
     */
    public void setBitmap(Bitmap bitmap) {
        ((GPUImageScreenBlendFilter) getDelegate()).setBitmap(bitmap);
    }

    /**
     * Calls the library's recycleBitmap on the blend filter's held input picture.
     */
    public void recycleBitmap() {
        ((GPUImageScreenBlendFilter) getDelegate()).recycleBitmap();
    }
}
