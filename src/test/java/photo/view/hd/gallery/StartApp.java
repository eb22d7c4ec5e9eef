package photo.view.hd.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import photo.view.hd.gallery.activity.WelcomeActivity;
import photo.view.hd.gallery.activity.base.MyApplication;
import photo.view.hd.gallery.view.GLStandIn;
import photo.view.hd.gallery.view.GalleryGLView;

/**
 * The start: boots the app under Robolectric as Android would (MyApplication.onCreate, then the
 * launcher WelcomeActivity with storage granted and its delays run, then what it starts), prints
 * each activity reached and writes a picture of the last screen to target/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApp.Device.class)
public class StartApp {

    /** The app as a device starts it: external storage is mounted before MyApplication.onCreate. */
    public static class Device extends MyApplication {
        @Override
        public void onCreate() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        TestMedia.picture("DCIM/Camera/red.jpg", Color.RED);
        TestMedia.picture("DCIM/Camera/green.jpg", Color.GREEN);
        TestMedia.picture("Pictures/Trips/blue.jpg", Color.BLUE);
        TestMedia.installProvider();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getSuperclass().getName()
                + ", folders made: " + new java.io.File(Environment.getExternalStorageDirectory(), "DCIM/Video").isDirectory());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity current = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        System.out.println("reached: " + current.getClass().getName());
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("hands over to " + next.getComponent().getClassName() + ", which is not in the build yet");
                break;
            }
            current = Robolectric.buildActivity(cls, next).setup().get();
            System.out.println("reached: " + current.getClass().getName());
        }
        GalleryGLView glView = current.findViewById(R.id.gallery_view);
        if (glView != null) {
            // Robolectric has no GPU: the GL stand-in drives the browser's renderer, so that its
            // albums are laid out; the picture shows the views around it, not GL pixels.
            GLStandIn.drive(glView.getRenderer(), 480, 800, 30);
            System.out.println("GL browser driven: " + glView.getRenderer().getClass().getName());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = current.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen: target/start.png");
    }
}
