/*
 * Three tests build selections of albums loaded by GridFeedTest.loadAlbums and check what the
 * details code reports. The first covers a mixed selection: it checks the set details, and then
 * the single picture found by getFirstItem. The second covers selections that yield no set details
 * at all. The third deletes a synced picture's file and then opens its detail dialog. The helper
 * bucket wraps an album, plus one item or none, into a MediaBucket.
 */
package app.media.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.DetailActivity;
import photo.view.hd.gallery.entity.MediaBucket;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.TimeFormatter;
import photo.view.hd.gallery.view.PhotoInfoDialog;

/**
 * The details of a selection in the album grid: DetailsUtil.buildDetails sums up albums,
 * pictures and the time span (the set details); one picture shows its own size, resolution, date
 * and path (SelectionHelper.getFirstItem, then the photo details).
 */
public class DetailsTest extends MediaDataTest {

    @Test
    public void detailsGiveAlbumsPicturesAndTimeSpanOrThePictureItself() {
        // These two times bound the span the details must report, with sea.jpg in between.
        long oldest = minutesAgo(50), newest = minutesAgo(10);
        picture("Pictures/Trip/beach.jpg", oldest);
        picture("Pictures/Trip/sea.jpg", minutesAgo(30));
        // cat.jpg is Home's only picture, so home.getItems().get(0) below is this file.
        File cat = picture("Pictures/Home/cat.jpg", newest);
        List<MediaSet> albums = GridFeedTest.loadAlbums();
        MediaSet trip = albums.get(GridFeedTest.names(albums).indexOf("Trip"));
        MediaSet home = albums.get(GridFeedTest.names(albums).indexOf("Home"));

        // the whole Trip album and one picture of Home
        ArrayList<MediaBucket> selected = new ArrayList<>();
        selected.add(bucket(trip, null));
        selected.add(bucket(home, home.getItems().get(0)));
        // Both Trip pictures count because the whole album is selected, and Home's bucket adds one
        // more, so the counts are 2 albums and 3 pictures. The span runs from beach.jpg (oldest)
        // to cat.jpg (newest).
        assertArrayEquals(new CharSequence[]{"2", "3",
                TimeFormatter.formatWithPattern(oldest, "yyyy-MM-dd HH:mm:ss"),
                TimeFormatter.formatWithPattern(newest, "yyyy-MM-dd HH:mm:ss")},
                DetailsUtil.buildDetails(app, selected));

        // subList(1, 2) keeps only the Home bucket, so its one listed item, cat.jpg, is the first
        // item.
        MediaItem first = SelectionHelper.getFirstItem(selected.subList(1, 2));
        assertEquals(cat.getPath(), first.getFilePath());
        assertEquals(String.valueOf(cat.length()), first.getSize());
        assertEquals(32, first.getWidth());
        assertEquals(24, first.getHeight());
        // The date taken is the time given to picture, not the time of the sync.
        assertEquals(newest, first.getDateTakenMs());
    }

    @Test
    public void aSelectionOfOnlyAnAlbumPlaceholderHasNoSetDetails() {
        MediaItem placeholder = new MediaItem();
        // A media id of -1 makes this item a placeholder, and a set holding nothing else gives no
        // set details.
        placeholder.setMediaId(-1);
        MediaSet empty = new MediaSet();
        empty.addItem(placeholder);
        ArrayList<MediaBucket> selected = new ArrayList<>();
        selected.add(bucket(empty, null));
        assertNull(DetailsUtil.buildDetails(app, selected));
        // An empty selection also yields null rather than zero counts.
        assertNull(DetailsUtil.buildDetails(app, new ArrayList<MediaBucket>()));
    }

    @Test
    public void detailsOfAPictureWhoseFileIsGoneDoNotBringTheFileBack() {
        File cat = picture("Pictures/Home/cat.jpg", minutesAgo(10));
        // Syncing first lets the item read back from the database still point at the file after it
        // is deleted.
        sync();
        MediaItem item = MediaDbManager.getInstance().getAllItems().get(0);
        // The deletion is asserted so the checks below really run against a missing file.
        assertTrue(cat.delete());

        // The dialog needs a live activity, so Robolectric builds and sets one up.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoInfoDialog details = DetailActivity.start(activity, item);

        // The size shows as 0B because the file is gone.
        assertEquals("0B", ((TextView) details.findViewById(R.id.size_details)).getText().toString());
        // Showing the dialog must not have recreated the file at its old path.
        assertFalse(cat.exists());
    }

    /**
     * With a null item, mediaItems stays null, and such a bucket counts the whole album, as the
     * Trip bucket above shows with both its pictures counted.
     */
    private static MediaBucket bucket(MediaSet set, MediaItem item) {
        MediaBucket bucket = new MediaBucket();
        bucket.mediaSet = set;
        if (item != null) {
            bucket.mediaItems = new ArrayList<>();
            bucket.mediaItems.add(item);
        }
        return bucket;
    }
}
