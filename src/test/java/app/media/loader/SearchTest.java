/*
 * Checks searchItems against synced pictures with known names, noon dates and GPS places; each
 * search flattens the day groups it returns into one list of paths, newest first as the assertions
 * show. Key type 0 carries typed text, 1 a month as year.month, 2 a place name.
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

import app.gallery.media.MediaSetManager;
import photo.view.hd.gallery.entity.ImageGroup;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.NamedKey;

/**
 * The search (searchItems): the typed text matches a name part, a date or an address; the
 * month and place keys the search screen recommends (MediaSetManager.buildGroups) narrow it.
 */
public class SearchTest extends MediaDataTest {

    @Test
    public void searchFindsANamePartThenNarrowsToAMonthAndAPlace() {
        Places.put(48.8566, 2.3522, "Paris");
        File march = picture("Pictures/Trip/beach-march.jpg", at(2021, Calendar.MARCH, 4), 48.8566, 2.3522);
        File may = picture("Pictures/Trip/beach-may.jpg", at(2021, Calendar.MAY, 9), 48.8566, 2.3522);
        File marchHome = picture("Pictures/Trip/beach-home.jpg", at(2021, Calendar.MARCH, 5));
        picture("Pictures/Home/cat.jpg", at(2021, Calendar.MARCH, 6));
        sync();

        // Three names hold beach: May 9, March 5 and March 4, in that order; cat does not match.
        List<MediaItem> found = search(key(0, "beach"));
        assertEquals(paths(may, marchHome, march), paths(found));

        List<NamedKey> recommended = MediaSetManager.getInstance().buildGroups(found);
        assertTrue(recommended.contains(key(1, "2021.03")));
        assertTrue(recommended.contains(key(2, "Paris")));
        // The month key drops the May picture.
        assertEquals(paths(marchHome, march), paths(search(key(0, "beach"), key(1, "2021.03"))));
        // The place key then drops beach-home, which has no GPS tags and so no address.
        assertEquals(paths(march), paths(search(key(0, "beach"), key(1, "2021.03"), key(2, "Paris"))));
    }

    @Test
    public void typedTextAlsoMatchesADateOrAnAddress() {
        Places.put(48.8566, 2.3522, "Paris");
        File tower = picture("DCIM/Camera/tower.jpg", at(2021, Calendar.MARCH, 4), 48.8566, 2.3522);
        File cat = picture("Pictures/Home/cat.jpg", at(2021, Calendar.MARCH, 6));
        sync();

        // Only tower has an address, the one the geocoder built from its tags during the sync.
        assertEquals(paths(tower), paths(search(key(0, "Paris"))));
        assertEquals(paths(cat), paths(search(key(0, "2021-03-06"))));
        // A month typed as text matches both March pictures, cat being the newer.
        assertEquals(paths(cat, tower), paths(search(key(0, "2021.03"))));
        assertTrue(search(key(0, "nowhere")).isEmpty());
    }

    private static List<MediaItem> search(NamedKey... keys) {
        List<MediaItem> items = new ArrayList<>();
        for (ImageGroup day : MediaDbManager.getInstance().searchItems(Arrays.asList(keys))) {
            items.addAll(day.getItems());
        }
        return items;
    }

    private static NamedKey key(int type, String name) {
        NamedKey key = new NamedKey(type);
        key.setName(name);
        return key;
    }

    /**
     * clear() zeroes every field first, so seconds and milliseconds are 0; noon keeps the time
     * well away from either end of the day.
     */
    private static long at(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 12, 0);
        return calendar.getTimeInMillis();
    }
}
