/*
 * Applies the platform's auto-fix media effect to the current session bitmap on a GLSurfaceView,
 * with a seek bar setting its strength, and hands the result to the activity on save. onCreateView
 * sets up an on-demand GL view with this fragment as renderer. On the GL thread, onSurfaceCreated
 * makes the EffectContext and uploads the bitmap into texture 0. Each onDrawFrame then builds the
 * effect if needed, renders texture 0 into texture 1 and draws texture 1. Seek bar changes update
 * the effect under the fragment's lock, which onDrawFrame also holds, and then request a redraw.
 */
package app.brush;

import app.photo.editor.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import app.photo.editor.edit.EditSession;
import app.photo.editor.photoeditor.util.GlRenderer;
import app.photo.editor.photoeditor.util.GlUtil;

import com.prisario.photoeditor.activity.PhotoEditorActivity;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Auto fix fragment
 */
public class AutoFixFragment extends Fragment implements GLSurfaceView.Renderer, SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnTouchListener {
    private AppCompatSeekBar seekBar;
    private TextView valueText;
    private PhotoEditorActivity activity;
    private GLSurfaceView glView;
    private Effect effect;
    private EffectContext effectContext;
    private Bitmap bitmap;
    /**
     * Texture 0 holds the uploaded source image and texture 1 receives the effect output; both
     * names come from uploadTexture.
     */
    private int[] textures = new int[2];
    private GlRenderer renderer = new GlRenderer();

    private void applyEffect() {
        try {
			// Renders from texture 0 into texture 1 at the bitmap's size; any exception from the
			// effect is only logged, so texture 1 keeps whatever it held before.
			if (effect != null)
				effect.apply(textures[0], bitmap.getWidth(), bitmap.getHeight(), textures[1]);
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Created lazily on the GL thread, because the EffectContext only exists after
     * onSurfaceCreated. The scale follows the seek bar's current value.
     */
    private void ensureEffect() {
        // onSurfaceCreated resets effect to null, so a new effect is built against each new
        // EffectContext; for example, progress 35 starts it with scale 0.35.
        if(effect == null) {
			effect = effectContext.getFactory().createEffect(EffectFactory.EFFECT_AUTOFIX);
			effect.setParameter("scale", seekBar.getProgress() / 100f);
        }
    }

    private void uploadTexture() {
        // Both names are generated together, but only textures[0] receives pixels here;
        // textures[1] is filled later by the effect.
        GLES20.glGenTextures(2, textures, 0);
        renderer.setImageSize(bitmap.getWidth(), bitmap.getHeight());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Runs while textures[0] is still bound from the lines above.
        GlUtil.setupTextureParameters();
    }

    private void renderEffect() {
		renderer.drawTexture(textures[1]);
    }

    /**
     * Needs the GL context to be current, which is why the save click queues it on glView's
     * thread; the texture is attached to a temporary framebuffer so that glReadPixels can read it,
     * at 4 bytes per pixel (a 1000x800 image gives a 3,200,000-byte buffer).
     */
    public Bitmap captureFrame(int textureId, int width, int height) {
		int[] frameBuffer = new int[1];

		//Gen framebuffer
		GLES20.glGenFramebuffers(1, frameBuffer, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);

		//Bind the texture
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);

		//Read data
		ByteBuffer pixelBuffer = ByteBuffer.allocate(width * height * 4);
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

		//Convert data to bitmap
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(pixelBuffer);

		//Unbind textures and framebuffers
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		// The default framebuffer is bound again before the temporary one is deleted, so later
		// draws go to the screen.
		GLES20.glDeleteFramebuffers(1, frameBuffer, 0);

		return bitmap;
	}

	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment only works inside PhotoEditorActivity; any other host
        // throws ClassCastException here.
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            activity.onBackPressed();
        } else if (id == R.id.save) {
			// The read-back must run on the GL thread, while setEditedBitmap and navigation must
			// run on the UI thread, so the captured bitmap is passed from one to the other.
			glView.queueEvent(new Runnable() {
                public void run() {
					final Bitmap bitmap = captureFrame(textures[1], AutoFixFragment.this.bitmap.getWidth(), AutoFixFragment.this.bitmap.getHeight());
                    activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.setEditedBitmap(bitmap);
							activity.onBackPressed();
                        }
                    });
                }
            });
        } else if (id == R.id.reset) {
            // If the value changes, onProgressChanged fires, sets the scale to 0 and requests a
            // redraw.
            seekBar.setProgress(0);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_fix, null);
        view.setOnTouchListener(this);
        bitmap = EditSession.getInstance().getBitmap();
		glView = view.findViewById(R.id.glSurfaceView);
		glView.setEGLContextClientVersion(2);
		// 8 bits per RGBA channel, a 16-bit depth buffer and no stencil, matching the RGBA_8888
		// surface format set below.
		glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		glView.setRenderer(this);
		glView.getHolder().setFormat(PixelFormat.RGBA_8888);
		// After the first frames, drawing happens only when requestRender is called, which
		// onProgressChanged does.
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		seekBar = view.findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);
		valueText = view.findViewById(R.id.seekValue);
        valueText.setText("0");
        view.findViewById(R.id.reset).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        return view;
    }

    /**
     * Synchronized with the block in onProgressChanged, so the scale is never changed on the UI
     * thread while the effect is being created or applied here.
     */
    public synchronized void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        ensureEffect();
        applyEffect();
        renderEffect();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueText.setText(String.valueOf(progress));
		// Before the first frame, effect is still null and the change is not lost: ensureEffect
		// reads the seek bar's progress when it creates the effect.
		synchronized (this) {
			if (effect != null)
				effect.setParameter("scale", progress / 100f);
		}
        glView.requestRender();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (renderer != null) {
			renderer.setViewSize(width, height);
        }
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int color = activity.getResources().getColor(R.color.editorBackground);
        // The colour channels are scaled from 0–255 to 0–1 for GL; for example, a red value of 51
        // becomes 0.2.
        GLES20.glClearColor(Color.red(color) / 255F, Color.green(color) / 255F, Color.blue(color) / 255F, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // The context wraps the GL context current on this thread; a recreated surface brings a
        // new context, so the effect is cleared and the texture is uploaded again.
        effectContext = EffectContext.createWithCurrentGlContext();
        effect = null;
		renderer.init();
        uploadTexture();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Returning true consumes every touch on the root view, so touches do not reach views behind
     * the fragment.
     */
    public boolean onTouch(View p1, MotionEvent p2) {
    	return true;
    }

}
