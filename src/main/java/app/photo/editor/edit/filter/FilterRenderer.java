package app.photo.editor.edit.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import app.photo.editor.edit.filter.gpu.GpuFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Renders a picture through a filter off screen and returns the result, on the calling thread.
 * The drawing is the library's GPUImageRenderer; this class gives it an EGL pbuffer of the
 * picture's size and reads the pixels back.
 */
public class FilterRenderer {
    private Bitmap image;
    private GpuFilter filter = new GpuFilter();

    public FilterRenderer(Context context) {
    }

    public synchronized void setImage(Bitmap image) {
        this.image = image;
    }

    public synchronized void setFilter(GpuFilter filter) {
        this.filter = filter;
    }

    public synchronized GpuFilter getFilter() {
        return filter;
    }

    public synchronized Bitmap getBitmapWithFilterApplied() {
        int width = image.getWidth();
        int height = image.getHeight();
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, count, 0);
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);
        try {
            // A filter drawn on screen holds programs of the screen's context, so it starts afresh
            // here and is left uninitialised for the next context that draws it.
            filter.destroy();
            GPUImageRenderer renderer = new GPUImageRenderer(filter);
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);
            renderer.setImageBitmap(image, false);
            // Some filters need a second frame before their output is complete.
            renderer.onDrawFrame(null);
            renderer.onDrawFrame(null);
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            renderer.deleteImage();
            filter.destroy();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            pixels.rewind();
            // Renderers of list previews run on several workers at once; their copies go one at a
            // time, as the first buffer copy in a process (under Robolectric's native graphics,
            // which sets up its buffer access then) aborts the VM when two threads make it at once.
            synchronized (FilterRenderer.class) {
                bitmap.copyPixelsFromBuffer(pixels);
            }
            // GL rows start at the bottom.
            Matrix flip = new Matrix();
            flip.preScale(1f, -1f);
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
        } finally {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
        }
    }
}
