/*
 * Panel with three seek bars that set the collage layout's padding, spacing and corner radius,
 * each mirrored in a text label. Only user-made seek changes are written to the layout, so the
 * programmatic setProgress calls in syncSeekBars refresh the bars without writing back. addTo
 * inserts the panel into a holder and bringToFront raises it once added; both resync the bars from
 * the layout's current values so the panel shows changes made while it was hidden. It keeps no
 * snapshot, so changes are not undone on back.
 */
package app.collage.adjust;

import app.R;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;


import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;

/**
 * Panel for the collage's padding, spacing and corner radius settings
 */

public class BorderPanel {

    private JigsawModelLayout layout;
    private View panelView;
    private TextView paddingText;
    private AppCompatSeekBar paddingSeekBar;
    private TextView spaceText;
    private AppCompatSeekBar spaceSeekBar;
    private TextView radiusText;
    private AppCompatSeekBar radiusSeekBar;


    public BorderPanel(GridCollageActivity activity, JigsawModelLayout layout) {
        this.layout = layout;

        panelView = activity.getLayoutInflater().inflate(R.layout.panel_border, null);
        // Consuming every touch stops taps on the panel from reaching the collage views beneath
        // it.
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        paddingText = (TextView) panelView.findViewById(R.id.PADDING_TEXT);
        paddingSeekBar = (AppCompatSeekBar) panelView.findViewById(R.id.PADDING_SEEK);
        paddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser guard keeps syncSeekBars' setProgress calls from writing the same
                // value back into the layout.
                if (fromUser) {
                    // The layout's current width and height are passed together with the new
                    // padding value.
                    BorderPanel.this.layout.setPaddingSize(progress, BorderPanel.this.layout.getWidth(), BorderPanel.this.layout.getHeight());
                    paddingText.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        spaceText = (TextView) panelView.findViewById(R.id.SPACE_TEXT);
        spaceSeekBar = (AppCompatSeekBar) panelView.findViewById(R.id.SPACE_SEEK);
        spaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Spacing gets the same width and height arguments as padding.
                    BorderPanel.this.layout.setSpaceSize(progress, BorderPanel.this.layout.getWidth(), BorderPanel.this.layout.getHeight());
                    spaceText.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        radiusText = (TextView) panelView.findViewById(R.id.RADIUS_TEXT);
        radiusSeekBar = (AppCompatSeekBar) panelView.findViewById(R.id.RADIUS_SEEK);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Radius is set from the progress alone, without the layout's size.
                    BorderPanel.this.layout.setRadius(progress);
                    radiusText.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Call once per holder; later showings use bringToFront, since ViewGroup rejects adding a view
     * that already has a parent.
     */
    public void addTo(FrameLayout holder) {
        holder.addView(panelView);
        syncSeekBars();
    }

    public void bringToFront(FrameLayout holder) {
        holder.bringChildToFront(panelView);
        syncSeekBars();
    }

    /**
     * Labels show the raw layout values, while setProgress clamps them to each bar's range, so a
     * value above the bar maximum appears in the text but not in the thumb position.
     */
    public void syncSeekBars() {
        // Only the left padding is read back, so the bar reflects that edge.
        int padding = layout.getPaddingLeft();
        paddingText.setText(padding + "");
        paddingSeekBar.setProgress(padding);

        int space = layout.getSpace();
        spaceText.setText(space + "");
        spaceSeekBar.setProgress(space);

        int radius = layout.getRadius();
        radiusText.setText(radius + "");
        radiusSeekBar.setProgress(radius);
    }
}
