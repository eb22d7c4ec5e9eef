/*
 * Tests CropActivity both when MainActivity in pick mode sends a request to it and when it is
 * called directly with the camera crop action. The setup writes one blue picture in
 * "Pictures/Trip" and marks the app started. crop() builds the crop screen from the request,
 * idles, presses save and requires RESULT_OK and a finishing screen, so each test only checks
 * where the result went. Native graphics mode gives the bitmaps real pixels, which the corner and
 * centre checks need.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.media.loader.MediaDbManager;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.MediaItem;

/** A picker asks for a cropped picture; the crop comes back as data or to the output Uri. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

    /**
     * The blue picture. The output-Uri test uses it directly; the pick test reaches it through the
     * media database.
     */
    private File picture;

    @Before
    public void aPicture() {
        Screens.freshProcess();
        picture = Screens.picture("Pictures/Trip/beach.jpg", Color.BLUE, System.currentTimeMillis());
        Screens.appStarted();
    }

    private static CropActivity crop(Intent request) {
        CropActivity screen = Robolectric.buildActivity(CropActivity.class, request).setup().get();
        // The main looper is idled before save is pressed, so work posted during setup has run
        // first.
        Screens.idleMain();
        screen.findViewById(R.id.crop_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        return screen;
    }

    /** The next test class starts on the app's singletons of its own application. */
    @After
    public void forgetTheApp() {
        Screens.freshProcess();
    }

    @Test
    public void theMainScreenInPickModeCropsAndHandsTheResultBack() {
        // The media database is read only after a sync. Its first item is the only picture
        // written.
        Screens.sync();
        MediaItem item = MediaDbManager.getInstance().getAllItems().get(0);
        // A pick with crop "circle", return-data and a 16×16 output. openMedia turns this into a
        // CropActivity request for a result, with circleCrop given as the string "true".
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*")
                .putExtra("crop", "circle").putExtra("return-data", true)
                .putExtra("outputX", 16).putExtra("outputY", 16);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, pick).setup().get();
        main.openMedia(item);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("true", request.getStringExtra("circleCrop"));

        // With return-data set, the cropped bitmap comes back as the "data" extra at 16×16. The
        // circle leaves corner (0,0) transparent, while the centre (8,8) keeps the picture's blue.
        CropActivity screen = crop(request);
        Bitmap data = shadowOf(screen).getResultIntent().getParcelableExtra("data");
        assertEquals(16, data.getWidth());
        assertEquals(16, data.getHeight());
        assertEquals("a circle leaves the corners clear", 0, Color.alpha(data.getPixel(0, 0)));
        int middle = data.getPixel(8, 8);
        assertTrue("the picture's blue inside", Color.blue(middle) > 200 && Color.red(middle) < 60);

        // The crop result is fed back to MainActivity, which must pass it on: it returns RESULT_OK
        // with the data extra and finishes.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertTrue(shadowOf(main).getResultIntent().hasExtra("data"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theCropGoesToTheOutputUri() {
        File out = new File(Environment.getExternalStorageDirectory(), "Download/cropped.jpg");
        out.getParentFile().mkdirs();
        // The camera crop action with an explicit class, the picture's file Uri as data, a 1:1
        // aspect and an output file Uri. With an output set, the result Intent carries that Uri as
        // its data.
        Intent request = new Intent("com.android.camera.action.CROP").setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), CropActivity.class)
                .setData(Uri.fromFile(picture)).putExtra("crop", "true")
                .putExtra("aspectX", 1).putExtra("aspectY", 1)
                .putExtra("output", Uri.fromFile(out));
        CropActivity screen = crop(request);
        assertEquals(Uri.fromFile(out), shadowOf(screen).getResultIntent().getData());
        // inJustDecodeBounds reads only the JPEG's size. Equal sides show that the 1:1 aspect was
        // kept.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getAbsolutePath(), bounds);
        assertTrue(bounds.outWidth > 0);
        assertEquals("square", bounds.outWidth, bounds.outHeight);
    }
}
