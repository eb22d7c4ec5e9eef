// Stand-in for the GPU, which Robolectric lacks: a GL10/GL11 that accepts every call and draws
// nothing. Texture and buffer ids are handed out from a counter; queries answer 0 (no error).
// The start and the tests use it to drive GalleryGLView's renderer on the UI thread, so that
// layout, hit tests and mode changes run; pixels are not checked.
package photo.view.hd.gallery.view;

import android.opengl.GLSurfaceView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class GLStandIn implements InvocationHandler {
    private int nextId = 1;

    private GLStandIn() {
    }

    public static GL11 create() {
        return (GL11) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(),
                new Class<?>[]{GL10.class, GL10Ext.class, GL11.class, GL11Ext.class}, new GLStandIn());
    }

    /**
     * Surface created and changed to width × height, then the given number of frames.
     */
    public static void drive(GLSurfaceView.Renderer renderer, int width, int height, int frames) {
        GL11 gl = create();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, width, height);
        frames(renderer, gl, frames);
    }

    public static void frames(GLSurfaceView.Renderer renderer, GL10 gl, int frames) {
        for (int i = 0; i < frames; i++) {
            renderer.onDrawFrame(gl);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("glGenTextures") || name.equals("glGenBuffers")) {
            int n = (Integer) args[0];
            if (args[1] instanceof int[]) {
                int[] ids = (int[]) args[1];
                int offset = (Integer) args[2];
                for (int i = 0; i < n; i++) {
                    ids[offset + i] = nextId++;
                }
            } else {
                IntBuffer ids = (IntBuffer) args[1];
                for (int i = 0; i < n; i++) {
                    ids.put(ids.position() + i, nextId++);
                }
            }
            return null;
        }
        if (name.equals("toString")) {
            return "GLStandIn";
        }
        if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
        }
        if (name.equals("equals")) {
            return proxy == args[0];
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == String.class) {
            return "";
        }
        return null;
    }
}
