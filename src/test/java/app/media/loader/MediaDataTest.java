package app.media.loader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import d.b.a.a.b.concurrent.ExecutorProvider;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.activity.base.MyApplication;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.GalleryFolders;

/**
 * Ground of the media data layer's tests: the app (MyApplication) with the media-provider
 * stand-in installed, an empty media database, and external storage emptied before each test.
 *
 * The app keeps paths of external storage in static fields (the camera, screenshot and collage
 * bucket ids, StoragePaths, GalleryFolders), computed once per process as on a device, while
 * Robolectric gives each test a new external storage folder. So these tests keep external storage
 * at one folder, and run in a Robolectric sandbox of their own (its class loader is told to
 * instrument the stand-in's package, which no other test asks), where those statics are computed
 * from that folder. Their Geocoder (a network service on a device) answers from the places a test
 * sets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MediaDataTest.App.class, shadows = MediaDataTest.Places.class,
        instrumentedPackages = "media.provider")
public abstract class MediaDataTest {

    static final File STORAGE = new File("target/media-test-storage").getAbsoluteFile();

    /** The app as a device starts it, on a mounted external storage that holds nothing yet. */
    public static class App extends MyApplication {
        @Override
        public void onCreate() {
            delete(STORAGE);
            STORAGE.mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            super.onCreate();
        }
    }

    /** The device's geocoder: the place names a test set for rounded coordinates, else nothing. */
    @Implements(Geocoder.class)
    public static class Places {
        static final Map<String, String> NAMES = new HashMap<>();

        public static void put(double latitude, double longitude, String locality) {
            NAMES.put(key(latitude, longitude), locality);
        }

        private static String key(double latitude, double longitude) {
            return String.format(Locale.US, "%.2f,%.2f", latitude, longitude);
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            String locality = NAMES.get(key(latitude, longitude));
            if (locality == null) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.US);
            address.setLocality(locality);
            address.setCountryName("Testland");
            address.setAddressLine(0, "1 Main Street, " + locality + ", Testland");
            List<Address> list = new ArrayList<>();
            list.add(address);
            return list;
        }
    }

    protected MyApplication app;

    @Before
    public void emptyMediaAndDatabase() {
        app = MyApplication.instance;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Places.NAMES.clear();
        // the placeholder picture the app puts in its cache folder is not the test's media
        new File(GalleryFolders.defaultImagePath).delete();
        SQLiteDatabase database = MediaDbManager.getInstance().openDatabase();
        try {
            database.delete("image", null, null);
            database.delete("album", null, null);
        } finally {
            MediaDbManager.getInstance().closeDatabase();
        }
        TestMedia.installProvider();
    }

    /** Runs the app's sync and waits until its serial worker is done. */
    protected static void sync() {
        MediaScanner.getInstance().startLoad();
        drainSerialExecutor();
    }

    protected static void drainSerialExecutor() {
        final CountDownLatch done = new CountDownLatch(1);
        ExecutorProvider.getSerialExecutor().execute(done::countDown);
        try {
            assertTrue("the media sync did not finish", done.await(30, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, within a bound. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A picture at external storage / relativePath, taken (last modified) at the given time. */
    protected static File picture(String relativePath, long taken) {
        File file = TestMedia.picture(relativePath);
        assertTrue(file.setLastModified(taken));
        return file;
    }

    /** A picture with a place in its EXIF GPS tags. */
    public static File picture(String relativePath, long taken, double latitude, double longitude) {
        File file = TestMedia.picture(relativePath);
        try {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, degrees(latitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, degrees(longitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
            exif.saveAttributes();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        assertTrue(file.setLastModified(taken));
        return file;
    }

    /** EXIF degrees, minutes and seconds as rationals: "33/1,51/1,24480/1000". */
    private static String degrees(double value) {
        value = Math.abs(value);
        int degrees = (int) value;
        int minutes = (int) ((value - degrees) * 60);
        long seconds = Math.round(((value - degrees) * 60 - minutes) * 60 * 1000);
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }

    /** Now, to the second, less the given minutes. */
    protected static long minutesAgo(int minutes) {
        return System.currentTimeMillis() / 1000 * 1000 - minutes * 60_000L;
    }

    protected static List<String> paths(List<MediaItem> items) {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : items) {
            paths.add(item.getFilePath());
        }
        return paths;
    }

    protected static List<String> paths(File... files) {
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
