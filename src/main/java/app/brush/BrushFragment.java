/*
 * Hosts the freehand drawing screen: it builds a PhotoCanvasView over the session bitmap, wires
 * tool buttons, a horizontal color list and a SizeView to it, and returns the drawn bitmap to the
 * activity. Tool clicks go through selectTool, which sets the canvas pen, shape and size. Color
 * taps go through ColorViewHolder, which also switches from the eraser back to the brush tool.
 * brushSize, selectedColorIndex and selectedTool are shared state that the tool, size and color
 * paths each read to keep the canvas consistent. The canvas reports undo and redo depth through
 * updateUndoRedo and the final bitmap through its onSaved callback, after which the fragment pops
 * itself.
 */
package app.brush;

import app.photo.editor.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.editor.edit.EditSession;
import app.preview.decor.SpacingItemDecoration;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.SizeView;
import com.prisario.photoeditor.myview.paint.BrushLayer;
import com.prisario.photoeditor.myview.paint.CanvasGestureHelper;
import com.prisario.photoeditor.myview.paint.CanvasListener;
import com.prisario.photoeditor.myview.paint.CanvasTouchDetector;
import com.prisario.photoeditor.myview.paint.PenType;
import com.prisario.photoeditor.myview.paint.PhotoCanvasView;
import com.prisario.photoeditor.myview.paint.ShapeType;
import com.prisario.photoeditor.myview.paint.core.BrushStroke;
import com.prisario.photoeditor.myview.paint.core.PenDrawer;

/**
 * Acts as its own click, touch, stack-change and size-change listener, and as the Runnable that
 * hides the size view three seconds after the screen opens.
 */
public class BrushFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, PhotoCanvasView.OnStackChangedListener, SizeView.OnSizeChangedListener, Runnable, PhotoCanvasView.DrawTouchDownListener {
    private PhotoEditorActivity activity;
    private PhotoCanvasView paintView;

    private View undoView;
    private View redoView;

    private View brushTool;
    private View selectedTool;

    private SizeView sizeView;

    private ColorAdapter colorAdapter;
    /**
     * Index into colorAdapter.colors; the adapter constructor sets it to 8, so the color array
     * must hold at least nine entries for onCreateView to read it.
     */
    private int selectedColorIndex;

    /**
     * Size step taken from the SizeView, one of 2, 4 or 7; the canvas size is this times the
     * canvas unit size, and four times that for the eraser.
     */
    private int brushSize;

    /**
     * Moves the highlight from the previous tool to view, then applies pen and shape before the
     * size, because the size rule depends on whether pen is the eraser; e.g. brushSize 4 with unit
     * size 3 gives 12 for the brush and 48 for the eraser.
     */
    private void selectTool(View view, PenDrawer pen, ShapeType shape) {
        selectedTool.setSelected(false);
        selectedTool = view;
        selectedTool.setSelected(true);
        paintView.setPen(pen);
        paintView.setShape(shape);
        if (pen == PenType.ERASER) {
            paintView.setSize(brushSize * paintView.getUnitSize() * 4);
        } else {
            paintView.setSize(brushSize * paintView.getUnitSize());
        }
    }

    @Override
    public void onSizeHide() {
        this.sizeView.hide();
    }

    @Override
    public void updateUndoRedo(int undo, int redo) {
        // Undo and redo are enabled only while the canvas reports at least one step in that
        // direction; otherwise they are dimmed to 40% opacity.
        this.undoView.setAlpha(undo > 0 ? 1.0f : 0.4f);
        this.undoView.setEnabled(undo > 0);
        this.redoView.setAlpha(redo > 0 ? 1.0f : 0.4f);
        this.redoView.setEnabled(redo > 0);
    }

    @Override
    public void onSizeChanged(int newSize) {
        // Maps SizeView steps 0, 1 and 2 to brush sizes 2, 4 and 7; any other value keeps the
        // current brushSize but still reapplies it below.
        if (newSize == 2) {
            this.brushSize = 7;
        } else if (newSize == 0) {
            this.brushSize = 2;
        } else if (newSize == 1) {
            this.brushSize = 4;
        }
        // Same scaling as selectTool, so a size change keeps the eraser four times wider than the
        // brush.
        if (this.paintView.getPen() == PenType.ERASER) {
            paintView.setSize(brushSize * paintView.getUnitSize() * 4);
        } else {
            paintView.setSize(brushSize * paintView.getUnitSize());
        }
        // Cancels the delayed auto-hide posted in onCreateView, so once the user has changed the
        // size that callback no longer hides the view.
        sizeView.removeCallbacks(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PhotoEditorActivity; any other context fails here with a
        // ClassCastException.
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            activity.onBackPressed();
        } else if (id == R.id.btn_undo) {
            this.paintView.undo();
        } else if (id == R.id.btn_redo) {
            this.paintView.redo();
        } else if (id == R.id.btn_done) {
            // Saving ends in the canvas onSaved callback, which hands the bitmap to the activity
            // and closes this screen.
            paintView.save();
        } else if (id == R.id.tool_brush) {
            selectTool(view, PenType.BRUSH, ShapeType.HAND_WRITE);
        } else if (id == R.id.tool_eraser) {
            selectTool(view, PenType.ERASER, ShapeType.HAND_WRITE);
        } else if (id == R.id.tool_line) {
            selectTool(view, PenType.BRUSH, ShapeType.LINE);
        } else if (id == R.id.tool_rect) {
            selectTool(view, PenType.BRUSH, ShapeType.HOLLOW_ROUND_RECT);
        } else if (id == R.id.tool_oval) {
            selectTool(view, PenType.BRUSH, ShapeType.HOLLOW_OVAL);
        } else if (id == R.id.tool_arrow) {
            selectTool(view, PenType.BRUSH, ShapeType.ARROW);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_brush, null);
        // Consumes every touch on the root so it does not pass through to views beneath the
        // fragment.
        view.setOnTouchListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_done).setOnClickListener(this);

        undoView = view.findViewById(R.id.btn_undo);
        undoView.setOnClickListener(this);
        // Starts disabled to match an empty undo and redo history, before the canvas reports any
        // change.
        undoView.setAlpha(0.4f);
        undoView.setEnabled(false);
        redoView = view.findViewById(R.id.btn_redo);
        redoView.setOnClickListener(this);
        redoView.setAlpha(0.4f);
        redoView.setEnabled(false);

        brushTool = view.findViewById(R.id.tool_brush);
        brushTool.setOnClickListener(this);
        // The brush is the initial tool, matching the pen and shape set on the canvas below.
        selectedTool = brushTool;
        selectedTool.setSelected(true);
        view.findViewById(R.id.tool_line).setOnClickListener(this);
        view.findViewById(R.id.tool_rect).setOnClickListener(this);
        view.findViewById(R.id.tool_oval).setOnClickListener(this);
        view.findViewById(R.id.tool_arrow).setOnClickListener(this);
        view.findViewById(R.id.tool_eraser).setOnClickListener(this);
        RecyclerView colorList = (RecyclerView) view.findViewById(R.id.color_list);
        int decoratorSpace = activity.getResources().getDimensionPixelSize(R.dimen.color_item_spacing);
        colorList.addItemDecoration(new SpacingItemDecoration(decoratorSpace, true, false));
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(colorLayoutManager);
        colorAdapter = new ColorAdapter();
        colorList.setAdapter(colorAdapter);

        // Set before the canvas is built so its onReady callback sizes the first stroke from 4,
        // the middle SizeView step.
        brushSize = 4;
        paintView = new PhotoCanvasView(this.activity, EditSession.getInstance().getBitmap(), true, new CanvasListener() {

            @Override
            public void onReady(BrushStroke brushStroke) {
                brushStroke.setSize(brushSize * brushStroke.getUnitSize());
            }

            @Override
            public void onSaved(BrushStroke brushStroke, Bitmap bitmap, Runnable runnable) {
                // Stores the result in the activity before popping back, so the edit is kept once
                // this screen closes.
                activity.setEditedBitmap(bitmap);
                activity.onBackPressed();
            }
        }, null);
        paintView.setOnStackChangedListener(this);
        CanvasGestureHelper canvasGestureHelper = new CanvasGestureHelper(paintView, null);
        CanvasTouchDetector touchDetector = new CanvasTouchDetector(activity, canvasGestureHelper);
        paintView.setDefaultTouchDetector(touchDetector);
        paintView.setPen(PenType.BRUSH);
        paintView.setShape(ShapeType.HAND_WRITE);
        // Reads colors[selectedColorIndex], so the adapter, whose constructor sets the index, must
        // exist before this line.
        paintView.setColor(new BrushLayer(colorAdapter.colors[selectedColorIndex]));
        ((FrameLayout) view.findViewById(R.id.canvas_container)).addView(paintView, 0);
        paintView.setOnTouchDownListener(this);
        sizeView = (SizeView) view.findViewById(R.id.size_view);
        sizeView.updateColors(1, colorAdapter.colors[selectedColorIndex]);
        sizeView.setOnSizeChangedListener(this);
        // Hides the size view after three seconds unless onSizeChanged removes this callback
        // first.
        sizeView.postDelayed(this, 3000);
        colorLayoutManager.scrollToPositionWithOffset(selectedColorIndex, 0);
        return view;
    }

    @Override
    public void run() {
        this.sizeView.hide();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorView;

        public ColorViewHolder(View colorItemView) {
            super(colorItemView);
            colorView = (ImageView) colorItemView.findViewById(R.id.color_image);
            colorItemView.setOnClickListener(this);
        }

        /**
         * Tints the item background with the color through a LightingColorFilter that multiplies
         * each channel by it and adds nothing; the image is cleared on unselected items because
         * holders are recycled and may still show an old check mark.
         */
        public void bindColor(int colorIndex) {
            Drawable selectedIcon = ContextCompat.getDrawable(activity, R.drawable.color_item_background);
            selectedIcon.setColorFilter(new LightingColorFilter(colorAdapter.colors[colorIndex], 0));
            this.colorView.setBackground(selectedIcon);
            if (selectedColorIndex == colorIndex) {
                this.colorView.setImageResource(R.drawable.ic_color_checked);
            } else {
                colorView.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View view) {
            int newPosition = getAdapterPosition();
            // Picking a color sets the brush pen even if the eraser was active; the check below
            // then also moves the tool highlight and restores the brush size.
            paintView.setPen(PenType.BRUSH);
            paintView.setColor(new BrushLayer(colorAdapter.colors[newPosition]));
            int oldPosition = selectedColorIndex;
            selectedColorIndex = newPosition;
            // Rebinding both the old and the new position moves the check mark from one item to
            // the other.
            colorAdapter.notifyItemChanged(oldPosition);
            colorAdapter.notifyItemChanged(selectedColorIndex);
            // Going through onClick with brushTool runs selectTool, so the highlight, shape and
            // non-eraser size all follow the switch.
            if (selectedTool.getId() == R.id.tool_eraser) {
                BrushFragment.this.onClick(brushTool);
            }
            sizeView.setIndicatorColor(colorAdapter.colors[newPosition]);
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
        private final int[] colors;

        public ColorAdapter() {
            this.colors = activity.getResources().getIntArray(R.array.brush_colors);
            // Writes the outer fragment's index, so the ninth color is preselected each time the
            // view and its new adapter are created.
            selectedColorIndex = 8;
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            holder.bindColor(position);
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            ColorViewHolder colorViewHolder = new ColorViewHolder(
                    LayoutInflater.from(activity)
                            .inflate(R.layout.item_brush_color, parent, false));
            return colorViewHolder;
        }
    }
}
