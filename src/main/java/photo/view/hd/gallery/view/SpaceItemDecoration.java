package photo.view.hd.gallery.view;

import app.preview.decor.SpacingItemDecoration;

/**
 * The same gap on both axes around every grid cell.
 */
public class SpaceItemDecoration extends SpacingItemDecoration {

    public SpaceItemDecoration(int spacing) {
        super(spacing, true, true);
    }
}
