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
 * A bottom panel with a row of plain colours; a tap makes that colour the collage's background.
 */
public class ColorPanel extends AnimatedPanel implements View.OnClickListener {
    private final View panelView;
    private final JigsawModelLayout layout;

    public ColorPanel(GridCollageActivity activity, JigsawModelLayout layout) {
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
        LinearLayout list = (LinearLayout) panelView.findViewById(R.id.swatch_list);
        int size = activity.getResources().getDimensionPixelSize(R.dimen.collage_swatch_size);
        for (int color : activity.getResources().getIntArray(R.array.brush_colors)) {
            ImageView item = new ImageView(activity);
            item.setBackgroundColor(color);
            item.setTag(color);
            item.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 8;
            list.addView(item, params);
        }
    }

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
        layout.setBackgroundColor((Integer) v.getTag());
        ((FrameLayout) activity.findViewById(R.id.collage_container)).setForeground(null);
    }
}
