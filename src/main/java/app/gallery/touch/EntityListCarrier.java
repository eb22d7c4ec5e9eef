/*
 * Wraps a list of MediaItem values given once to create. getEntities returns that same list
 * reference, so any later change to the list shows through every reader.
 */
package app.gallery.touch;

import java.util.List;
import photo.view.hd.gallery.entity.MediaItem;

public class EntityListCarrier {

    private final List<MediaItem> entities;

    public static EntityListCarrier create(List<MediaItem> entities) {
        return new EntityListCarrier(entities);
    }

    private EntityListCarrier(List<MediaItem> entities) {
        this.entities = entities;
    }

    public List<MediaItem> getEntities() {
        return entities;
    }
}
