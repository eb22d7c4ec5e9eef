/*
 * Opens the settings screen after Screens.appStarted puts an activity on screen. The test flips
 * each switch, picks the trash days and the slide time in their dialogs, and checks both the
 * static AppConfig fields and the stored AppSettings values. A second screen built afterwards must
 * show the stored values, and two of its entries must start further screens. The other test taps
 * the language switch and checks that the controller now holds a recreated screen with English
 * selected.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;

/** Each setting is stored and read back, and the settings' entries open their screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    @Before
    public void freshProcess() {
        Screens.freshProcess();
    }

    /**
     * Returns a TextView's text as a String, for comparison with the formatted resource strings.
     */
    private static String text(SettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The next test class starts on the app's singletons of its own application. */
    @After
    public void forgetTheApp() {
        Screens.freshProcess();
    }

    @Test
    public void everySettingIsStoredAndReadBack() {
        Screens.appStarted();
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // The ids and before[] share one order, so index i pairs each switch with the AppConfig
        // field it reflects; a click must flip the switch's selected state.
        int[] switches = {R.id.hide_pic_switch, R.id.hide_trash_bin_switch, R.id.show_pic_time_switch,
                R.id.show_pic_addr_switch, R.id.auto_slide_switch};
        boolean[] before = {AppConfig.hidePic, AppConfig.hideTrash, AppConfig.showPicTime, AppConfig.showPicAddr, AppConfig.autoSlideshow};
        for (int i = 0; i < switches.length; i++) {
            assertEquals(before[i], screen.findViewById(switches[i]).isSelected());
            screen.findViewById(switches[i]).performClick();
            assertEquals(!before[i], screen.findViewById(switches[i]).isSelected());
        }
        // hidePic is checked in both AppConfig and AppSettings, the other four only in
        // AppSettings.
        assertEquals(!before[0], AppConfig.hidePic);
        assertEquals(!before[0], AppSettings.getInstance().isHidePic());
        assertEquals(!before[1], AppSettings.getInstance().isHideTrash());
        assertEquals(!before[2], AppSettings.getInstance().isShowPicTime());
        assertEquals(!before[3], AppSettings.getInstance().isShowPicAddr());
        assertEquals(!before[4], AppSettings.getInstance().isAutoPlaySlide());
        // After the flip the slideshow row shows only when autoSlideshow is on.
        assertEquals(AppConfig.autoSlideshow ? View.VISIBLE : View.GONE, screen.findViewById(R.id.auto_slide_view).getVisibility());

        // trash days: 60
        screen.findViewById(R.id.trash_time_view).performClick();
        Dialog trash = ShadowDialog.getLatestDialog();
        trash.findViewById(R.id.days_60_layout).performClick();
        trash.findViewById(R.id.dialog_confirm).performClick();
        // Choosing 60 days and confirming puts 60 in AppConfig.thumbnailSize and in the stored
        // trash time, and the row's text uses the formatted string with "60".
        assertEquals(60, AppConfig.thumbnailSize);
        assertEquals(60, AppSettings.getInstance().getTrashTime());
        assertEquals(screen.getString(R.string.setting_trash_times_value, "60"), text(screen, R.id.trash_time_text));

        // slide time: 0 is refused, 7 is kept
        screen.findViewById(R.id.slide_time_view).performClick();
        Dialog slide = ShadowDialog.getLatestDialog();
        EditText seconds = slide.findViewById(R.id.dialog_edittext);
        // With 0 the confirm leaves the dialog showing, so the same field is then reused for 7.
        seconds.setText("0");
        slide.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(slide.isShowing());
        seconds.setText("7");
        slide.findViewById(R.id.dialog_confirm).performClick();
        // The 7 is kept as an int in AppConfig.spanCount and as the string "7" in AppSettings.
        assertEquals(7, AppConfig.spanCount);
        assertEquals("7", AppSettings.getInstance().getSlideTime());

        // a new screen reads them back
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(!before[0], again.findViewById(R.id.hide_pic_switch).isSelected());
        assertEquals(String.format(again.getString(R.string.setting_slide_time_value), "7"), text(again, R.id.play_time_text));

        again.findViewById(R.id.similar_pic_view).performClick();
        // getNextStartedActivity yields the intent the click started; the similar-photo entry must
        // target SimilarPhotoScanActivity.
        assertEquals(SimilarPhotoScanActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        again.findViewById(R.id.privacy_policy).performClick();
        // For the privacy policy, only that some activity was started is checked.
        assertTrue(shadowOf(again).getNextStartedActivity() != null);
    }

    @Test
    public void theEnglishSwitchRestartsTheScreen() {
        Screens.appStarted();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity before = controller.get();
        // Each test runs on a new application's settings, so English starts off.
        assertFalse(AppSettings.getInstance().isUseEnglish());
        before.findViewById(R.id.language_switch).performClick();
        // Runs the main looper's pending work so the restart completes before the checks.
        Screens.idleMain();
        assertTrue(AppSettings.getInstance().isUseEnglish());
        // The controller now holds another instance, and its switch reads the stored English
        // setting as selected.
        assertNotSame("recreated", before, controller.get());
        assertTrue(controller.get().findViewById(R.id.language_switch).isSelected());
    }
}
