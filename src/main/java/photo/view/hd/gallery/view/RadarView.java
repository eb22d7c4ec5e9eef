/*
 * Draws three concentric rings and, over them, a gradient wedge. A self-reposting frame runnable
 * turns the wedge 3 degrees every 16 ms while running is true. stopAnimation and detaching from
 * the window end the loop.
 */
package photo.view.hd.gallery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar rings with a sweep that turns while the scan runs (startAnimation / stopAnimation).
 */
public class RadarView extends View {

    private static final int FRAME_DELAY = 16;
    private static final float DEGREES_PER_FRAME = 3f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix sweepMatrix = new Matrix();
    private float angle;
    private boolean running;

    /**
     * At 3 degrees per 16 ms the sweep makes one turn in 120 frames. The running check ends a
     * chain whose post was already queued.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            angle = (angle + DEGREES_PER_FRAME) % 360;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0x66FFFFFF);
        ringPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    public void startAnimation() {
        // Guards against starting a second chain, which would double the turning speed.
        if (running) {
            return;
        }
        running = true;
        post(frame);
    }

    public void stopAnimation() {
        running = false;
        removeCallbacks(frame);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centred on the view, so it is rebuilt on each size change. Alpha rises around the circle
        // from clear to bright, which leaves a fading tail behind the bright edge.
        sweepPaint.setShader(new SweepGradient(w / 2f, h / 2f,
                new int[]{Color.TRANSPARENT, 0x2AFFFFFF, 0xAAFFFFFF}, new float[]{0f, 0.75f, 1f}));
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by the stroke width so the outer ring is not clipped. A 300 x 200 view at density
        // 2 gives 100 - 4 = 96, with rings at 32, 64 and 96.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3f, ringPaint);
        }
        if (sweepPaint.getShader() != null) {
            // The shader is rotated rather than the canvas, which turns the wedge about the
            // centre.
            sweepMatrix.setRotate(angle, cx, cy);
            sweepPaint.getShader().setLocalMatrix(sweepMatrix);
            canvas.drawCircle(cx, cy, radius, sweepPaint);
        }
    }
}
