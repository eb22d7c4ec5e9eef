/*
 * Carries one MediaItem list fixed at creation. The getter hands back the exact list passed in,
 * not a copy, so callers share it.
 */
package app.gallery.touch;

import java.util.List;
import photo.view.hd.gallery.entity.MediaItem;

public class EntityListHolder {

    private final List<MediaItem> entities;

    public static EntityListHolder create(List<MediaItem> entities) {
        return new EntityListHolder(entities);
    }

    private EntityListHolder(List<MediaItem> entities) {
        this.entities = entities;
    }

    public List<MediaItem> getEntities() {
        return entities;
    }
}
