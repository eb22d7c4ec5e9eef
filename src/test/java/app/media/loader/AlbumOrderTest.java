/*
 * Each test starts from three synced albums whose pictures are one minute apart, with the
 * sort-first setting switched off. The test then writes an order with replaceAlbums and checks it
 * two ways. getAlbumGroups must return the stored rows, and sortGroups must place the bucket
 * groups read from the media database in that order. The helper ordered turns names into album
 * entities in the order given.
 */
package app.media.loader;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gallery.media.MediaSetManager;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.tool.AppSettings;

/**
 * The album order: replaceAlbums stores the order and list type (2 on top) the user set,
 * getAlbumGroups reads it back, and the album list (MediaSetManager.sortGroups) follows it.
 */
public class AlbumOrderTest extends MediaDataTest {

    @Before
    public void threeAlbumsAfterTheFirstRun() {
        // Alpha is newest and Gamma oldest, so newest-first and name order both give Alpha, Beta,
        // Gamma, and neither matches the orders the tests set.
        picture("Pictures/Alpha/a.jpg", minutesAgo(1));
        picture("Pictures/Beta/b.jpg", minutesAgo(2));
        picture("Pictures/Gamma/c.jpg", minutesAgo(3));
        sync();
        // This runs after sync, so every sortGroups call in the tests runs with the setting false.
        AppSettings.getInstance().setSortFirstDef(false);
    }

    @Test
    public void theOrderTheUserSetIsStoredAndTheAlbumListFollowsIt() {
        List<GroupEntity> order = ordered("Gamma", "Alpha", "Beta");
        order.get(0).setListType(2);
        order.get(1).setListType(1);
        order.get(2).setListType(1);
        MediaDbManager.getInstance().replaceAlbums(order);

        List<GroupEntity> stored = MediaDbManager.getInstance().getAlbumGroups();
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), TimelineAndAlbumsTest.names(stored));
        assertEquals(order.get(0).getAlbumPath(), stored.get(0).getAlbumPath());
        assertEquals(2, stored.get(0).getListType());
        assertEquals(1, stored.get(2).getListType());
        // Beta, third in the list passed in, reads back sort 2, so the stored sort is the
        // zero-based position in that list.
        assertEquals(2, stored.get(2).getSort());

        List<GroupEntity> albums = MediaDbManager.getInstance().getBucketGroups();
        MediaSetManager.getInstance().sortGroups(albums, false);
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), TimelineAndAlbumsTest.names(albums));
    }

    @Test
    public void aNewOrderReplacesTheOldAndANewAlbumComesLast() {
        // This first stored order holds all three albums, so the next call must remove Gamma's row
        // for getAlbumGroups to return only two.
        MediaDbManager.getInstance().replaceAlbums(ordered("Gamma", "Beta", "Alpha"));
        List<GroupEntity> order = ordered("Beta", "Alpha");
        for (GroupEntity group : order) {
            group.setListType(1);
        }
        MediaDbManager.getInstance().replaceAlbums(order);

        assertEquals(Arrays.asList("Beta", "Alpha"), TimelineAndAlbumsTest.names(MediaDbManager.getInstance().getAlbumGroups()));
        List<GroupEntity> albums = MediaDbManager.getInstance().getBucketGroups();
        MediaSetManager.getInstance().sortGroups(albums, false);
        // Gamma has no stored row after the replacement, and sortGroups puts it after the ordered
        // albums.
        assertEquals(Arrays.asList("Beta", "Alpha", "Gamma"), TimelineAndAlbumsTest.names(albums));
    }

    /**
     * Album entities are built by TimelineAndAlbumsTest.album, one per name, in argument order.
     */
    private static List<GroupEntity> ordered(String... names) {
        List<GroupEntity> order = new ArrayList<>();
        for (String name : names) {
            order.add(TimelineAndAlbumsTest.album(name));
        }
        return order;
    }
}
