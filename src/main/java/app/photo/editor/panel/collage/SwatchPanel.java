package app.photo.editor.panel.collage;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;

import app.photo.editor.R;
import photoeditor.collage.anim.AnimatedPanel;

/**
 * A bottom panel with a close button and a row of swatches. A tap on a swatch clears the
 * collage's background picture and blur, hands the swatch's tag to apply, and drops the
 * foreground.
 */
abstract class SwatchPanel extends AnimatedPanel implements View.OnClickListener {
    private final View panelView;
    private final LinearLayout list;
    private final int size;
    protected final JigsawModelLayout layout;

    SwatchPanel(GridCollageActivity activity, JigsawModelLayout layout) {
        super(activity);
        this.layout = layout;
        panelView = activity.getLayoutInflater().inflate(R.layout.panel_collage_swatches, null);
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        panelView.findViewById(R.id.swatch_close).setOnClickListener(this);
        list = (LinearLayout) panelView.findViewById(R.id.swatch_list);
        size = activity.getResources().getDimensionPixelSize(R.dimen.collage_swatch_size);
    }

    /** Adds a swatch to the row; its tag comes back to apply. */
    protected ImageView addSwatch(Object tag) {
        ImageView item = new ImageView(activity);
        item.setTag(tag);
        item.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = size / 8;
        list.addView(item, params);
        return item;
    }

    protected abstract void apply(Object tag);

    /**
     * Shows the panel; true adds its view the first time.
     */
    public void attachView(boolean addView) {
        show();
        if (addView) {
            panel.addView(panelView);
        } else {
            panel.bringChildToFront(panelView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.swatch_close) {
            activity.onBackPressed();
            return;
        }
        layout.setBackgroundImagePath("");
        layout.setBackgroundBlurProgress(0);
        apply(v.getTag());
        ((FrameLayout) activity.findViewById(R.id.collage_container)).setForeground(null);
    }
}
