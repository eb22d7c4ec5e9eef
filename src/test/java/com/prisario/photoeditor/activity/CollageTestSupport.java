package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.photoeditor.util.MediaStoreHelper;
import com.prisario.photoeditor.entity.Photo;

/** Shared steps of the collage tests: pictures made at run time, the app started, waiting. */
final class CollageTestSupport {

    private CollageTestSupport() {
    }

    /**
     * External storage at the folder the app's helpers read once, when their classes load (the
     * first test of the run): each test otherwise gets a new folder. Files of earlier tests may
     * be there, so the tests name and date their own.
     */
    static void useAppStorage() {
        File root = new File(MediaStoreHelper.externalStorageRoot);
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
    }

    /**
     * A JPEG of one colour, width x height, at external storage / relativePath. One name is one
     * picture in every test: Glide, which decodes the collage's photos, keeps what it decoded by
     * path for the whole run.
     */
    static File picture(String relativePath, int width, int height, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Mounted external storage with room to save. */
    static void storageWithRoom() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(MediaStoreHelper.externalStorageRoot, 100000, 100000, 100000);
    }

    /** An activity of the app on screen, as when the collage is reached from the gallery. */
    static void appStarted() {
        Robolectric.buildActivity(Activity.class).setup();
    }

    static GridCollageActivity openCollage(File... pictures) {
        ArrayList<Photo> photos = new ArrayList<>();
        for (File picture : pictures) {
            photos.add(new Photo(picture.getAbsolutePath()));
        }
        Intent intent = new Intent().putParcelableArrayListExtra("PHOTO_DATUM", photos);
        GridCollageActivity activity = Robolectric.buildActivity(GridCollageActivity.class, intent).setup().get();
        waitFor(() -> activity.getTemplateLoader() != null);
        return activity;
    }

    /** Runs the main looper (and its clock) until the condition holds; other threads get time too. */
    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, () -> "");
    }

    static void waitFor(BooleanSupplier condition, java.util.function.Supplier<String> state) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out " + state.get(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations and posted work run for a while (main-looper time). */
    static void settle() {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item view at a position of a list, once the list shows it. */
    static View item(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }
}
