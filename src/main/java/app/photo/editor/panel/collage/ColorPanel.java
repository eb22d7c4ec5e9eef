package app.photo.editor.panel.collage;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;

import app.photo.editor.R;

/**
 * A bottom panel with a row of plain colours; a tap makes that colour the collage's background.
 */
public class ColorPanel extends SwatchPanel {

    public ColorPanel(GridCollageActivity activity, JigsawModelLayout layout) {
        super(activity, layout);
        for (int color : activity.getResources().getIntArray(R.array.brush_colors)) {
            addSwatch(color).setBackgroundColor(color);
        }
    }

    @Override
    protected void apply(Object tag) {
        layout.setBackgroundColor((Integer) tag);
    }
}
