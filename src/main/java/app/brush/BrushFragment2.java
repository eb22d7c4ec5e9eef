/*
 * Runs a brush-editing screen where the user paints over the session bitmap with one of several
 * paint sources: a blocky downscaled copy of the photo, a pattern rendered by the bitmap cache, a
 * tiled texture resource, or an eraser. onCreateView wires the tool buttons and size seek bar,
 * builds a PhotoCanvasView over the EditSession bitmap, and installs the blocky layer as the first
 * paint. onClick swaps the canvas paint source and moves the selection highlight, while
 * updateUndoRedo keeps the undo and redo buttons in step with the canvas history. onAttach must
 * run before onCreateView, because the canvas, layers and cache are all built from the activity.
 * onDestroy recycles the layer bitmaps and releases the cache.
 */
package app.brush;

import app.photo.editor.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import app.photo.editor.edit.EditSession;
import app.photoeditor.util.BitmapCache;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.RoundDotView;
import com.prisario.photoeditor.myview.paint.BrushLayer;
import com.prisario.photoeditor.myview.paint.CanvasGestureHelper;
import com.prisario.photoeditor.myview.paint.CanvasListener;
import com.prisario.photoeditor.myview.paint.CanvasTouchDetector;
import com.prisario.photoeditor.myview.paint.PhotoCanvasView;
import com.prisario.photoeditor.myview.paint.PenType;
import com.prisario.photoeditor.myview.paint.ShapeType;
import com.prisario.photoeditor.myview.paint.core.BrushStroke;
import com.prisario.photoeditor.myview.paint.core.PenDrawer;
import com.prisario.photoeditor.myview.paint.core.StrokeCursor;
import com.lb.library.ScreenUtil;
import d.b.a.a.b.concurrent.ExecutorProvider;

/**
 * Touch, click, history-change and seek-bar callbacks are all routed to this one instance.
 */
public class BrushFragment2 extends Fragment implements View.OnTouchListener, View.OnClickListener, PhotoCanvasView.OnStackChangedListener, SeekBar.OnSeekBarChangeListener {
    private PhotoCanvasView canvas;
    private FrameLayout canvasContainer;
    private RoundDotView brushPreview;
    private AppCompatSeekBar sizeSeekBar;
    private View undoView;
    private View redoView;
    private BitmapCache bitmapCache;
    /**
     * Blocky layer built in onCreateView, rebuilt on demand if null when tool 0 is picked, and
     * recycled in onDestroy.
     */
    private BrushLayer brushLayer;
    /**
     * Written once on a background executor the first time tool 1 is picked, then reused on later
     * selections.
     */
    private BrushLayer patternLayer;
    private StrokePen pen;
    /**
     * The highlighted tool. It starts at btn_tool_0 and must never be null, since setSelectedTool
     * dereferences it before replacing it.
     */
    private View selectedView;
    private PhotoEditorActivity activity;

    /**
     * Both drawing callbacks have empty bodies, and getSelf returns the instance itself. It is the
     * pen that createScaledBrush and createTileLayer set on the canvas.
     */
    private class StrokePen implements PenDrawer {
        @Override
        public PenDrawer getSelf() {
            return this;
        }

        @Override
        public void draw(Canvas canvas, BrushStroke stroke) {
        }

        @Override
        public void drawCursor(StrokeCursor cursor, Paint brush) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means the layout's own root params are not resolved against a parent here.
        View view = inflater.inflate(R.layout.fragment_mosaic, null);
        // onTouch always returns true, so touches on the fragment root are consumed and do not
        // fall through to views underneath.
        view.setOnTouchListener(this);

        Bitmap b = EditSession.getInstance().getBitmap();
        sizeSeekBar = (AppCompatSeekBar) view.findViewById(R.id.btn_adjust);
        sizeSeekBar.setOnSeekBarChangeListener(this);

        View selectView = view.findViewById(R.id.btn_tool_0);
        selectView.setOnClickListener(this);
        // selectedView is set before any setSelectedTool call, which needs a previous view to
        // un-highlight.
        selectedView = selectView;
        updateToolIcon((ImageView) selectView, true);

        view.findViewById(R.id.btn_tool_1).setOnClickListener(this);
        view.findViewById(R.id.btn_tool_1_2).setOnClickListener(this);
        view.findViewById(R.id.btn_tool_1_2_1).setOnClickListener(this);
        view.findViewById(R.id.btn_tool_1_2_2).setOnClickListener(this);
        view.findViewById(R.id.btn_tool_1_2_3).setOnClickListener(this);
        view.findViewById(R.id.btn_tool_1_2_4).setOnClickListener(this);
        view.findViewById(R.id.btn_tool_1_2_5).setOnClickListener(this);
        view.findViewById(R.id.btn_tool_1_2_6).setOnClickListener(this);
        view.findViewById(R.id.btn_tool_1_2_7).setOnClickListener(this);
        view.findViewById(R.id.btn_tool_1_3).setOnClickListener(this);
        view.findViewById(R.id.btn_tool_1_4).setOnClickListener(this);
        view.findViewById(R.id.btn_tool_1_5).setOnClickListener(this);
        view.findViewById(R.id.btn_tool_1_6).setOnClickListener(this);
        view.findViewById(R.id.btn_tool_1_7).setOnClickListener(this);
        view.findViewById(R.id.btn_tool_2).setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_apply).setOnClickListener(this);
        redoView = view.findViewById(R.id.btn_redo);
        redoView.setOnClickListener(this);
        // Both history buttons start dimmed and disabled until updateUndoRedo reports entries.
        redoView.setAlpha(0.4f);
        redoView.setEnabled(false);
        undoView = view.findViewById(R.id.btn_undo);
        undoView.setOnClickListener(this);
        undoView.setAlpha(0.4f);
        undoView.setEnabled(false);

        // Uses this.activity, which is only set in onAttach, so this relies on the fragment being
        // attached first.
        this.canvas = new PhotoCanvasView(this.activity, b, true, new CanvasListener() {
            @Override
            public void onReady(BrushStroke stroke) {
                // Each new stroke takes its size from the current seek bar position, converted by
                // progressToSize.
                stroke.setSize(BrushFragment2.this.progressToSize(BrushFragment2.this.sizeSeekBar.getProgress()));
            }

            @Override
            public void onSaved(BrushStroke stroke, Bitmap b, Runnable afterExecution) {
                // Hands the rendered bitmap to the activity before navigating back, so the
                // activity has the result when the fragment is popped.
                BrushFragment2.this.activity.setEditedBitmap(b);
                BrushFragment2.this.activity.onBackPressed();
            }
        }, null);
        this.canvas.setOnStackChangedListener(this);
        CanvasGestureHelper gestureHelper = new CanvasGestureHelper(this.canvas, null);
        CanvasTouchDetector touchDetector = new CanvasTouchDetector(this.activity, gestureHelper);
        this.canvas.setDefaultTouchDetector(touchDetector);
        this.pen = new StrokePen();
        this.canvas.setPen(this.pen);
        this.canvas.setShape(ShapeType.HAND_WRITE);
        this.canvasContainer = (FrameLayout) view.findViewById(R.id.canvas_container);
        this.canvasContainer.addView(this.canvas);
        // Must come after the canvas exists, because createScaledBrush reads the canvas bitmap and
        // resets its pen.
        this.brushLayer = createScaledBrush(30);
        this.canvas.setColor(this.brushLayer);
        this.bitmapCache = new BitmapCache(this.activity);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void updateUndoRedo(int undoCount, int redoCount) {
        // With undoCount 2 and redoCount 0, undo becomes opaque and enabled, while redo is dimmed
        // to 0.4 and disabled.
        this.redoView.setAlpha(redoCount > 0 ? 1.0f : 0.4f);
        this.redoView.setEnabled(redoCount > 0);
        this.undoView.setAlpha(undoCount <= 0 ? 0.4f : 1.0f);
        this.undoView.setEnabled(undoCount > 0);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.btn_tool_0) {
            if (this.brushLayer == null) {
                this.brushLayer = createScaledBrush(30);
            }
            this.canvas.setPen(PenType.BRUSH);
            this.canvas.setColor(this.brushLayer);
            setSelectedTool(v);
        } else if (id == R.id.btn_tool_1) {
            // Re-clicking the already selected pattern tool does nothing. Otherwise the tool is
            // highlighted at once, and the pattern is built off the UI thread.
            if (!this.selectedView.equals(v)) {
                this.canvas.setPen(PenType.BRUSH);
                setSelectedTool(v);
                ExecutorProvider.getCpuExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (BrushFragment2.this.patternLayer == null) {
                            BrushFragment2.this.patternLayer = BrushFragment2.this.createPatternLayer(5);
                        }
                        BrushFragment2.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The pattern is applied only if tool 1 is still selected when
                                // rendering finishes, so a tool picked in the meantime is not
                                // overridden.
                                if (BrushFragment2.this.selectedView == v) {
                                    BrushFragment2.this.canvas.setColor(BrushFragment2.this.patternLayer);
                                }
                            }
                        });
                    }
                });
            }
        } else if (id == R.id.btn_tool_2) {
            // Switches only the pen; the current paint layer is left as it is.
            this.canvas.setPen(PenType.ERASER);
            setSelectedTool(v);
        } else if (id == R.id.btn_back) {
            this.activity.onBackPressed();
        } else if (id == R.id.btn_apply) {
            // Saving goes through the canvas, which later calls onSaved to deliver the bitmap.
            this.canvas.save();
        } else if (id == R.id.btn_tool_1_2) {
            // Each texture click decodes its drawable and builds a fresh tile layer; these layers
            // are not cached.
            this.canvas.setColor(createTileLayer(R.drawable.brush_texture));
            setSelectedTool(v);
        } else if (id == R.id.btn_tool_1_2_1) {
            this.canvas.setColor(createTileLayer(R.drawable.brush_texture_1));
            setSelectedTool(v);
        } else if (id == R.id.btn_tool_1_2_2) {
            this.canvas.setColor(createTileLayer(R.drawable.brush_texture_2));
            setSelectedTool(v);
        } else if (id == R.id.btn_tool_1_2_3) {
            this.canvas.setColor(createTileLayer(R.drawable.brush_texture_3));
            setSelectedTool(v);
        } else if (id == R.id.btn_tool_1_2_4) {
            this.canvas.setColor(createTileLayer(R.drawable.brush_texture_4));
            setSelectedTool(v);
        } else if (id == R.id.btn_tool_1_2_5) {
            this.canvas.setColor(createTileLayer(R.drawable.brush_texture_5));
            setSelectedTool(v);
        } else if (id == R.id.btn_tool_1_2_6) {
            this.canvas.setColor(createTileLayer(R.drawable.brush_texture_6));
            setSelectedTool(v);
        } else if (id == R.id.btn_tool_1_2_7) {
            this.canvas.setColor(createTileLayer(R.drawable.brush_texture_7));
            setSelectedTool(v);
        } else if (id == R.id.btn_tool_1_3) {
            this.canvas.setColor(createTileLayer(R.drawable.brush_texture_8));
            setSelectedTool(v);
        } else if (id == R.id.btn_tool_1_4) {
            this.canvas.setColor(createTileLayer(R.drawable.brush_texture_9));
            setSelectedTool(v);
        } else if (id == R.id.btn_tool_1_5) {
            this.canvas.setColor(createTileLayer(R.drawable.brush_texture_10));
            setSelectedTool(v);
        } else if (id == R.id.btn_tool_1_6) {
            this.canvas.setColor(createTileLayer(R.drawable.brush_texture_11));
            setSelectedTool(v);
        } else if (id == R.id.btn_tool_1_7) {
            this.canvas.setColor(createTileLayer(R.drawable.brush_texture_12));
            setSelectedTool(v);
        } else if (id == R.id.btn_redo) {
            this.canvas.redo();
        } else if (id == R.id.btn_undo) {
            this.canvas.undo();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    // Shrinks the canvas bitmap and scales it back up, giving a blocky pattern brush.
    private BrushLayer createScaledBrush(int scale) {
        // Step is bitmap width over screen width, times scale, truncated to int. For example, a
        // 2160-wide bitmap on a 1080 screen with scale 30 gives step 60.
        Bitmap b = this.canvas.getBitmap();
        int w = b.getWidth();
        int h = b.getHeight();
        int step = (int) ((float) w / ScreenUtil.getScreenWidth(this.activity) * scale);
        this.canvas.setPen(this.pen);
        float f = step;
        Matrix scaleM = new Matrix();
        scaleM.setScale(1.0f / f, 1.0f / f);
        // Downscales by 1/step with filtering off, so each output pixel is a point sample. A
        // 2160x3840 bitmap with step 60 becomes 36x64.
        b = Bitmap.createBitmap(this.canvas.getBitmap(), 0, 0, w, h, scaleM, false);
        scaleM.reset();
        // The layer matrix scales back up by step, so every sampled pixel covers a step-by-step
        // block on the canvas.
        scaleM.setScale(f, f);
        BrushLayer layer = new BrushLayer(b, scaleM);
        layer.setScale(f);
        return layer;
    }

    private void setSelectedTool(View selected) {
        // The old view is un-highlighted before the field moves, so exactly one tool keeps the
        // highlight.
        updateToolIcon((ImageView) this.selectedView, false);
        this.selectedView = selected;
        updateToolIcon((ImageView) selected, true);
    }

    private void updateToolIcon(ImageView icon, boolean selected) {
        if (icon.getId() == R.id.btn_tool_2) {
            // The eraser icon is tinted rather than overlaid: the primary colour when selected,
            // and -1 (opaque white as an ARGB int) when not.
            int color = !selected ? -1 : this.activity.getResources().getColor(R.color.color_primary);
            icon.setColorFilter(color);
        } else if (selected) {
            // Other tools show a selection drawable when chosen and clear their image when not.
            icon.setImageResource(R.drawable.tool_selected);
        } else {
            icon.setImageDrawable(null);
        }
    }

    @Override
    public void onDestroy() {
        // Each bitmap is recycled only if it is not already recycled, and the field is then
        // cleared so later null checks see it as gone.
        if (this.brushLayer != null && !this.brushLayer.getBitmap().isRecycled()) {
            this.brushLayer.getBitmap().recycle();
            this.brushLayer = null;
        }
        if (this.patternLayer != null && !this.patternLayer.getBitmap().isRecycled()) {
            this.patternLayer.getBitmap().recycle();
            this.patternLayer = null;
        }
        if (this.bitmapCache != null) {
            this.bitmapCache.release();
        }
        super.onDestroy();
    }

    private BrushLayer createPatternLayer(int scale) {
        // Called from the executor thread in onClick. It reads the current canvas bitmap and
        // renders it through the cache.
        return new BrushLayer(this.bitmapCache.render(this.canvas.getBitmap(), scale, 6));
    }

    private BrushLayer createTileLayer(int brushId) {
        float s;
        this.canvas.setPen(this.pen);
        // Ratio of bitmap width to screen width, capped at 1. A 540-wide bitmap on a 1080 screen
        // gives 0.5, so the matrix scales the texture by 2. Any bitmap at least as wide as the
        // screen gives an identity matrix.
        s = ((float) this.canvas.getBitmap().getWidth()) / ScreenUtil.getScreenWidth(this.activity);
        if (s > 1.0f) {
            s = 1.0f;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Forces a full-colour config for the texture, whatever format the resource would
        // otherwise decode to.
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap b = BitmapFactory.decodeResource(this.activity.getResources(), brushId, opt);
        Matrix matrix = new Matrix();
        matrix.setScale(1.0f / s, 1.0f / s);
        // Repeat mode on both axes tiles the texture across the whole canvas.
        BrushLayer layer = new BrushLayer(b, matrix, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        layer.setScale(s);
        return layer;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The canvas gets the full size and the preview dot gets half of it as a radius, so the
        // dot's diameter matches the brush size.
        float radius = progressToSize(progress);
        this.brushPreview.setRadius(radius / 2.0f);
        this.canvas.setSize(radius);
    }

    public float progressToSize(int progress) {
        // Progress is offset by 20 and halved, in canvas units. Progress 0 gives 10 units and
        // progress 40 gives 30 units, so the brush never reaches zero.
        return (((float) (progress + 20)) / 2.0f) * this.canvas.getUnitSize();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (this.brushPreview == null) {
            this.brushPreview = new RoundDotView(this.activity);
            // The preview view is sized from max plus 10, larger than the largest brush, so the
            // dot always fits. With a max of 100 it would be 65 units. Gravity 17 is
            // Gravity.CENTER.
            int size = (int) progressToSize(this.sizeSeekBar.getMax() + 10);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size, 17);
            this.brushPreview.setLayoutParams(layoutParams);
        }
        // The dot is created once, then added on each drag start and removed in
        // onStopTrackingTouch, so it only shows while the user is dragging.
        this.canvasContainer.addView(this.brushPreview);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.canvasContainer.removeView(this.brushPreview);
    }
}
