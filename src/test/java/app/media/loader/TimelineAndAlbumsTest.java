/*
 * Syncs pictures into folders such as Pictures/Home and Pictures/Trip, then checks the timeline
 * and the album list, and how AlbumStore.selectAlbum, deselectAlbum and removeAlbums change them.
 * An excluded album drops out of every list read afterwards, while the sync still keeps its rows
 * up to date. The album and names helpers work by bucket name.
 */
package app.media.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gallery.media.MediaSetManager;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.MediaSet;

/**
 * The timeline (getAllItems), and the album list (getBucketGroups) with the albums
 * the user excludes through AlbumStore.
 */
public class TimelineAndAlbumsTest extends MediaDataTest {

    @Test
    public void timelineListsEveryItemNewestFirst() {
        File cat = picture("Pictures/Home/cat.jpg", minutesAgo(30));
        File beach = picture("Pictures/Trip/beach.jpg", minutesAgo(10));
        File camera = picture("DCIM/Camera/one.jpg", minutesAgo(20));
        sync();

        // Ordered by time taken, not by folder: beach 10, camera 20, cat 30 minutes ago.
        assertEquals(paths(beach, camera, cat), paths(MediaDbManager.getInstance().getAllItems()));
    }

    @Test
    public void albumListHasOneGroupPerFolderWithItsItems() {
        File cat = picture("Pictures/Home/cat.jpg", minutesAgo(30));
        File dog = picture("Pictures/Home/dog.jpg", minutesAgo(5));
        File beach = picture("Pictures/Trip/beach.jpg", minutesAgo(10));
        sync();

        List<GroupEntity> albums = MediaDbManager.getInstance().getBucketGroups();
        assertEquals(Arrays.asList("Home", "Trip"), names(albums));
        GroupEntity home = albums.get(0);
        // An album's path is the folder its files are in.
        assertEquals(cat.getParent(), home.getAlbumPath());
        assertEquals(2, home.getCount());
        // Within an album the newer dog comes first.
        assertEquals(paths(dog, cat), paths(home.getMediaItems()));
        assertEquals(paths(beach), paths(albums.get(1).getMediaItems()));
    }

    /** Camera, screenshots and collages have their own entries (group ids 1, 6, 4). */
    @Test
    public void albumListLeavesOutCameraScreenshotsAndCollages() {
        picture("DCIM/Camera/one.jpg", minutesAgo(1));
        picture("DCIM/Screenshots/shot.jpg", minutesAgo(2));
        picture("DCIM/Collage/grid.jpg", minutesAgo(3));
        picture("Pictures/Trip/beach.jpg", minutesAgo(4));
        sync();

        assertEquals(Arrays.asList("Trip"), names(MediaDbManager.getInstance().getBucketGroups()));
        // All four still reach the timeline; only the album list leaves the three special folders
        // out.
        assertEquals(4, MediaDbManager.getInstance().getAllItems().size());
    }

    @Test
    public void excludingAnAlbumDropsItFromTheListsAndTheGridFeed() {
        File cat = picture("Pictures/Home/cat.jpg", minutesAgo(30));
        File beach = picture("Pictures/Trip/beach.jpg", minutesAgo(10));
        sync();

        // From here both the timeline and the album list lose Home's picture.
        AlbumStore.getInstance().selectAlbum(album("Home"));

        assertEquals(paths(beach), paths(MediaDbManager.getInstance().getAllItems()));
        assertEquals(Arrays.asList("Trip"), names(MediaDbManager.getInstance().getBucketGroups()));
        // the grid feed as MainActivity builds it: the loaded albums less the excluded ones
        List<MediaSet> albums = GridFeedTest.loadAlbums();
        MediaSetManager.getInstance().setMediaSets(albums);
        MediaSetManager.getInstance().setAllMediaSets(albums);
        List<String> shown = new ArrayList<>();
        // filterHiddenMediaSets is given AlbumStore's hidden albums and yields the sets still
        // shown.
        for (MediaSet set : MediaSetManager.getInstance().filterHiddenMediaSets(AlbumStore.getInstance().getHiddenAlbums())) {
            shown.add(set.name);
        }
        assertTrue(shown.contains("Trip"));
        assertFalse(shown.contains("Home"));
        // indexOf finds the loaded set equal to the hidden album, which must now be flagged
        // hidden.
        assertTrue(albums.get(albums.indexOf(AlbumStore.getInstance().getHiddenAlbums().get(0))).isHidden());
        assertEquals(cat.getParent(), AlbumStore.getInstance().getHiddenAlbums().get(0).path);
    }

    @Test
    public void aNewFileOfAnExcludedAlbumStaysOutUntilTheAlbumIsTakenBack() {
        picture("Pictures/Home/cat.jpg", minutesAgo(30));
        File beach = picture("Pictures/Trip/beach.jpg", minutesAgo(10));
        sync();
        AlbumStore.getInstance().selectAlbum(album("Home"));

        File dog = picture("Pictures/Home/dog.jpg", minutesAgo(1));
        // The video's time is set after it is written, two minutes ago, so it sorts below dog.
        TestMedia.video("Pictures/Home/walk.mp4", 2).setLastModified(minutesAgo(2));
        sync();
        // dog and walk were synced while Home was excluded, so only beach shows.
        assertEquals(paths(beach), paths(MediaDbManager.getInstance().getAllItems()));

        GroupEntity home = new GroupEntity();
        // Only the bucket id is set; the hidden album's long id is cast to int.
        home.setBucketId((int) AlbumStore.getInstance().getHiddenAlbums().get(0).bucketId);
        AlbumStore.getInstance().deselectAlbum(home);

        // Taking Home back shows all four files at once, with dog, a minute old, first, and leaves
        // no album hidden.
        assertEquals(4, MediaDbManager.getInstance().getAllItems().size());
        assertEquals(dog.getPath(), MediaDbManager.getInstance().getAllItems().get(0).getFilePath());
        assertTrue(AlbumStore.getInstance().getHiddenAlbums().isEmpty());
    }

    @Test
    public void theTableFollowsTheFilesOfAnExcludedAlbumToo() {
        File cat = picture("Pictures/Home/cat.jpg", minutesAgo(30));
        File dog = picture("Pictures/Home/dog.jpg", minutesAgo(20));
        File beach = picture("Pictures/Trip/beach.jpg", minutesAgo(10));
        sync();
        AlbumStore.getInstance().selectAlbum(album("Home"));

        // While Home is excluded, cat is deleted and dog rewritten with a time five seconds past
        // now, so the next sync must both drop and refresh rows it does not show.
        cat.delete();
        TestMedia.picture("Pictures/Home/dog.jpg");
        dog.setLastModified(System.currentTimeMillis() / 1000 * 1000 + 5000);
        sync();

        assertEquals(paths(beach), paths(MediaDbManager.getInstance().getAllItems()));
        AlbumStore.getInstance().removeAlbums(AlbumStore.getInstance().getHiddenAlbums());
        // Once the exclusion is removed, cat stays gone and dog, now the newest, leads.
        assertEquals(paths(dog, beach), paths(MediaDbManager.getInstance().getAllItems()));
    }

    /**
     * Looks only among getBucketGroups, so the camera, screenshot and collage folders cannot be
     * found this way; a missing name fails the test.
     */
    static GroupEntity album(String name) {
        for (GroupEntity group : MediaDbManager.getInstance().getBucketGroups()) {
            if (name.equals(group.getBucketName())) {
                return group;
            }
        }
        throw new AssertionError("no album " + name);
    }

    /**
     * Reads getBucketName of each group, which for time groups and places holds the period or town
     * name.
     */
    static List<String> names(List<GroupEntity> groups) {
        List<String> names = new ArrayList<>();
        for (GroupEntity group : groups) {
            names.add(group.getBucketName());
        }
        return names;
    }
}
