package app.media.loader;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.entity.MediaBucket;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;

/**
 * The selection of the album grid. With no album open, a selected slot is a whole album: a bucket
 * with no item list. Inside an album, selected pictures collect in the item list of that album's
 * bucket. A bucket that becomes empty is dropped.
 */
public class SelectionHelper {

    private final ArrayList<MediaBucket> groups = new ArrayList<>();

    public void clear() {
        groups.clear();
    }

    /**
     * Number of selected entries: albums, or pictures inside an album.
     */
    public int size() {
        int size = 0;
        for (MediaBucket bucket : groups) {
            size += bucket.mediaItems == null ? 1 : bucket.mediaItems.size();
        }
        return size;
    }

    public ArrayList<MediaBucket> getGroups() {
        return groups;
    }

    /**
     * Adds the feed's slot to the selection. A slot already selected is taken out again when
     * removeIfAlreadyAdded is set (a tap toggles) and kept otherwise (select all).
     */
    public void add(int slot, MediaLoader feed, boolean removeIfAlreadyAdded) {
        if (feed == null) {
            return;
        }
        if (!feed.hasSelection()) {
            MediaSet set = feed.getItem(slot);
            if (set == null) {
                return;
            }
            for (int i = 0; i < groups.size(); i++) {
                MediaBucket bucket = groups.get(i);
                if (bucket.mediaSet == set && bucket.mediaItems == null) {
                    if (removeIfAlreadyAdded) {
                        groups.remove(i);
                    }
                    return;
                }
            }
            MediaBucket bucket = new MediaBucket();
            bucket.mediaSet = set;
            groups.add(bucket);
            return;
        }
        MediaSet current = feed.getCurrentSet();
        // inside an album getItem returns a shared holder whose only entry is the slot's picture
        MediaSet holder = feed.getItem(slot);
        if (current == null || holder == null || holder.getItems().isEmpty()) {
            return;
        }
        MediaItem item = holder.getItems().get(0);
        if (item == null) {
            return;
        }
        MediaBucket bucket = null;
        for (MediaBucket b : groups) {
            if (b.mediaSet == current && b.mediaItems != null) {
                bucket = b;
                break;
            }
        }
        if (bucket == null) {
            bucket = new MediaBucket();
            bucket.mediaSet = current;
            bucket.mediaItems = new ArrayList<>();
            groups.add(bucket);
        }
        if (bucket.mediaItems.contains(item)) {
            if (removeIfAlreadyAdded) {
                bucket.mediaItems.remove(item);
                if (bucket.mediaItems.isEmpty()) {
                    groups.remove(bucket);
                }
            }
            return;
        }
        bucket.mediaItems.add(item);
    }

    /**
     * The first selected picture: the first of the first bucket's items, or the first picture of
     * its album when the whole album is selected.
     */
    public static MediaItem getFirstItem(List<MediaBucket> groups) {
        if (groups == null || groups.isEmpty()) {
            return null;
        }
        MediaBucket bucket = groups.get(0);
        if (bucket == null) {
            return null;
        }
        if (bucket.mediaItems != null && !bucket.mediaItems.isEmpty()) {
            return bucket.mediaItems.get(0);
        }
        if (bucket.mediaSet != null && !bucket.mediaSet.getItems().isEmpty()) {
            return bucket.mediaSet.getItems().get(0);
        }
        return null;
    }
}
