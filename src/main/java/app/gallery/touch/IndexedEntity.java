/*
 * Pairs an int index that never changes with an optional MediaItem. createWithIndex leaves the
 * entity null, so getEntity returns null for those instances, while createWithIndexAndEntity sets
 * both. No method reassigns either field.
 */
package app.gallery.touch;

import photo.view.hd.gallery.entity.MediaItem;

public class IndexedEntity {

    public final int index;

    private MediaItem entity;

    private IndexedEntity(int index) {
        this.index = index;
    }

    public static IndexedEntity createWithIndex(int index) {
        return new IndexedEntity(index);
    }

    public static IndexedEntity createWithIndexAndEntity(int index, MediaItem
            entity) {
        return new IndexedEntity(index, entity);
    }

    private IndexedEntity(int index, MediaItem entity) {
        this.index = index;
        this.entity = entity;
    }

    public MediaItem getEntity() {
        return entity;
    }
}
