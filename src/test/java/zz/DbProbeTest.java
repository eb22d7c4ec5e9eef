package zz;
import android.graphics.Color;
import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import app.gallery.browser.GalleryDriver;
import app.media.loader.MediaDbManager;
import app.media.loader.MediaScanner;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.entity.MediaItem;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DbProbeTest {
  void run(String tag) throws Exception {
    TestMedia.picture("Pictures/Trips/blue.jpg", Color.BLUE);
    GalleryDriver d = GalleryDriver.start();
    for (int i = 0; i < 100; i++) d.frame();
    for (MediaItem it : MediaDbManager.getInstance().getAllItems()) System.out.println("PROBE " + tag + " row " + it.filePath);
    MediaScanner.getInstance().startLoad();
    for (int i = 0; i < 100; i++) { d.frame(); Thread.sleep(10);} 
    for (MediaItem it : MediaDbManager.getInstance().getAllItems()) System.out.println("PROBE " + tag + " row2 " + it.filePath);
    for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
      StringBuilder b = new StringBuilder();
      for (StackTraceElement el : e.getValue()) b.append("\n      ").append(el);
      if (b.toString().contains("app.") || b.toString().contains("photo.") || e.getKey().getName().startsWith("pool")) System.out.println("PROBE " + tag + " thread " + e.getKey().getName() + " " + e.getKey().getState() + b);
    }
    d.finish();
  }
  @Test public void a() throws Exception { run("a"); }
  @Test public void b() throws Exception { run("b"); }
}
