/*
 * Three tests cover the grid feed. The first drives the core album loader and then checks the
 * feed's ordering with orderSets. The second toggles AppConfig.hidePic between loads. The third
 * queues reload requests and runs the feed's loop on the test thread. loadAlbums starts the core
 * loader as an AsyncTask, polls until its listener reports the end, and returns the albums. Other
 * tests reuse loadAlbums, names and itemPaths.
 */
package app.media.loader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.activity.base.MyApplication;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.AppConfig;

/**
 * The grid feed: the album loader MainActivity starts (the core MediaLoader, an AsyncTask)
 * builds one album per folder from the media provider, then the Trash and Private albums, and
 * tells its listener; the feed (app.media.loader.MediaLoader) pins the DCIM albums first.
 */
public class GridFeedTest extends MediaDataTest {

    @Test
    public void loaderBuildsFolderTrashAndPrivateAlbumsAndTheFeedPinsDcimAlbums() {
        File beach = picture("Pictures/Trip/beach.jpg", minutesAgo(9));
        // sea.jpg is newer than beach.jpg, so Trip lists sea first.
        File sea = picture("Pictures/Trip/sea.jpg", minutesAgo(1));
        // The DCIM pictures are 2 to 5 minutes old, with Camera oldest. Yet the ordered list
        // starts with Camera and puts Trip, holding the newest picture, after all the DCIM albums.
        // That order therefore comes from the pinning, not from age.
        picture("DCIM/Screenshots/shot.jpg", minutesAgo(2));
        picture("DCIM/Collage/grid.jpg", minutesAgo(3));
        picture("DCIM/Favorite/best.jpg", minutesAgo(4));
        picture("DCIM/Camera/one.jpg", minutesAgo(5));
        // A length of 3 gives this video a length, so it gets a Video album, unlike the length-0
        // clip in the next test.
        TestMedia.video("DCIM/Video/clip.mp4", 3);

        List<MediaSet> albums = loadAlbums();

        MediaSet trip = albums.get(names(albums).indexOf("Trip"));
        assertEquals(Arrays.asList(sea.getPath(), beach.getPath()), itemPaths(trip));
        // Trash and Private are always the last two entries of the loaded list.
        MediaSet trash = albums.get(albums.size() - 2);
        MediaSet privacy = albums.get(albums.size() - 1);
        assertEquals(-100L, trash.bucketId);
        assertEquals(app.getString(R.string.trash), trash.name);
        assertEquals(-200L, privacy.bucketId);
        assertEquals(app.getString(R.string.privacy), privacy.name);

        // Only orderSets is called on this feed, so it gets no listener.
        MediaLoader feed = new MediaLoader(app, new HashUtils(app), null);
        // A copy is passed so albums keeps its load order whether or not orderSets sorts in place.
        List<String> ordered = names(feed.orderSets(new ArrayList<>(albums)));
        // The pinning leaves Trash and Private at the end.
        assertEquals(Arrays.asList("Camera", "Favorite", "Collage", "Video", "Screenshots", "Trip",
                trash.name, privacy.name), ordered);
    }

    /** The setting "hide pictures" leaves out pictures under 50 KB, and videos need a length. */
    @Test
    public void loaderSkipsSmallPicturesWhenTheSettingSaysSoAndVideosWithoutLength() {
        picture("Pictures/Trip/beach.jpg", minutesAgo(1));
        TestMedia.video("Movies/Fun/clip.mp4", 3);
        // With a length of 0 this clip is dropped, so no Empty album appears in either list.
        TestMedia.video("Movies/Empty/none.mp4", 0);

        String trash = app.getString(R.string.trash), privacy = app.getString(R.string.privacy);
        assertEquals(Arrays.asList("Fun", "Trip", trash, privacy), names(loadAlbums()));

        // With the setting on, Trip vanishes because its one picture is under the limit. The video
        // album Fun stays.
        AppConfig.hidePic = true;
        assertEquals(Arrays.asList("Fun", trash, privacy), names(loadAlbums()));
    }

    /** Requests that wait together make one reload, forced if one was, or the grid stays busy. */
    @Test
    public void aPlainReloadRequestKeepsAForcedOneThatIsStillWaiting() {
        // Holds the force flag of each onReload call in call order.
        final List<Boolean> reloads = new ArrayList<>();
        MediaLoader feed = new MediaLoader(app, new HashUtils(app), new MediaLoader.LoaderListener() {
            @Override
            public void onReload(MediaLoader loader, boolean force) {
                reloads.add(force);
                // ends the worker's loop after this pass
                Thread.currentThread().interrupt();
            }

            @Override
            public void onChanged(MediaLoader loader) {
            }
        });
        // Both requests wait before the loop runs. The single recorded reload is forced, so the
        // plain request did not downgrade the forced one.
        feed.requestReload(true);
        feed.requestReload(false);
        // run executes the worker loop on the test thread, and the interrupt in onReload stops it
        // after the first pass.
        feed.run();
        assertEquals(Arrays.asList(true), reloads);
    }

    /** Runs the album loader as MainActivity does and waits for its listener. */
    static List<MediaSet> loadAlbums() {
        // Listener callbacks are recorded in order, so the assertion below also proves each fired
        // exactly once, with started before finished.
        final List<String> calls = new ArrayList<>();
        app.gallery.core.data.media.loader.MediaLoader loader =
                new app.gallery.core.data.media.loader.MediaLoader(MyApplication.instance);
        loader.setListener(new app.gallery.core.data.media.loader.MediaLoader.LoadListener() {
            @Override
            public void onLoadStarted() {
                calls.add("started");
            }

            @Override
            public void onLoadFinished() {
                calls.add("finished");
            }
        });
        // execute runs the loader asynchronously, so the albums are read only after waitUntil sees
        // finished.
        loader.execute();
        waitUntil("the album loader", () -> calls.contains("finished"));
        assertEquals(Arrays.asList("started", "finished"), calls);
        return loader.getAlbums();
    }

    /**
     * Names come back in list order, so indexOf on the result gives the position of the first set
     * with that name.
     */
    static List<String> names(List<MediaSet> sets) {
        List<String> names = new ArrayList<>();
        for (MediaSet set : sets) {
            names.add(set.name);
        }
        return names;
    }

    static List<String> itemPaths(MediaSet set) {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : set.getItems()) {
            paths.add(item.getFilePath());
        }
        return paths;
    }
}
