/*
 * Shows panel views inside a FrameLayout taken from the activity and hides the container again
 * when the panel at index 0 is dismissed. A BackPressListener can be set by the show call, and
 * dismissTopPanel runs it just before removing the panel.
 */
package app.collage.adjust;

import app.photo.editor.R;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.GridCollageActivity;

import app.media.listener.BackPressListener;

public class PanelContainer {
    private GridCollageActivity activity;
    private FrameLayout container;
    private BackPressListener backCallback;

    public PanelContainer(GridCollageActivity activity) {
        this.activity = activity;
        container = activity.findViewById(R.id.panel_container);
    }

    public void showPanel(View view) {
        // Clearing the callback keeps a listener from an earlier panel from firing when this one
        // is dismissed.
        backCallback = null;
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    public void showPanelWithCallback(BackPressListener callback, View view) {
        backCallback = callback;
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Removes only the child at index 0. Returns true when there was one, so the caller can treat
     * the back press as handled, and false when the container is empty.
     */
    public boolean dismissTopPanel() {
        View view = container.getChildAt(0);
        if (view != null) {
            if (backCallback != null) {
                backCallback.onBackPressed();
            }
            container.setVisibility(View.GONE);
            container.removeView(view);
            return true;
        }
        return false;
    }
}
