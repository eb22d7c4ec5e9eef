package app.gallery.render;

import java.util.ArrayList;

import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;

/**
 * A copy of the set shown in one slot. The feed hands out one shared set for every slot of an
 * open album, so the slice keeps its own copy.
 */
public final class SlotSlice {
    private final MediaSet set = new MediaSet();
    private boolean hasSet;

    public void setSet(MediaSet source) {
        hasSet = source != null;
        if (source == null) {
            return;
        }
        set.name = source.name;
        set.path = source.path;
        set.label = source.label;
        set.shortLabel = source.shortLabel;
        set.bucketId = source.bucketId;
        set.remoteId = source.remoteId;
        set.isLocked = source.isLocked;
        set.locationName = source.locationName;
        set.realItemCount = source.realItemCount;
        set.minLatitude = source.minLatitude;
        set.maxLatitude = source.maxLatitude;
        set.minLongitude = source.minLongitude;
        set.maxLongitude = source.maxLongitude;
        ArrayList<MediaItem> items = set.getItems();
        items.clear();
        if (source.getItems() != null) {
            items.addAll(source.getItems());
        }
    }

    public MediaSet getSet() {
        return hasSet ? set : null;
    }

    /**
     * The set has a location: its latitude bounds were set by some item.
     */
    public boolean isValid() {
        return hasSet && set.minLatitude <= set.maxLatitude;
    }
}
