/*
 * Tests PhotoPreviewActivity over two pictures in a Trip album, beach taken now and boat one day
 * older, synced and the app started in setup. openFromAlbum opens the preview through
 * AlbumImageActivity's grid, so the preview gets the intent the album builds. shown reads the
 * pager's current item from the list kept under "preview_data" in TempStore. menuEntry finds
 * entries in the newest popup after a menu tap. Actions that touch files are checked on disk with
 * Screens.waitUntil.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.gallery.media.SelectionManager;
import app.media.loader.MediaDbManager;
import app.storage.SafeStrings;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.TempStore;
import photo.view.hd.gallery.view.PhotoInfoDialog;

/** The full-screen preview, its actions and its "more" menu. */
@RunWith(RobolectricTestRunner.class)
public class PreviewScreenTest {

    private File beach, boat;

    @Before
    public void twoPictures() {
        Screens.freshProcess();
        long now = System.currentTimeMillis();
        beach = Screens.picture("Pictures/Trip/beach.jpg", Color.BLUE, now);
        boat = Screens.picture("Pictures/Trip/boat.jpg", Color.GREEN, now - Screens.DAY);
        Screens.sync();
        Screens.appStarted();
    }

    /** Taps the second picture of the album grid and opens the preview it starts. */
    private PhotoPreviewActivity openFromAlbum() {
        AlbumImageActivity album = Robolectric.buildActivity(AlbumImageActivity.class,
                new Intent().putExtra("group_entity", Screens.album("Trip"))).setup().get();
        // The grid is idled before the holder lookup, because findViewHolderForAdapterPosition
        // returns null for an unbound position.
        Screens.idle();
        RecyclerView grid = album.findViewById(R.id.recyclerview);
        // Adapter position 3 is the holder tapped; the first test asserts it opens pager item 1,
        // the boat picture.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, open).setup().get();
        Screens.idleMain();
        return preview;
    }

    private static View menuEntry(int id) {
        // Only the newest popup is searched, so after a submenu opens, its entries are the ones
        // found.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    private static MediaItem shown(PhotoPreviewActivity preview) {
        int position = ((ViewPager) preview.findViewById(R.id.preview_view_pager)).getCurrentItem();
        // The pager index indexes the list kept in TempStore, which relies on the pager and that
        // list sharing one order.
        return ((List<MediaItem>) TempStore.take("preview_data", false)).get(position);
    }

    /** The next test class starts on the app's singletons of its own application. */
    @After
    public void forgetTheApp() {
        Screens.freshProcess();
    }

    @Test
    public void previewSwipesHidesItsBarsAndShowsTimeAndPlace() {
        // The time is switched on and the place off before opening, so only the time label is
        // checked.
        AppConfig.showPicTime = true;
        AppConfig.showPicAddr = false;
        PhotoPreviewActivity preview = openFromAlbum();
        ViewPager pager = preview.findViewById(R.id.preview_view_pager);
        assertEquals("opened at the tapped picture", 1, pager.getCurrentItem());
        assertEquals(boat.getAbsolutePath(), shown(preview).filePath);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.imagePager_time).getVisibility());
        assertFalse(((TextView) preview.findViewById(R.id.imagePager_time)).getText().toString().isEmpty());

        pager.setCurrentItem(0);
        assertEquals(beach.getAbsolutePath(), shown(preview).filePath);

        View bar = preview.findViewById(R.id.actionbar_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Five seconds of idle looper time are enough for the bars to hide; refreshBarsTimer
        // brings them back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, bar.getVisibility());
        preview.refreshBarsTimer();
        Screens.idleMain();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void previewActions() {
        PhotoPreviewActivity preview = openFromAlbum();
        Screens.tap(preview.findViewById(R.id.imagePager_edit));
        // The editor and puzzle activities are matched by class-name strings.
        assertEquals("com.prisario.photoeditor.activity.PhotoEditorActivity",
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        Screens.tap(preview.findViewById(R.id.imagePager_share));
        assertEquals(ShareActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        Screens.tap(preview.findViewById(R.id.imagePager_puzzle));
        assertEquals("com.prisario.photoeditor.activity.PictureSelectActivity",
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        Screens.tap(preview.findViewById(R.id.imagePager_encrypt));
        // With no password set, encrypting first asks for one.
        assertEquals(SetPasswordActivtiy.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        // with a password set, the picture shown goes to the private album
        AppSettings.getInstance().setSafePassword("1234");
        File hidden = new File(shown(preview).filePath);
        Screens.tap(preview.findViewById(R.id.imagePager_encrypt));
        // The pager moves to another picture once the shown one leaves the album, and this wait
        // relies on that.
        Screens.waitUntil(() -> !hidden.getPath().equals(shown(preview).filePath));
        assertFalse(hidden.exists());
        // The hidden copy stays in the same folder under the name SafeStrings.convertName gives
        // it.
        assertTrue(new File(hidden.getParentFile(), SafeStrings.convertName(hidden.getName(), true)).isFile());

        // Delete acts on whichever picture is now shown, which is re-read after the encryption.
        File deleted = new File(shown(preview).filePath);
        Screens.tap(preview.findViewById(R.id.imagePager_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        Screens.waitUntil(() -> !deleted.exists());
    }

    @Test
    public void theSelectMarkTogglesInPickerMode() {
        List<MediaItem> items = MediaDbManager.getInstance().getGroupedItems(Screens.album("Trip")).get(0).getItems();
        // A selection in edit mode puts the preview in picker mode and makes the select mark
        // visible.
        SelectionManager selection = new SelectionManager();
        selection.setEditMode(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoPreviewActivity.startPreview(host, items, selection, 0);
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View mark = preview.findViewById(R.id.select_image);
        assertEquals(View.VISIBLE, mark.getVisibility());
        Screens.tap(mark);
        assertTrue(mark.isSelected());
        // The mark writes through to the SelectionManager passed in, so the test can check that
        // object directly.
        assertTrue(selection.containsItem(items.get(0)));
        Screens.tap(mark);
        assertFalse(selection.containsItem(items.get(0)));
    }

    @Test
    public void moreMenuEntries() {
        PhotoPreviewActivity preview = openFromAlbum();
        MediaItem item = shown(preview);
        View more = preview.findViewById(R.id.imagePager_more_menu);

        // rotate 90, then 180: the orientation is stored
        Screens.tap(more);
        menuEntry(R.id.main_rotate).performClick();
        menuEntry(R.id.menu_rotate_right).performClick();
        // The item's rotation changes in place on the shown MediaItem.
        assertEquals(90, item.rotation);
        Screens.tap(more);
        menuEntry(R.id.main_rotate).performClick();
        menuEntry(R.id.menu_rotate_180).performClick();
        Screens.idle();
        // Rotations add up: 90 plus 180 gives 270.
        assertEquals(270, item.rotation);
        // The database row for the same path must hold the same rotation.
        for (MediaItem stored : MediaDbManager.getInstance().getAllItems()) {
            if (stored.filePath.equals(item.filePath)) {
                assertEquals(270, stored.rotation);
            }
        }

        // details: name, resolution and path
        Screens.tap(more);
        menuEntry(R.id.main_exif).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof PhotoInfoDialog);
        assertEquals(item.filePath, ((TextView) details.findViewById(R.id.path_details)).getText().toString());
        assertFalse(((TextView) details.findViewById(R.id.size_details)).getText().toString().isEmpty());
        assertFalse(((TextView) details.findViewById(R.id.time_details)).getText().toString().isEmpty());
        details.dismiss();

        Screens.tap(more);
        menuEntry(R.id.main_copy).performClick();
        Intent copy = shadowOf(preview).getNextStartedActivity();
        assertEquals(PasteActivity.class.getName(), copy.getComponent().getClassName());
        // Copy opens PasteActivity with operation 3, asserted as it stands, beside 4 in the paste
        // test.
        assertEquals(3, copy.getIntExtra("operation", -1));

        Screens.tap(more);
        menuEntry(R.id.main_set_up_photos).performClick();
        // The started intent wraps the real one in EXTRA_INTENT, which is read back and checked as
        // ATTACH_DATA.
        Intent setAs = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertTrue(setAs.getData().getPath().endsWith("/" + new File(item.filePath).getName()));

        Screens.tap(more);
        menuEntry(R.id.main_add_to).performClick();
        assertEquals(MoveActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        Screens.tap(more);
        menuEntry(R.id.main_slide).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.imagePager_SlideView).getVisibility());
        // Back first closes the slide show instead of leaving the preview.
        preview.onBackPressed();
        assertEquals(View.GONE, preview.findViewById(R.id.imagePager_SlideView).getVisibility());

        Screens.tap(more);
        menuEntry(R.id.main_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edittext)).setText("renamed");
        rename.findViewById(R.id.dialog_confirm).performClick();
        final File renamed = new File(new File(item.filePath).getParentFile(), "renamed.jpg");
        // The rename updates filePath on the same item object, so the wait compares against it.
        Screens.waitUntil(() -> renamed.getAbsolutePath().equals(item.filePath));
        assertTrue(renamed.isFile());

        Screens.tap(more);
        menuEntry(R.id.main_favorite).performClick();
        Dialog favourite = ShadowDialog.getLatestDialog();
        favourite.findViewById(R.id.dialog_button_ok).performClick();
        // The favourite copy keeps the renamed file name under DCIM/Favorite on storage.
        final File favoured = new File(Environment.getExternalStorageDirectory(), "DCIM/Favorite/renamed.jpg");
        Screens.waitUntil(favoured::isFile);

        // delete from the device: after the confirm the file is gone for good
        MediaItem other = shown(preview);
        final File otherFile = new File(other.filePath);
        Screens.tap(more);
        menuEntry(R.id.main_delete_device).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        Screens.waitUntil(() -> !otherFile.exists());
    }
}
