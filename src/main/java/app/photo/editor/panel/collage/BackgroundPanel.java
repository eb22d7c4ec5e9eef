package app.photo.editor.panel.collage;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;

import app.photo.editor.R;
import app.photoeditor.util.StyleResources;

/**
 * A bottom panel with the background textures in a row; a tap puts that texture behind the
 * collage's cells.
 */
public class BackgroundPanel extends SwatchPanel {

    public BackgroundPanel(GridCollageActivity activity) {
        super(activity, (JigsawModelLayout) activity.findViewById(R.id.jigsaw_layout));
        for (int i = 0; i < StyleResources.TEXTURES.length; i++) {
            addSwatch(i).setBackgroundResource(StyleResources.TEXTURES[i]);
        }
    }

    @Override
    protected void apply(Object tag) {
        layout.setBackgroundObj(activity.getResources().getDrawable(StyleResources.TEXTURES[(Integer) tag]));
    }
}
