package app.media.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.entity.MediaBucket;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.TimeFormatter;

/**
 * Summary of a selection for the details dialog, in the order PhotoInfoDialog shows it: number
 * of albums, number of pictures, time of the oldest picture, time of the newest one.
 */
public class DetailsUtil {

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Null when the selection holds no picture.
     */
    public static CharSequence[] buildDetails(Context context, ArrayList<MediaBucket> selected) {
        if (selected == null) {
            return null;
        }
        int sets = 0;
        int items = 0;
        long start = Long.MAX_VALUE;
        long end = Long.MIN_VALUE;
        for (MediaBucket bucket : selected) {
            if (bucket == null) {
                continue;
            }
            List<MediaItem> list = bucket.mediaItems;
            if (list == null && bucket.mediaSet != null) {
                list = bucket.mediaSet.getItems();
            }
            if (list == null) {
                continue;
            }
            sets++;
            for (MediaItem item : list) {
                // an album's item list may hold only its placeholder (mediaId -1)
                if (item == null || item.mediaId == -1L) {
                    continue;
                }
                items++;
                long time = item.dateTakenMs != 0 ? item.dateTakenMs : item.getDateTaken();
                start = Math.min(start, time);
                end = Math.max(end, time);
            }
        }
        if (items == 0) {
            return null;
        }
        return new CharSequence[]{
                String.valueOf(sets),
                String.valueOf(items),
                TimeFormatter.formatWithPattern(start, TIME_PATTERN),
                TimeFormatter.formatWithPattern(end, TIME_PATTERN)};
    }
}
