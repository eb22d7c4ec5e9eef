package photo.view.hd.gallery.tool;

import java.util.List;

import photo.view.hd.gallery.entity.MediaItem;

public class ListUtils {

    /**
     * True when an item equal to item is in the list.
     */
    public static boolean contains(List<MediaItem> list, MediaItem item) {
        for (int i = 0, n = list.size(); i < n; i++) {
            if (item.equals(list.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends to out, in the order of first, the items of first that are also in second, up to
     * max of them. The scratch array is the callers' shared buffer and is not needed here.
     */
    public static void collect(List<MediaItem> first, List<MediaItem> second, int max, List<MediaItem> out, MediaItem[] scratch) {
        int count = 0;
        for (int i = 0, n = first.size(); i < n && count < max; i++) {
            MediaItem item = first.get(i);
            if (contains(second, item)) {
                out.add(item);
                count++;
            }
        }
    }
}
