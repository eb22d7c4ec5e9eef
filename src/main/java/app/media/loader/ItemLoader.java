package app.media.loader;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

import photo.view.hd.gallery.entity.MediaItem;

/**
 * Splits the items of one album into time clusters for the expanded view: by hour when the album
 * spans at most two days, by day up to three months, by month beyond. Each cluster is an
 * ItemEntry, a MediaSet labelled with its date once prepared.
 */
public class ItemLoader {

    private static final long TWO_DAYS = 2 * DateUtils.DAY_IN_MILLIS;
    private static final long THREE_MONTHS = 90 * DateUtils.DAY_IN_MILLIS;

    private static final int BY_HOUR = 0, BY_DAY = 1, BY_MONTH = 2;

    private final MediaSource source;
    private final ArrayList<MediaItem> items = new ArrayList<>();
    private final ArrayList<ItemEntry> entries = new ArrayList<>();
    private int granularity = BY_DAY;

    public ItemLoader(MediaSource source) {
        this.source = source;
    }

    /**
     * The album's whole date span decides the cluster size; a change re-clusters the items added
     * so far.
     */
    public synchronized void setTimeSpread(long spread, int sizeHint) {
        int g = spread <= TWO_DAYS ? BY_HOUR : spread <= THREE_MONTHS ? BY_DAY : BY_MONTH;
        items.ensureCapacity(sizeHint);
        if (g != granularity) {
            granularity = g;
            entries.clear();
            for (MediaItem item : items) {
                cluster(item);
            }
        }
    }

    public synchronized void addItem(MediaItem item) {
        if (item == null) {
            return;
        }
        items.add(item);
        cluster(item);
    }

    private void cluster(MediaItem item) {
        long start = clusterStart(item.dateTakenMs != 0 ? item.dateTakenMs : item.getDateTaken());
        for (ItemEntry entry : entries) {
            if (entry.start == start) {
                entry.addItem(item);
                return;
            }
        }
        ItemEntry entry = new ItemEntry(source, start, granularity);
        entry.addItem(item);
        // newest cluster first, as the album lists its items
        int i = 0;
        while (i < entries.size() && entries.get(i).start > start) {
            i++;
        }
        entries.add(i, entry);
    }

    private long clusterStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        if (granularity != BY_HOUR) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (granularity == BY_MONTH) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Drops the clusters. With resetItems the items are handed back as not yet clustered, so the
     * feed adds them again on its next reload.
     */
    public synchronized void reset(Object unused, boolean resetItems) {
        entries.clear();
        if (resetItems) {
            for (MediaItem item : items) {
                item.clusteringState = 0;
            }
            items.clear();
        }
    }

    public synchronized void release() {
        entries.clear();
        items.clear();
    }

    public synchronized ArrayList<ItemEntry> getEntries() {
        return new ArrayList<>(entries);
    }

    /**
     * One time cluster of an album.
     */
    public static class ItemEntry extends photo.view.hd.gallery.entity.MediaSet {
        final long start;
        final int granularity;

        ItemEntry(MediaSource source, long start, int granularity) {
            super(source);
            this.start = start;
            this.granularity = granularity;
        }

        /**
         * Names the cluster by its date, the form depending on the cluster size.
         */
        public void prepare(Context context) {
            int flags;
            if (granularity == BY_HOUR) {
                flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH;
            } else if (granularity == BY_DAY) {
                flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
            } else {
                flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY;
            }
            name = DateUtils.formatDateTime(context, start, flags);
            useCountAsSizeHint();
            updateLabels(true);
        }
    }
}
