/*
 * Builds a row of aspect-ratio choices and, on a click, resizes the collage so the frame takes
 * that ratio at the largest size the canvas allows. Each item is a LinearLayout whose first child
 * is an icon and whose second is a label. bindRatioItem fills both and routes clicks to onClick,
 * which maps the view id to a ratio, calls applyAspectRatio and then moves the highlight.
 * selectedView keeps the highlighted item between clicks, starting at 1x1.
 */
package app.collage.adjust;

import app.photo.editor.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.activity.GridCollageActivity;


public class RatioPanel implements View.OnClickListener {
    private GridCollageActivity activity;
    private View canvasView;
    private View previewView;
    private View panelView;
    private ViewGroup selectedView;

    public RatioPanel(GridCollageActivity activity) {
        this.activity = activity;
        // The canvas bounds the available space, and the frame is the view whose current ratio is
        // compared against the chosen one.
        canvasView = activity.findViewById(R.id.collage_container);
        previewView = activity.findViewById(R.id.collage_frame);
        panelView = activity.getLayoutInflater().inflate(R.layout.ratio_panel, null);

        LinearLayout ratio1x1 = panelView.findViewById(R.id.ratio_1_1);
        bindRatioItem(ratio1x1, R.drawable.ic_ratio_1_1, "1x1");
        bindRatioItem(panelView.findViewById(R.id.ratio_3_2), R.drawable.ic_ratio_3_2, "3x2");
        bindRatioItem(panelView.findViewById(R.id.ratio_2_3), R.drawable.ic_ratio_2_3, "2x3");
        bindRatioItem(panelView.findViewById(R.id.ratio_3_4), R.drawable.ic_ratio_3_4, "3x4");
        bindRatioItem(panelView.findViewById(R.id.ratio_4_3), R.drawable.ic_ratio_4_3, "4x3");
        bindRatioItem(panelView.findViewById(R.id.ratio_9_16), R.drawable.ic_ratio_9_16, "9x16");
        bindRatioItem(panelView.findViewById(R.id.ratio_16_9), R.drawable.ic_ratio_16_9, "16x9");
        bindRatioItem(panelView.findViewById(R.id.ratio_5_4), R.drawable.ic_ratio_5_4, "5x4");
        bindRatioItem(panelView.findViewById(R.id.ratio_4_5), R.drawable.ic_ratio_4_5, "4x5");
        // A null previous item is allowed, so the first highlight only tints 1x1.
        highlightSelected(null, ratio1x1);
    }

    // Fits the largest size of the given ratio into the canvas bounds
    private void applyAspectRatio(float ratio) {
        float canvasRatio = (float) canvasView.getWidth() / (float) canvasView.getHeight();
        float currentRatio = (float) previewView.getWidth() / (float) previewView.getHeight();
        int targetWidth, targetHeight;
        // This is an exact float comparison, so nothing is resized only when the frame already has
        // precisely this ratio.
        if (ratio == currentRatio) {
            return;
        }

        // A ratio wider than the canvas fills the full width and derives the height; otherwise it
        // fills the height. Adding 0.5 rounds before the int cast. For example, a 1000x800 canvas
        // (ratio 1.25) with 3x2 (ratio 1.5) gives width 1000 and height (int)(666.67+0.5) = 667.
        if (ratio > canvasRatio) {
            targetWidth = canvasView.getWidth();
            targetHeight = (int) (canvasView.getWidth() / ratio + 0.5f);
        } else {
            targetHeight = canvasView.getHeight();
            targetWidth = (int) (canvasView.getHeight() * ratio + 0.5f);
        }
        activity.resizeCollage(targetWidth, targetHeight, false);
    }

    private void bindRatioItem(LinearLayout view, int drawable, String text) {
        ((AppCompatImageView) view.getChildAt(0)).setImageResource(drawable);
        ((TextView) view.getChildAt(1)).setText(text);
        view.setOnClickListener(this);
    }

    /**
     * The previous item goes back to a fixed grey on both icon and label, and the new one takes
     * the theme color.
     */
    private void highlightSelected(ViewGroup lastView, ViewGroup currView) {
        if (lastView != null) {
            ((AppCompatImageView) lastView.getChildAt(0)).setColorFilter(0xFF3B3B3B);
            ((TextView) lastView.getChildAt(1)).setTextColor(0xFF3B3B3B);
        }
        if (currView != null) {
            int color1 = activity.getResources().getColor(R.color.theme_color);
            ((AppCompatImageView) currView.getChildAt(0)).setColorFilter(color1);
            ((TextView) currView.getChildAt(1)).setTextColor(color1);
        }
        selectedView = currView;
    }

    public void attachTo(FrameLayout container) {
        container.addView(panelView);
    }

    /**
     * This only reorders the panel, so attachTo must have added it to the same container first.
     */
    public void attachToFront(FrameLayout container) {
        container.bringChildToFront(panelView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ratio_1_1) {
            applyAspectRatio(1f);
        } else if (id == R.id.ratio_3_2) {
            applyAspectRatio(3 / 2f);
        } else if (id == R.id.ratio_2_3) {
            applyAspectRatio(2 / 3f);
        } else if (id == R.id.ratio_3_4) {
            applyAspectRatio(3 / 4f);
        } else if (id == R.id.ratio_4_3) {
            applyAspectRatio(4 / 3f);
        } else if (id == R.id.ratio_9_16) {
            applyAspectRatio(9 / 16f);
        } else if (id == R.id.ratio_16_9) {
            applyAspectRatio(16 / 9f);
        } else if (id == R.id.ratio_5_4) {
            applyAspectRatio(5 / 4f);
        } else if (id == R.id.ratio_4_5) {
            applyAspectRatio(4 / 5f);
        }
        // The highlight moves even when applyAspectRatio returned early. Only the nine bound items
        // use this listener, so the cast always gets a LinearLayout.
        highlightSelected(selectedView, (ViewGroup) v);
    }
}
