/*
 * Hosts a tree of widgets rooted at an InputView and draws it with OpenGL ES 1.x on demand. One
 * lock serialises the GL thread's renderer callbacks with input, setRootLayer and release, so
 * widget code never runs on both threads at once. Textures upload lazily the first time they are
 * bound; each is stamped with the surface generation, so a new surface makes every stamp stale and
 * forces re-uploads without walking the textures. Widget lists are rebuilt through the root's
 * onRegister before a touch is hit-tested and around each frame's onFrame step, and a frame asks
 * for another only when some onFrame returns true.
 */
package photo.view.hd.gallery.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import app.gallery.browser.InputView;
import app.gallery.browser.Widget;
import app.gallery.texture.BasicTexture;
import app.gallery.texture.ResourceTexture;

/**
 * The GL host of the album browser (GLES 1.x). Each frame it asks the root for its widget lists,
 * runs onFrame, draws the root in 3-D (perspective) and then the widgets in 2-D (screen pixels,
 * y down). Touch, key and sensor events are handled at once on the UI thread under the same lock
 * as the frame, never through queueEvent.
 */
public class GalleryGLView extends GLSurfaceView implements SensorEventListener {
    /**
     * Guards root, touchTarget, the widget lists and the texture bookkeeping across the UI thread
     * (input, setRootLayer, release) and the GL thread (renderer callbacks).
     */
    private final Object lock = new Object();
    /**
     * A single reused set of lists, cleared and refilled by register, so they are only valid until
     * the next register call.
     */
    private final DrawListeners lists = new DrawListeners();
    private final FrameRenderer renderer = new FrameRenderer();
    /**
     * Has its own monitor because loadResourceTexture takes it without the main lock; the key
     * packs the resource id and the scale.
     */
    private final HashMap<Long, ResourceTexture> resources = new HashMap<>();
    /**
     * Textures given a GL name on the current surface; freeMemory walks it, and a new surface
     * clears it because those names died with the old context.
     */
    private final ArrayList<BasicTexture> loaded = new ArrayList<>();
    /**
     * One direct buffer of 8 floats (4 corners × x, y), rewritten for every quad or rectangle, so
     * all drawing must stay on the GL thread.
     */
    private final FloatBuffer vertices;
    /**
     * Fixed corners in the same order as every vertex array here (top-left, top-right,
     * bottom-left, bottom-right), which a four-vertex triangle strip covers as one rectangle.
     */
    private final FloatBuffer texCoords;
    private InputView root;
    /**
     * Set by each renderer callback; null before the first surface, which makes texture and fill
     * calls return without drawing.
     */
    private GL11 gl;
    // bumped on every new surface; textures of an older one are uploaded again
    private int generation;
    /**
     * Multiplied into every quad and fill; onDrawFrame resets it to 1 before each pass and after
     * the widgets, so a widget that changes it only affects later draws in that frame.
     */
    private float alpha = 1f;
    private float fov = 45f;
    /**
     * startTime is the first frame's uptime, lastFrameTime feeds the frame delta, frameTime is the
     * current frame's uptime; 0 in each means no frame yet.
     */
    private long startTime;
    private long lastFrameTime;
    private long frameTime;
    /**
     * Widget that received ACTION_DOWN; later events of the same gesture go to it even when the
     * finger leaves its box.
     */
    private Widget touchTarget;
    /**
     * Set from any thread and consumed at the start of onDrawFrame, where the GL context is
     * current.
     */
    private boolean freePending;
    private SensorManager sensorManager;

    public GalleryGLView(Context context) {
        this(context, null);
    }

    public GalleryGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 floats × 4 bytes; native order is needed for GL to read the floats directly.
        vertices = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords.put(new float[]{0, 0, 1, 0, 0, 1, 1, 1}).position(0);
        setRenderer(renderer);
        // Frames are drawn only after requestRender; animations stay alive because onDrawFrame
        // requests another frame while any onFrame returns true.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The renderer that the GL thread drives; the start and the tests drive it on the UI thread
     * with the GL stand-in.
     */
    public GLSurfaceView.Renderer getRenderer() {
        return renderer;
    }

    public void setRootLayer(InputView root) {
        synchronized (lock) {
            this.root = root;
            // The old tree's widget must not keep receiving the rest of a gesture.
            touchTarget = null;
        }
        requestRender();
    }

    public void setFov(float fov) {
        // Not locked; read by the next frame when it builds the perspective projection.
        this.fov = fov;
    }

    /**
     * Alpha of the following draws (GL draw alpha, not the view's own opacity).
     */
    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void resetAlpha() {
        alpha = 1f;
    }

    public float getDrawAlpha() {
        return alpha;
    }

    /**
     * Milliseconds since the first frame.
     */
    public long getElapsed() {
        // Before the first frame startTime is 0, so this returns 0 rather than a negative or huge
        // value.
        return startTime == 0 ? 0 : frameTime - startTime;
    }

    /**
     * Time of the current frame in the SystemClock.uptimeMillis() base.
     */
    public long getFrameTime() {
        // Falls back to the live clock before any frame, so callers always get a time in the same
        // base.
        return frameTime != 0 ? frameTime : SystemClock.uptimeMillis();
    }

    // ---- textures

    /**
     * The drawable at a scale of its size, one texture per id and scale; null for id 0 or an
     * unknown id.
     */
    public ResourceTexture loadResourceTexture(int resId, float scale) {
        if (resId == 0) {
            return null;
        }
        // The id fills the high 32 bits and the scale's raw float bits the low 32; the mask keeps
        // a negative int from sign-extending over the id half, so each (id, scale) pair gets its
        // own key.
        long key = ((long) resId << 32) | (Float.floatToIntBits(scale) & 0xffffffffL);
        synchronized (resources) {
            ResourceTexture t = resources.get(key);
            if (t == null) {
                try {
                    t = new ResourceTexture(getResources(), resId, scale);
                } catch (Resources.NotFoundException e) {
                    // Nothing is cached on failure, so a later call tries again.
                    return null;
                }
                resources.put(key, t);
            }
            return t;
        }
    }

    /**
     * Uploads the texture now, when it is new, dirty or from an older surface.
     */
    public void loadTexture(BasicTexture t) {
        GL11 gl = this.gl;
        // Nothing to do when the texture already belongs to this surface and is not dirty.
        if (t == null || gl == null || (t.generation == generation && !t.isDirty())) {
            return;
        }
        Bitmap bitmap = t.getBitmap();
        if (bitmap == null) {
            return;
        }
        // A new GL name is needed when the texture comes from an older surface or never had one; a
        // dirty texture of this surface is re-uploaded under its existing name.
        if (t.generation != generation || t.id == 0) {
            int[] ids = new int[1];
            gl.glGenTextures(1, ids, 0);
            t.id = ids[0];
            t.generation = generation;
            loaded.add(t);
        }
        gl.glBindTexture(GL11.GL_TEXTURE_2D, t.id);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
        // The upload below declares RGBA unsigned bytes, 4 per pixel, so other configs are copied
        // to ARGB_8888 first; a 256 × 128 bitmap fills 131072 bytes.
        Bitmap pixels = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.getWidth() * pixels.getHeight() * 4).order(ByteOrder.nativeOrder());
        pixels.copyPixelsToBuffer(buffer);
        // copyPixelsToBuffer advances the position; GL reads from the current position.
        buffer.position(0);
        gl.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, pixels.getWidth(), pixels.getHeight(), 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);
        if (pixels != bitmap) {
            pixels.recycle();
        }
        t.onUploaded(bitmap);
    }

    /**
     * Whether the texture is in GL for the current surface.
     */
    public boolean isLoaded(BasicTexture t) {
        return t != null && t.generation == generation;
    }

    /**
     * Deletes the texture's GL copy.
     */
    public void freeTexture(BasicTexture t) {
        GL11 gl = this.gl;
        // Only a name created on the current context can be deleted; one from an older surface no
        // longer exists in GL.
        if (t != null && gl != null && t.generation == generation && t.id != 0) {
            gl.glDeleteTextures(1, new int[]{t.id}, 0);
            loaded.remove(t);
        }
        if (t != null) {
            t.id = 0;
            // Cleared in every case, so isLoaded turns false and the next bind uploads it again.
            t.generation = -1;
        }
    }

    // ---- drawing, in the coordinates of the current pass

    public void drawTexture(BasicTexture t, float x, float y) {
        if (t != null) {
            // Draws at the texture's own size; a null texture draws nothing.
            drawTexture(t, x, y, t.getWidth(), t.getHeight());
        }
    }

    public void drawTexture(BasicTexture t, float x, float y, float w, float h) {
        if (!bind(t)) {
            return;
        }
        quad(x, y, w, h, alpha);
    }

    /**
     * Cross-fades: from at 1 - ratio, to at ratio, both w × h at x, y.
     */
    public void drawMixed(BasicTexture from, BasicTexture to, float ratio, float x, float y, float z, int w, int h) {
        // Read once so both halves of the fade scale from the same base alpha.
        float a = alpha;
        if (bind(from)) {
            // With ratio 0.25 and draw alpha 1, from draws at 0.75 and to at 0.25; a texture that
            // cannot be bound is skipped while the other still draws.
            quad(x, y, w, h, a * (1f - ratio));
        }
        if (bind(to)) {
            quad(x, y, w, h, a * ratio);
        }
    }

    /**
     * A w × h quad centred on cx, cy at depth z, turned by rotation degrees; for the 3-D pass.
     */
    public void drawQuad(BasicTexture t, float cx, float cy, float z, float w, float h, float rotation) {
        if (!bind(t)) {
            return;
        }
        GL11 gl = this.gl;
        // Push and pop keep the translation and rotation from leaking into later draws of the
        // pass.
        gl.glPushMatrix();
        gl.glTranslatef(cx, cy, z);
        if (rotation != 0f) {
            gl.glRotatef(rotation, 0f, 0f, 1f);
        }
        // The quad is built around the origin after the translate, so the rotation pivots on its
        // centre.
        quad(-w / 2f, -h / 2f, w, h, alpha);
        gl.glPopMatrix();
    }

    /**
     * A solid rectangle, argb times the draw alpha.
     */
    public void fillRect(float x, float y, float w, float h, int argb) {
        GL11 gl = this.gl;
        if (gl == null) {
            return;
        }
        // Top byte over 255 gives the colour's alpha; 0x80FF0000 at draw alpha 1 gives a ≈ 0.502
        // and colour (0.502, 0, 0, 0.502), premultiplied to suit the ONE, ONE_MINUS_SRC_ALPHA
        // blend set for each pass.
        float a = ((argb >>> 24) / 255f) * alpha;
        // Texturing is switched off for the flat colour and turned back on, with white colour,
        // afterwards, because quad relies on that state.
        gl.glDisable(GL11.GL_TEXTURE_2D);
        gl.glColor4f(((argb >> 16) & 0xff) / 255f * a, ((argb >> 8) & 0xff) / 255f * a, (argb & 0xff) / 255f * a, a);
        vertices.put(new float[]{x, y, x + w, y, x, y + h, x + w, y + h}).position(0);
        gl.glVertexPointer(2, GL11.GL_FLOAT, 0, vertices);
        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
        gl.glColor4f(1f, 1f, 1f, 1f);
        gl.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Uploads on demand; returns false when no GL copy exists for this surface (for example a null
     * bitmap), so the caller skips the draw.
     */
    private boolean bind(BasicTexture t) {
        if (t == null || gl == null) {
            return false;
        }
        loadTexture(t);
        if (t.generation != generation) {
            return false;
        }
        gl.glBindTexture(GL11.GL_TEXTURE_2D, t.id);
        return true;
    }

    /**
     * With a draw alpha of 1 the colour state is left to the caller (DatePopup sets its own).
     */
    private void quad(float x, float y, float w, float h, float a) {
        GL11 gl = this.gl;
        vertices.put(new float[]{x, y, x + w, y, x, y + h, x + w, y + h}).position(0);
        gl.glVertexPointer(2, GL11.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, texCoords);
        // MODULATE multiplies each texel by (a, a, a, a), fading premultiplied colour and alpha
        // evenly; REPLACE, restored after, is the default set in onSurfaceCreated.
        if (a < 1f) {
            gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
            gl.glColor4f(a, a, a, a);
        }
        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
        if (a < 1f) {
            gl.glColor4f(1f, 1f, 1f, 1f);
            gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_REPLACE);
        }
    }

    // ---- input, on the UI thread

    /**
     * The first visible widget of the touch list (in registration order) whose box holds the
     * point takes the gesture until the finger lifts; otherwise the root has it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        synchronized (lock) {
            InputView root = this.root;
            if (root == null) {
                return false;
            }
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // Rebuilding the lists first makes the hit test see the widgets as they are now,
                // not as they were at the last frame.
                register();
                touchTarget = findTarget(event.getX(), event.getY());
            }
            Widget target = touchTarget != null ? touchTarget : root;
            target.onTouch(event);
            // Cleared after dispatch so the UP or CANCEL still reaches the widget that owns the
            // gesture.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchTarget = null;
            }
        }
        requestRender();
        return true;
    }

    private Widget findTarget(float x, float y) {
        ArrayList<Widget> list = lists.touchList;
        for (int i = 0, n = list.size(); i < n; i++) {
            Widget w = list.get(i);
            // The root is the fallback, not a candidate; selected widgets are skipped here just as
            // the frame loops skip them.
            if (w == root || w.isSelected()) {
                continue;
            }
            // The box test runs first; containsPoint then gets the final word on the exact shape.
            if (x >= w.posX && y >= w.posY && x < w.posX + w.width && y < w.posY + w.height && w.containsPoint(x, y)) {
                return w;
            }
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        synchronized (lock) {
            // No root means the key is left to the default handling.
            handled = root != null && root.onKeyDown(keyCode, event);
        }
        requestRender();
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        synchronized (lock) {
            handled = root != null && root.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (lock) {
            if (root != null) {
                root.onSensorChanged(this, event);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Accelerometer events go to the root until onPause; with no sensor service or
        // accelerometer nothing is registered.
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
        requestRender();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        synchronized (lock) {
            if (root != null) {
                root.onPause();
            }
        }
    }

    /**
     * Drops the root and the texture caches; the GL context goes with the surface.
     */
    public void release() {
        // Makes no GL call; it only forgets the Java references, since no GL context is known to
        // be current on this thread.
        synchronized (lock) {
            root = null;
            touchTarget = null;
            synchronized (resources) {
                resources.clear();
            }
            loaded.clear();
        }
    }

    /**
     * Frees the textures at the start of the next frame; they are uploaded again when used.
     */
    public void freeMemory() {
        // Freeing needs the GL context, so only a flag is set here and the GL thread does the
        // work.
        freePending = true;
        requestRender();
    }

    private void register() {
        // Cleared first so the lists hold only what the root registers this time.
        lists.clear();
        if (root != null) {
            root.onRegister(this, lists);
        }
    }

    /**
     * The widget lists, filled by the root's onRegister at the start of every frame and touch.
     */
    public static final class DrawListeners {
        /**
         * touchList is hit-tested in order, drawList gets onDraw and overlayList onPostDraw in the
         * 2-D pass, frameList gets onFrame and preDrawList onPreDraw on a new surface; keyList and
         * sensorList are not read in this class.
         */
        public final ArrayList<Widget> touchList = new ArrayList<>();
        public final ArrayList<Widget> drawList = new ArrayList<>();
        public final ArrayList<Widget> overlayList = new ArrayList<>();
        public final ArrayList<Widget> frameList = new ArrayList<>();
        public final ArrayList<Widget> preDrawList = new ArrayList<>();
        public final ArrayList<Widget> keyList = new ArrayList<>();
        public final ArrayList<Widget> sensorList = new ArrayList<>();

        void clear() {
            touchList.clear();
            drawList.clear();
            overlayList.clear();
            frameList.clear();
            preDrawList.clear();
            keyList.clear();
            sensorList.clear();
        }
    }

    private final class FrameRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
            synchronized (lock) {
                GL11 gl = (GL11) gl10;
                GalleryGLView.this.gl = gl;
                // Every texture stamped with an older generation now counts as unloaded and is
                // uploaded again on its next bind.
                generation++;
                synchronized (resources) {
                    // Cached resource textures carry names from the dead context.
                    resources.clear();
                }
                loaded.clear();
                gl.glDisable(GL11.GL_DITHER);
                gl.glDisable(GL11.GL_DEPTH_TEST);
                gl.glEnable(GL11.GL_TEXTURE_2D);
                gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
                gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_REPLACE);
                if (root != null) {
                    register();
                    root.onPreDraw(GalleryGLView.this, gl);
                    // A copy is iterated so a widget that changes registrations inside onPreDraw
                    // cannot break the loop.
                    for (Widget w : new ArrayList<>(lists.preDrawList)) {
                        if (w != root) {
                            w.onPreDraw(GalleryGLView.this, gl);
                        }
                    }
                }
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl10, int width, int height) {
            synchronized (lock) {
                GL11 gl = (GL11) gl10;
                GalleryGLView.this.gl = gl;
                gl.glViewport(0, 0, width, height);
                if (root != null) {
                    // The size is set before the notification so the root reads the new size in
                    // its handler.
                    root.setSize(width, height);
                    root.onSurfaceChanged(GalleryGLView.this, width, height);
                }
            }
            requestRender();
        }

        @Override
        public void onDrawFrame(GL10 gl10) {
            boolean more = false;
            synchronized (lock) {
                GL11 gl = (GL11) gl10;
                GalleryGLView.this.gl = gl;
                if (freePending) {
                    freePending = false;
                    // A copy, because freeTexture removes each texture from loaded.
                    for (BasicTexture t : new ArrayList<>(loaded)) {
                        freeTexture(t);
                    }
                    synchronized (resources) {
                        resources.clear();
                    }
                }
                long now = SystemClock.uptimeMillis();
                if (startTime == 0) {
                    startTime = now;
                }
                // Seconds since the last frame, capped at 0.1: a 16 ms gap gives 0.016, a 250 ms
                // stall gives 0.1, the first frame gives 0.
                float dt = lastFrameTime == 0 ? 0f : Math.min(0.1f, (now - lastFrameTime) * 0.001f);
                lastFrameTime = now;
                frameTime = now;
                gl.glClearColor(0f, 0f, 0f, 1f);
                gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
                InputView root = GalleryGLView.this.root;
                if (root == null) {
                    // Without a root only the clear happens, and more stays false, so no further
                    // frame is requested.
                    return;
                }
                // The lists are registered before onFrame and again after, because onFrame may
                // change which widgets exist or are selected, and drawing must use the updated
                // lists.
                register();
                for (Widget w : lists.frameList) {
                    if (w != root && !w.isSelected()) {
                        more |= w.onFrame(GalleryGLView.this, dt);
                    }
                }
                more |= root.onFrame(GalleryGLView.this, dt);
                register();

                // At least 1 so the aspect ratio and ortho projection never divide by zero before
                // layout.
                int width = Math.max(1, getWidth());
                int height = Math.max(1, getHeight());
                gl.glEnable(GL11.GL_BLEND);
                gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
                alpha = 1f;
                gl.glMatrixMode(GL11.GL_PROJECTION);
                gl.glLoadIdentity();
                // Distance at which a plane of height pixels fills the vertical field: height 1000
                // at 45° gives tan 22.5° ≈ 0.414 and eye ≈ 1207, so near ≈ 121 and far ≈ 12071.
                float eye = (height / 2f) / (float) Math.tan(Math.toRadians(fov / 2f));
                GLU.gluPerspective(gl, fov, (float) width / height, eye * 0.1f, eye * 10f);
                gl.glMatrixMode(GL11.GL_MODELVIEW);
                gl.glLoadIdentity();
                root.onDraw(GalleryGLView.this, gl);
                root.onPostDraw(GalleryGLView.this, gl);

                gl.glEnable(GL11.GL_BLEND);
                gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
                alpha = 1f;
                gl.glMatrixMode(GL11.GL_PROJECTION);
                gl.glLoadIdentity();
                // Top at 0 and bottom at height, so 2-D widgets draw in screen pixels with y
                // growing down.
                gl.glOrthof(0f, width, height, 0f, -1f, 1f);
                gl.glMatrixMode(GL11.GL_MODELVIEW);
                gl.glLoadIdentity();
                for (Widget w : lists.drawList) {
                    if (w != root && !w.isSelected()) {
                        w.onDraw(GalleryGLView.this, gl);
                    }
                }
                for (Widget w : lists.overlayList) {
                    if (w != root && !w.isSelected()) {
                        w.onPostDraw(GalleryGLView.this, gl);
                    }
                }
                alpha = 1f;
            }
            // Requested outside the lock so the next frame is queued without holding the lock.
            if (more) {
                requestRender();
            }
        }
    }
}
