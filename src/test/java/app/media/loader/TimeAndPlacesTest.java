/*
 * Makes pictures at chosen dates or GPS places, syncs, then reads the search screen's groups from
 * MediaDbManager; items() turns a group into its paths through getGroupedItems. Town names come
 * only from the base class's Places geocoder, so a test decides which coordinates have a town by
 * calling Places.put before the sync.
 */
package app.media.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.ImageGroup;

/**
 * The time albums (getTimeGroups) and the places (getAddressGroups) of the search screen:
 * after a sync the located pictures get their place from the geocoder.
 */
public class TimeAndPlacesTest extends MediaDataTest {

    @Test
    public void timeAlbumsAreLastWeekThisYearLastYearThenOlderYears() {
        // A day in the week before this one: noon, moved back to the first day of the current
        // week, then four days earlier. With weeks starting on Sunday and today Wednesday the
        // 10th, that gives Sunday the 7th, then Wednesday the 3rd.
        Calendar week = Calendar.getInstance();
        week.set(Calendar.HOUR_OF_DAY, 12);
        week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
        week.add(Calendar.DAY_OF_MONTH, -4);
        Calendar lastYear = Calendar.getInstance();
        // Mid-January of the previous calendar year, at noon.
        lastYear.set(lastYear.get(Calendar.YEAR) - 1, Calendar.JANUARY, 15, 12, 0);
        Calendar old = Calendar.getInstance();
        old.set(2015, Calendar.JUNE, 15, 12, 0);
        picture("Pictures/Trip/now.jpg", minutesAgo(1));
        File lastWeekPicture = picture("Pictures/Trip/week.jpg", week.getTimeInMillis());
        File lastYearPicture = picture("Pictures/Trip/winter.jpg", lastYear.getTimeInMillis());
        File oldPicture = picture("Pictures/Old/2015.jpg", old.getTimeInMillis());
        sync();

        List<GroupEntity> groups = MediaDbManager.getInstance().getTimeGroups(app);

        List<String> names = TimelineAndAlbumsTest.names(groups);
        assertEquals(app.getString(R.string.last_week), names.get(0));
        assertTrue(names.contains(app.getString(R.string.this_year)));
        // The last two groups are last year, then an older year named by its number.
        assertEquals(Arrays.asList(app.getString(R.string.last_year), "2015"), names.subList(names.size() - 2, names.size()));
        assertEquals(paths(lastWeekPicture), items(groups.get(0)));
        // Only containment is checked for the last-year group.
        assertTrue(items(groups.get(groups.size() - 2)).contains(lastYearPicture.getPath()));
        assertEquals(paths(oldPicture), items(groups.get(groups.size() - 1)));
    }

    @Test
    public void picturesOfAnExcludedAlbumAreLeftOutOfTheTimeAlbums() {
        Calendar old = Calendar.getInstance();
        old.set(2015, Calendar.JUNE, 15, 12, 0);
        picture("Pictures/Home/2015.jpg", old.getTimeInMillis());
        old.set(2016, Calendar.JUNE, 15, 12, 0);
        File trip = picture("Pictures/Trip/2016.jpg", old.getTimeInMillis());
        sync();

        // Excluding Home removes its 2015 picture, so 2016 is the only time album left.
        AlbumStore.getInstance().selectAlbum(TimelineAndAlbumsTest.album("Home"));

        List<GroupEntity> groups = MediaDbManager.getInstance().getTimeGroups(app);
        assertEquals(Arrays.asList("2016"), TimelineAndAlbumsTest.names(groups));
        assertEquals(paths(trip), items(groups.get(0)));
    }

    @Test
    public void placesGroupThePicturesByTheTownTheGeocoderNames() {
        // Places matches coordinates rounded to two decimals, so these values still find their
        // names after the EXIF round trip.
        Places.put(48.8566, 2.3522, "Paris");
        Places.put(38.7223, -9.1393, "Lisbon");
        File tower = picture("DCIM/Camera/tower.jpg", minutesAgo(3), 48.8566, 2.3522);
        File river = picture("DCIM/Camera/river.jpg", minutesAgo(2), 48.8566, 2.3522);
        picture("DCIM/Camera/tram.jpg", minutesAgo(1), 38.7223, -9.1393);
        // No GPS tags, so no place group may list this picture.
        picture("DCIM/Camera/home.jpg", minutesAgo(4));
        sync();

        List<GroupEntity> places = MediaDbManager.getInstance().getAddressGroups();

        // The towns come back as Lisbon then Paris; the Paris group holds its two pictures, the
        // newer river first.
        assertEquals(Arrays.asList("Lisbon", "Paris"), TimelineAndAlbumsTest.names(places));
        assertEquals(2, places.get(1).getCount());
        assertEquals(paths(river, tower), items(places.get(1)));
    }

    /** A place the geocoder does not know leaves the picture out of the places, to be tried again. */
    @Test
    public void aPlaceTheGeocoderDoesNotKnowIsTriedAgainAtTheNextSync() {
        File tower = picture("DCIM/Camera/tower.jpg", minutesAgo(3), 48.8566, 2.3522);
        sync();
        // No name is set yet, so the geocoder returns an empty list and no place is formed.
        assertTrue(MediaDbManager.getInstance().getAddressGroups().isEmpty());

        Places.put(48.8566, 2.3522, "Paris");
        // The second sync looks the same coordinates up again and now gets Paris.
        sync();

        assertEquals(paths(tower), items(MediaDbManager.getInstance().getAddressGroups().get(0)));
    }

    /** The place of a picture reads the same when the geocoder's answer comes from its cache. */
    @Test
    public void aPlaceReadsTheSameTheSecondTimeItIsLookedUp() {
        Places.put(48.8566, 2.3522, "Paris");
        ReverseGeocoder geocoder = new ReverseGeocoder(app);
        try {
            String first = geocoder.getAddressText(48.8566, 2.3522, 2);
            // The text is the address line followed by the locality.
            assertEquals("1 Main Street, Paris, Testland, Paris", first);
            assertEquals(first, geocoder.getAddressText(48.8566, 2.3522, 2));
        } finally {
            // shutdown runs even when an assertion fails.
            geocoder.shutdown();
        }
    }

    /**
     * Flattens the day groups of one group into paths, in the order getGroupedItems returns them.
     */
    static List<String> items(GroupEntity group) {
        List<String> paths = new ArrayList<>();
        for (ImageGroup day : MediaDbManager.getInstance().getGroupedItems(group)) {
            paths.addAll(paths(day.getItems()));
        }
        return paths;
    }
}
