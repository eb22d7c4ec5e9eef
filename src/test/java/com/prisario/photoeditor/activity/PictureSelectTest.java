/*
 * Drives the collage photo picker end to end under Robolectric, over pictures each test writes
 * before the picker opens. The first test follows one selection through the all-photos tab, the
 * full-screen preview, an album's grid, the nine-photo limit and removal from the tray. It then
 * checks the hand-off of the chosen photos to the collage activity. The other two tests tap rows
 * left over from before a list is read again, and check that nothing is added or opened.
 */
package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.CollageTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.brush.AlbumListFragment;
import app.brush.PhotoListFragment;
import app.photoeditor.R;
import app.photoeditor.util.MediaStoreHelper;
import app.picker.PickerPagerAdapter;
import app.picker.SelectedPhotoAdapter;
import com.prisario.photoeditor.entity.Photo;
import photo.view.hd.gallery.TestMedia;

/** The photo picker: choose photos for a collage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureSelectTest {

    @Before
    public void setUp() {
        useAppStorage();
    }

    @Test
    public void choosePhotosFromBothTabsPreviewRemoveAndGoOnToTheCollage() throws Exception {
        // newest first in the list: photo_0 .. photo_9, the wide one, the holiday one
        long now = System.currentTimeMillis();
        for (int i = 0; i < 10; i++) {
            // Timestamps set the order: photo_i gets now + (100 - i) seconds, so photo_0 is at
            // +100 s and photo_9 at +91 s, ahead of wide at +50 s and holiday at +40 s; rows 0 to
            // 9 hold photo_0..photo_9, row 10 wide and row 11 holiday.
            picture("DCIM/Camera/photo_" + i + ".jpg", 40, 30, Color.rgb(20 * i, 100, 200)).setLastModified(now + (100 - i) * 1000L);
        }
        // At 100 by 20 the wide picture is 5:1, beyond the 4:1 end of the accepted range; the
        // camera photos are 4:3 and the holiday one 3:4, all inside it.
        File wide = picture("DCIM/Camera/wide.jpg", 100, 20, Color.GREEN);
        wide.setLastModified(now + 50000L);
        File holiday = picture("Pictures/Holiday/beach.jpg", 30, 40, Color.YELLOW);
        holiday.setLastModified(now + 40000L);
        PictureSelectActivity picker = openPicker();
        ViewPager pager = picker.findViewById(R.id.main_pager);
        TextView selected = picker.findViewById(R.id.selected_text);
        RecyclerView tray = picker.findViewById(R.id.thumb_list);

        // all photos, newest first; a tap adds one to the tray
        RecyclerView all = (RecyclerView) pager.getChildAt(0);
        // Ten camera photos plus wide and holiday make twelve rows; they fill in after loading, so
        // the count is awaited rather than read at once.
        waitFor(() -> all.getAdapter().getItemCount() >= 12);
        item(all, 0).performClick();
        assertEquals(1, tray.getAdapter().getItemCount());
        assertEquals("1 selected", selected.getText().toString());

        // a photo outside 1:4 .. 4:1 is refused
        item(all, 10).performClick();
        // Row 10 is the wide picture; the refusal shows only as a toast, and the tray keeps its
        // one photo.
        assertEquals(picker.getString(R.string.join_collage_pic_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(1, tray.getAdapter().getItemCount());

        // the preview shows one photo full screen; its action adds it
        item(all, 3).findViewById(R.id.preview_button).performClick();
        ViewPager preview = picker.findViewById(R.id.photo_pager);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The preview opens at the tapped row's index, so photo_3 is page 3.
        assertEquals(3, preview.getCurrentItem());
        picker.findViewById(R.id.image_action).performClick();
        assertEquals(2, tray.getAdapter().getItemCount());
        // Back closes the preview before it would leave the picker.
        picker.onBackPressed();
        assertEquals(View.GONE, preview.getVisibility());

        // albums tab: the album's photos open over the tabs; a tap adds one
        pager.setCurrentItem(1);
        settle();
        RecyclerView albums = (RecyclerView) pager.getChildAt(1);
        waitFor(() -> albums.getAdapter().getItemCount() >= 2);
        // The test does not fix the album order, so the Holiday row is found by scanning the album
        // names.
        int holidayRow = 0;
        while (!"Holiday".equals(((TextView) item(albums, holidayRow).findViewById(R.id.tv_album_name)).getText().toString())) {
            holidayRow++;
        }
        item(albums, holidayRow).performClick();
        RecyclerView grid = picker.findViewById(R.id.photo_grid);
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 1);
        item(grid, 0).performClick();
        assertEquals(3, tray.getAdapter().getItemCount());
        // The tray keeps the order of adding: photo_0, photo_3, then the holiday photo at index 2.
        assertEquals(holiday.getAbsolutePath(), ((SelectedPhotoAdapter) tray.getAdapter()).getPhotos().get(2).getPath());
        picker.onBackPressed();
        // Back here hides the album grid and returns to the tabs.
        assertFalse(grid.isShown());

        // up to nine; a tenth is refused
        for (int i = 4; ((SelectedPhotoAdapter) tray.getAdapter()).getPhotos().size() < 9; i++) {
            item(all, i).performClick();
        }
        // The holiday photo is already in the tray, but the toast checked is the limit message
        // formatted with 9.
        picker.addPhoto(holiday.getAbsolutePath());
        assertEquals(9, tray.getAdapter().getItemCount());
        assertEquals(picker.getString(R.string.max_use_pic_message, 9), ShadowToast.getTextOfLatestToast());

        // remove from the tray
        item(tray, 0).findViewById(R.id.delete_button).performClick();
        assertEquals(8, tray.getAdapter().getItemCount());

        // done opens the collage with the chosen photos
        picker.findViewById(R.id.done_text).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(GridCollageActivity.class.getName(), next.getComponent().getClassName());
        // The chosen photos travel as a parcelable list under PHOTO_DATUM, and the first one's
        // path must still name a real file.
        ArrayList<Photo> photos = next.getParcelableArrayListExtra("PHOTO_DATUM");
        assertEquals(8, photos.size());
        assertTrue(new File(photos.get(0).getPath()).isFile());
    }

    @Test
    public void aTapOnAPhotoJustAsTheListIsReadAgainIsLeftAlone() throws Exception {
        picture("DCIM/Camera/reread.jpg", 40, 30, Color.CYAN);
        PictureSelectActivity picker = openPicker();
        ViewPager pager = picker.findViewById(R.id.main_pager);
        RecyclerView all = (RecyclerView) pager.getChildAt(0);
        RecyclerView tray = picker.findViewById(R.id.thumb_list);
        View first = item(all, 0);

        // the list is read again, as on a change in the media store; the taps come before its next layout
        PhotoListFragment list = (PhotoListFragment) ((PickerPagerAdapter) pager.getAdapter()).getItem(0);
        list.setPhotos(MediaStoreHelper.queryAllPhotos(picker.getContentResolver()));
        first.performClick();
        first.findViewById(R.id.preview_button).performClick();
        // Neither the click nor the preview button on the stale row acts: the tray stays empty and
        // the preview stays hidden.
        assertEquals(0, tray.getAdapter().getItemCount());
        assertEquals(View.GONE, picker.findViewById(R.id.photo_pager).getVisibility());

        // A row fetched anew works as usual, so only the stale view was ignored.
        item(all, 0).performClick();
        assertEquals(1, tray.getAdapter().getItemCount());
    }

    @Test
    public void aTapOnAnAlbumJustAsTheAlbumsAreReadAgainIsLeftAlone() throws Exception {
        picture("Pictures/Reread/album.jpg", 40, 30, Color.MAGENTA);
        PictureSelectActivity picker = openPicker();
        ViewPager pager = picker.findViewById(R.id.main_pager);
        pager.setCurrentItem(1);
        settle();
        RecyclerView albums = (RecyclerView) pager.getChildAt(1);
        RecyclerView.ViewHolder first = albums.getChildViewHolder(item(albums, 0));

        // the albums are read again; the tap comes once they are in, before the list's next layout
        ((AlbumListFragment) ((PickerPagerAdapter) pager.getAdapter()).getItem(1)).loadAlbums();
        // Runs main-looper tasks one at a time until the old holder loses its adapter position;
        // when the looper is idle it sleeps 10 ms so the load can post, giving up after 1000
        // rounds, about 10 s of idle time.
        for (int i = 0; i < 1000 && first.getAdapterPosition() != RecyclerView.NO_POSITION; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        first.itemView.performClick();
        // The stale album row opens no photo grid.
        assertFalse(picker.findViewById(R.id.photo_grid).isShown());
    }

    /** The picker as the collage's start opens it, over the media the test has written. */
    private static PictureSelectActivity openPicker() throws Exception {
        TestMedia.installProvider();
        appStarted();
        // setup() takes the activity through create, start and resume, so its views and lists
        // exist when it is returned.
        return Robolectric.buildActivity(PictureSelectActivity.class, new Intent().putExtra("MODULE_ID", 1)).setup().get();
    }
}
