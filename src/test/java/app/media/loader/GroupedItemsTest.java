/*
 * Pictures and videos are written with fixed or relative times, then synced into the media
 * database. getGroupedItems is then read for one folder album and for the special group ids 2, 3
 * and 4. items flattens the day groups of a special group into file paths, and at builds an exact
 * local time for a given hour.
 */
package app.media.loader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.ImageGroup;

/**
 * The contents of an album or a special group, grouped by day (getGroupedItems), for a
 * folder, the favourites, the videos and the collages.
 */
public class GroupedItemsTest extends MediaDataTest {

    @Test
    public void folderItemsAreGroupedByDayNewestFirst() {
        // Trip gets two pictures on March 4 and one on March 2. Home's March 4 picture must not
        // join Trip's day.
        File morning = picture("Pictures/Trip/morning.jpg", at(2021, 3, 4, 9));
        File evening = picture("Pictures/Trip/evening.jpg", at(2021, 3, 4, 19));
        File before = picture("Pictures/Trip/before.jpg", at(2021, 3, 2, 12));
        picture("Pictures/Home/cat.jpg", at(2021, 3, 4, 10));
        sync();

        List<ImageGroup> days = MediaDbManager.getInstance().getGroupedItems(TimelineAndAlbumsTest.album("Trip"));

        // The result has two days, March 4 first and then March 2, so days are newest first.
        assertEquals(2, days.size());
        // Within a day, the 19:00 picture comes before the 09:00 one.
        assertEquals(paths(evening, morning), paths(days.get(0).getItems()));
        assertEquals(paths(before), paths(days.get(1).getItems()));
        assertEquals("Mar 4, 2021", days.get(0).getTitle());
    }

    @Test
    public void specialGroupsHoldTheFavouritesTheVideosAndTheCollages() {
        File favourite = picture("DCIM/Favorite/best.jpg", minutesAgo(3));
        File collage = picture("DCIM/Collage/grid.jpg", minutesAgo(4));
        File clip = TestMedia.video("DCIM/Video/clip.mp4", 3);
        File walk = TestMedia.video("Movies/walk.mp4", 5);
        // Setting the modified times makes clip one minute newer than walk, so group 3 lists clip
        // first. Videos from both DCIM/Video and Movies count.
        clip.setLastModified(minutesAgo(1));
        walk.setLastModified(minutesAgo(2));
        picture("Pictures/Trip/beach.jpg", minutesAgo(5));
        sync();

        // Ids 2, 3 and 4 select the favourites, videos and collages. The Trip picture appears in
        // none of them.
        assertEquals(paths(favourite), items(2));
        assertEquals(paths(clip, walk), items(3));
        assertEquals(paths(collage), items(4));
    }

    /**
     * Day groups are appended in the order returned, so the flattened list keeps the newest-first
     * order across days.
     */
    private static List<String> items(int groupId) {
        List<String> paths = new ArrayList<>();
        for (ImageGroup day : MediaDbManager.getInstance().getGroupedItems(new GroupEntity(groupId, null))) {
            paths.addAll(paths(day.getItems()));
        }
        return paths;
    }

    private static long at(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current seconds and milliseconds, so the result is exact to the hour in
        // the default time zone. The month is lowered by one because Calendar months start at 0.
        calendar.clear();
        calendar.set(year, month - 1, day, hour, 0);
        return calendar.getTimeInMillis();
    }
}
