/*
 * Builds picture files through TestMedia.square, wraps each one as a MediaItem, and runs
 * SimilarPhotoScanner.scan with a listener that copies its callbacks into local lists, which are
 * checked once scan returns. The static scanStopped flag is shared between the two tests, so each
 * test sets it before scanning, and the stop test puts it back in a finally block. The first test
 * checks progress, grouping and isSimilar in both directions. The second checks that a stopped
 * scan never calls onScanFinished.
 */
package photo.view.hd.gallery.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.entity.ImageGroup;
import photo.view.hd.gallery.entity.MediaItem;

/** The look-alike rule the similar-photo cleaner rests on, on real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarPhotoScannerTest {

    /** A picture of the similar-photo rule, as the media database's item of it. */
    private static MediaItem picture(String name, int x, int y, int shade) {
        // x, y and shade go straight to TestMedia.square. The near copy below differs from the
        // original by 2 in x and 8 in shade, while the different picture differs by 80 in x and 50
        // in y.
        File file = TestMedia.square("DCIM/Similar/" + name, x, y, shade);
        MediaItem item = new MediaItem();
        // Only the path, MIME type and title are set, because the scanner is given these items
        // directly rather than rows from a media query.
        item.filePath = file.getAbsolutePath();
        item.mimeType = "image/jpeg";
        item.title = name;
        return item;
    }

    @Test
    public void nearCopiesAreGroupedAndADifferentPictureIsNot() throws Exception {
        MediaItem original = picture("a.jpg", 10, 10, 0);
        MediaItem nearCopy = picture("a_copy.jpg", 12, 10, 8);
        MediaItem different = picture("b.jpg", 90, 60, 0);
        final List<Integer> counts = new ArrayList<>();
        final List<List<ImageGroup>> result = new ArrayList<>();
        SimilarPhotoScanner.scanStopped = false;
        SimilarPhotoScanner.scan(RuntimeEnvironment.getApplication(), Arrays.asList(original, different, nearCopy),
                new SimilarPhotoScanner.ScanListener() {
                    @Override
                    public void onCountChanged(int processed) {
                        counts.add(processed);
                    }

                    @Override
                    public void onPercentChanged(int percent) {
                    }

                    @Override
                    public void onScanFinished(List<ImageGroup> groups) {
                        result.add(groups);
                    }
                });

        // The listener gets one onCountChanged per item, in order, so three items give 1, 2, 3.
        assertEquals(Arrays.asList(1, 2, 3), counts);
        assertEquals(1, result.size());
        List<ImageGroup> groups = result.get(0);
        assertEquals(1, groups.size());
        // The group follows input order. The different picture sits between the other two in the
        // list passed in, yet only original and nearCopy make up the group.
        assertEquals(Arrays.asList(original, nearCopy), groups.get(0).getItems());
        assertTrue(SimilarPhotoScanner.isSimilar(original, nearCopy));
        assertFalse(SimilarPhotoScanner.isSimilar(original, different));
    }

    @Test
    public void aStoppedScanReportsNothing() throws Exception {
        MediaItem item = picture("c.jpg", 10, 10, 0);
        final List<List<ImageGroup>> result = new ArrayList<>();
        SimilarPhotoScanner.scanStopped = true;
        try {
            SimilarPhotoScanner.scan(RuntimeEnvironment.getApplication(), Arrays.asList(item, item),
                    new SimilarPhotoScanner.ScanListener() {
                        @Override
                        public void onCountChanged(int processed) {
                        }

                        @Override
                        public void onPercentChanged(int percent) {
                        }

                        @Override
                        public void onScanFinished(List<ImageGroup> groups) {
                            result.add(groups);
                        }
                    });
        } finally {
            SimilarPhotoScanner.scanStopped = false;
        }
        assertTrue(result.isEmpty());
    }
}
