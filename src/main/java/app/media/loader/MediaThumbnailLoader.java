/*
 * Supplies the slideshow with a random photo from the cache service's image list. It reads the
 * image bounds first and picks a sample size so the decode lands near twice the display size. It
 * then decodes again from a fresh stream and rotates by the stored orientation.
 */
package app.media.loader;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.cooliris.cache.CacheService;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Random;

import photo.view.hd.gallery.tool.BitmapUtils;
import photo.view.hd.gallery.view.SlideShowView;

public class MediaThumbnailLoader implements SlideShowView.BitmapSource {

    private final Random random = new Random();

    /**
     * Uses the smaller of the area-ratio estimate and the per-side bound. Example: a 4000x3000
     * image for 2000x1000 gives ceil(sqrt(12e6/2e6)) = 3 and min(4, 3) = 3, so 3. An image smaller
     * than the shorter target side yields 0.
     */
    public static int calculateInSampleSize(BitmapFactory.Options a_options, int a_width, int a_height) {
        double width = a_options.outWidth;
        double height = a_options.outHeight;
        int min = Math.min(a_height, a_width);
        int sampleSize;
        double area = a_width * a_height;
        sampleSize = (int) (Math.ceil(Math.sqrt(width * height / area)));
        double minSampleSize = Math.floor(width / (double) (min));
        minSampleSize = Math.min(minSampleSize, Math.floor(height / (double) (min)));
        return Math.min(sampleSize, (int) minSampleSize);
    }

    public static int getSampleSize(BitmapFactory.Options a_options, int a_width, int a_height, int a_angel) {
        int sampleSize = 0;
        // For 90 or 270 degrees the target dimensions are swapped to match the rotated image.
        if (a_angel % 180 == 0) {
            sampleSize = calculateInSampleSize(a_options, a_width, a_height);
        } else {
            sampleSize = calculateInSampleSize(a_options, a_height, a_width);
        }
        // Up to 8, rounds up to a power of two (0 or 1 gives 1, 3 gives 4, 5 gives 8); above 8,
        // rounds up to a multiple of 8 (9 gives 16, 17 gives 24).
        if (sampleSize <= 8) {
            int a_realSampleSize = 1;
            while (a_realSampleSize < sampleSize) {
                a_realSampleSize <<= 1;
            }
            sampleSize = a_realSampleSize;
        } else {
            sampleSize = sampleSize + 7;
            sampleSize = 8 * (sampleSize / 8);
        }
        return sampleSize;
    }

    @Override
    public Bitmap loadBitmap(Context context, int a_targetSize) {
        CacheService.ImageList a_info = CacheService.getImageList(context);
        long[] a_ids = a_info.ids;
        if (a_ids == null) {
            return null;
        }
        long a_id;
        int a_orientation;
        // The random pick and the orientation read happen under one class-wide lock, so concurrent
        // callers get a matching id and orientation.
        synchronized (MediaThumbnailLoader.class) {
            // 随机出一个数即在相册选一个照片作为cover
            int a_pos = random.nextInt(a_ids.length);
            a_id = a_ids[a_pos];
            a_orientation = a_info.orientation[a_pos];
        }
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a_id);
        BufferedInputStream bufferedInputStream = null;
        Bitmap a_bitmap = null;
        try {
            bufferedInputStream = new BufferedInputStream(context.getContentResolver().openInputStream(uri), 10240);
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inScaled = false;
            option.inPreferredConfig = Bitmap.Config.ARGB_8888;
            option.inDither = false;
            option.inJustDecodeBounds = true;
            // With inJustDecodeBounds this only fills outWidth and outHeight; the stream is then
            // reopened because this pass has consumed it.
            a_bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, option);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int a_size = getSampleSize(option, metrics.widthPixels * 2, metrics.heightPixels * 2, a_orientation);
            option.inSampleSize = a_size;
            option.inJustDecodeBounds = false;
            bufferedInputStream.close();
            bufferedInputStream = new BufferedInputStream(context.getContentResolver().openInputStream(uri), 10240);
            a_bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, option);
            if (a_bitmap != null) {
                a_bitmap = BitmapUtils.rotate(a_bitmap, a_orientation);
            }

            return a_bitmap;
        } catch (OutOfMemoryError e) {
            // 解码失败时返回已得到的结果
        } catch (IOException e) {
        } catch (Exception e) {
        }
        finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // After a failure this returns the last value assigned; if rotate runs out of memory, that
        // is the unrotated decode.
        return a_bitmap;
    }
}
