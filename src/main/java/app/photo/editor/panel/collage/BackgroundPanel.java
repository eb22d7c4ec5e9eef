package app.photo.editor.panel.collage;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;

import app.photo.editor.R;
import app.photoeditor.util.StyleResources;
import photoeditor.collage.anim.AnimatedPanel;

/**
 * A bottom panel with the background textures in a row; a tap puts that texture behind the
 * collage's cells.
 */
public class BackgroundPanel extends AnimatedPanel implements View.OnClickListener {
    private final View panelView;
    private final JigsawModelLayout layout;

    public BackgroundPanel(GridCollageActivity activity) {
        super(activity);
        layout = (JigsawModelLayout) activity.findViewById(R.id.jigsaw_layout);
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
        for (int i = 0; i < StyleResources.TEXTURES.length; i++) {
            ImageView item = new ImageView(activity);
            item.setBackgroundResource(StyleResources.TEXTURES[i]);
            item.setTag(i);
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
        int index = (Integer) v.getTag();
        layout.setBackgroundImagePath("");
        layout.setBackgroundBlurProgress(0);
        layout.setBackgroundObj(activity.getResources().getDrawable(StyleResources.TEXTURES[index]));
        ((FrameLayout) activity.findViewById(R.id.collage_container)).setForeground(null);
    }
}
