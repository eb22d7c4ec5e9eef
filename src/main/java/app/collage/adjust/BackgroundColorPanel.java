/*
 * Lets the user pick a solid background color for the collage layout from a color seek bar,
 * previews each change live, and puts the earlier background back on back unless confirmed. attach
 * must run first: it shows the panel through the PanelContainer and snapshots the layout's
 * background object, image path and blur progress. The seek bar callbacks overwrite those layout
 * values. onBackPressed compares the snapshot by reference with the current background object,
 * writes the snapshot back if they differ, then asks the host BackgroundPanel to refresh its
 * foreground.
 */
package app.collage.adjust;

import app.R;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;


import app.media.listener.BackPressListener;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.ColorSeekBar;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;

/**
 * Background color setting panel
 */

public class BackgroundColorPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BackPressListener {

    private GridCollageActivity activity;
    private JigsawModelLayout layout;
    private FrameLayout container;
    private BackgroundPanel host;
    private View panelView;
    private ColorSeekBar colorSeekBar;

    /**
     * Snapshot taken in attach and written back by onBackPressed to undo previewed colors; confirm
     * replaces only the object, which is what the comparison checks.
     */
    private Object savedBackgroundObj;
    private String savedImagePath;
    private int savedBlurProgress;

    public BackgroundColorPanel(GridCollageActivity activity, JigsawModelLayout layout, BackgroundPanel host) {
        this.activity = activity;
        this.layout = layout;
        this.host = host;
        container = (FrameLayout) activity.findViewById(R.id.collage_container);

        panelView = activity.getLayoutInflater().inflate(R.layout.background_color_panel, null);
        // Consuming every touch keeps taps on the panel from reaching the collage views beneath
        // it.
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        panelView.findViewById(R.id.BACK_BUTTON).setOnClickListener(this);
        panelView.findViewById(R.id.CONFIRM_BUTTON).setOnClickListener(this);

        colorSeekBar = (ColorSeekBar) panelView.findViewById(R.id.COLOR_SEEK);
        colorSeekBar.setOnSeekBarChangeListener(this);
    }

    public void attach(PanelContainer parent) {
        parent.showPanelWithCallback(this, panelView);
        savedBackgroundObj = layout.getBackgroundObj();
        savedImagePath = layout.getBackgroundImagePath();
        savedBlurProgress = layout.getBackgroundBlurProgress();
    }

    @Override
    public void onBackPressed() {
        // Reference comparison: after confirm the snapshot is the current object, so nothing is
        // restored and the chosen color stays.
        if (savedBackgroundObj != layout.getBackgroundObj()) {
            layout.setBackgroundObj(savedBackgroundObj);
            layout.setBackgroundImagePath(savedImagePath);
            layout.setBackgroundBlurProgress(savedBlurProgress);
        }
        host.updateForeground();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.BACK_BUTTON) {
            activity.onBackPressed();
        } else if (id == R.id.CONFIRM_BUTTON) {
            // Recording the current object before the back call makes the later onBackPressed see
            // no difference and keep the new color.
            savedBackgroundObj = layout.getBackgroundObj();
            activity.onBackPressed();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The image path is cleared and blur reset to 0 so the solid color replaces any photo
        // background.
        int color = colorSeekBar.progressToValue(progress);
        layout.setBackgroundImagePath("");
        layout.setBackgroundBlurProgress(0);
        layout.setBackgroundColor(color);
        // A color int of 0 is fully transparent, so a marker foreground is shown over the
        // container; any other color removes an existing foreground.
        if (color == 0) {
            container.setForeground(activity.getResources().getDrawable(R.drawable.transparent_foreground));
        } else if (container.getForeground() != null) {
            container.setForeground(null);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The flag is held true only while the user is dragging the bar.
        colorSeekBar.setIsStartTouch(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        colorSeekBar.setIsStartTouch(false);
    }
}
