/*
 * Exercises the lock screens SetPasswordActivtiy, SetSecurityActivtiy and SecuritySettingActivity,
 * each built directly with Robolectric and driven by clicks and synthetic touches, then checks
 * what AppSettings and AppConfig hold afterwards. Screens.freshProcess runs before and after every
 * test, so each test starts from fresh app singletons and leaves none behind. The helpers enter
 * PIN digits through the keypad ids, trace patterns on PatternLockView from computed coordinates,
 * and read the title and message texts. The intent extras "other", "reset" and "check" select each
 * screen's variant.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.view.lock.PatternLockView;

/** Setting the lock password, the security question and the security settings. */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

    @Before
    public void freshProcess() {
        Screens.freshProcess();
    }

    /**
     * The digit maps to its key by c - '0', so '7' selects lock_key_7; any character other than
     * 0-9 indexes outside the array and throws.
     */
    private static void type(Activity screen, String digits) {
        int[] keys = {R.id.lock_key_0, R.id.lock_key_1, R.id.lock_key_2, R.id.lock_key_3, R.id.lock_key_4,
                R.id.lock_key_5, R.id.lock_key_6, R.id.lock_key_7, R.id.lock_key_8, R.id.lock_key_9};
        for (char c : digits.toCharArray()) {
            // Each click goes through the screen's own key handler, so two four-digit calls in a
            // row enter a PIN and then its confirmation.
            screen.findViewById(keys[c - '0']).performClick();
        }
    }

    /** Traces the cells (row-major 0-8) with the finger, then waits for the grid to clear. */
    private static void draw(PatternLockView grid, int... cells) {
        // The grid is treated as a centred square of 20 units. Cell centres sit at (column*7+3,
        // row*7+3) units, so with a side of 400 (unit 20), cell 5 (column 2, row 1) is touched at
        // left+340, top+200. The view must already be laid out, because a zero size puts every
        // touch at the corner.
        float side = Math.min(grid.getWidth(), grid.getHeight());
        float left = (grid.getWidth() - side) / 2, top = (grid.getHeight() - side) / 2, unit = side / 20;
        long t = SystemClock.uptimeMillis();
        // The loop runs cells.length+1 times. For 0,1,2,5 it sends DOWN on 0, MOVE on 1, 2 and 5,
        // then UP again on 5, because the index is clamped to the last cell. An empty cells array
        // throws.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                    left + (cell % 3 * 7 + 3) * unit, top + (cell / 3 * 7 + 3) * unit, 0));
        }
        // All events share one timestamp; idling a second of looper time lets the grid finish
        // clearing before the next draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title_text)).getText().toString();
    }

    private static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.lock_message)).getText().toString();
    }

    /** The next test class starts on the app's singletons of its own application. */
    @After
    public void forgetTheApp() {
        Screens.freshProcess();
    }

    @Test
    public void setAPinThenAPattern() {
        SetPasswordActivtiy pinScreen = Robolectric.buildActivity(SetPasswordActivtiy.class).setup().get();
        // The screen opens in pattern mode, and the style switch changes it to PIN entry.
        assertEquals(pinScreen.getString(R.string.lock_pattern_title), title(pinScreen));
        pinScreen.findViewById(R.id.lock_change_style).performClick();
        assertEquals(pinScreen.getString(R.string.lock_password_title), title(pinScreen));
        type(pinScreen, "1234");
        type(pinScreen, "4321");
        // A mismatched confirmation shows the message and stores nothing, as the null password
        // shows.
        assertEquals(pinScreen.getString(R.string.password_not_match), message(pinScreen));
        assertNull(AppSettings.getInstance().getSafePassword());

        type(pinScreen, "1234");
        type(pinScreen, "1234");
        assertEquals("1234", AppSettings.getInstance().getSafePassword());
        // Lock style 1 is stored with the PIN, and 0 is stored with the pattern further down.
        assertEquals(1, AppSettings.getInstance().getLockStyle());
        assertTrue(pinScreen.isFinishing());
        // A first PIN continues to the security question screen.
        assertEquals(SetSecurityActivtiy.class.getName(),
                shadowOf(pinScreen).getNextStartedActivity().getComponent().getClassName());

        // The pattern, as the security settings screen asks for it when it has none yet.
        SetPasswordActivtiy patternScreen = Robolectric.buildActivity(SetPasswordActivtiy.class,
                new Intent().putExtra("other", true)).setup().get();
        PatternLockView grid = patternScreen.findViewById(R.id.lock_pattern_view);
        draw(grid, 0, 1, 2);
        // Three cells are refused with the four-point message and do not count as a first entry,
        // so the next draw starts the pair.
        assertEquals(patternScreen.getString(R.string.least_draw_four_point), message(patternScreen));
        draw(grid, 0, 1, 2, 5);
        draw(grid, 0, 3, 6, 7);
        assertEquals(patternScreen.getString(R.string.pattern_not_match), message(patternScreen));
        assertNull(AppSettings.getInstance().getPatternSafePassword());

        draw(grid, 0, 1, 2, 5);
        draw(grid, 0, 1, 2, 5);
        // The pattern is stored as its cell indices in drawing order, so 0, 1, 2, 5 becomes
        // "0125".
        assertEquals("0125", AppSettings.getInstance().getPatternSafePassword());
        assertEquals(0, AppSettings.getInstance().getLockStyle());
        // This variant reports RESULT_OK to its caller instead of moving on to the question
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(patternScreen).getResultCode());
        assertTrue(patternScreen.isFinishing());
    }

    @Test
    public void setChangeAndCheckTheSecurityQuestion() {
        SetSecurityActivtiy setScreen = Robolectric.buildActivity(SetSecurityActivtiy.class).setup().get();
        ((EditText) setScreen.findViewById(R.id.secrecy_answer_edit)).setText("Rex");
        setScreen.findViewById(R.id.confirm_button).performClick();
        // Typing only an answer saves the default question secrecy_0 alongside it.
        assertEquals(setScreen.getString(R.string.secrecy_0), AppSettings.getInstance().getSecurityQuestion());
        assertEquals("Rex", AppSettings.getInstance().getSecurityAnswer());
        assertFalse("the first-lock flow is finished", AppSettings.getInstance().isFirstLock());
        assertTrue(setScreen.isFinishing());

        // The "reset" variant takes a typed question, which replaces the stored one.
        SetSecurityActivtiy changeScreen = Robolectric.buildActivity(SetSecurityActivtiy.class,
                new Intent().putExtra("reset", true)).setup().get();
        ((EditText) changeScreen.findViewById(R.id.secrecy_question_edit)).setText("First pet?");
        ((EditText) changeScreen.findViewById(R.id.secrecy_answer_edit)).setText("Tom");
        changeScreen.findViewById(R.id.confirm_button).performClick();
        assertEquals("First pet?", AppSettings.getInstance().getSecurityQuestion());
        assertEquals("Tom", AppSettings.getInstance().getSecurityAnswer());

        SetSecurityActivtiy checkScreen = Robolectric.buildActivity(SetSecurityActivtiy.class,
                new Intent().putExtra("check", true)).setup().get();
        // The "check" variant fills the question field from the stored question.
        assertEquals("First pet?", ((EditText) checkScreen.findViewById(R.id.secrecy_question_edit)).getText().toString());
        EditText answer = checkScreen.findViewById(R.id.secrecy_answer_edit);
        answer.setText("Rex");
        checkScreen.findViewById(R.id.confirm_button).performClick();
        // A wrong answer only shows a toast and keeps the screen open.
        assertEquals(checkScreen.getString(R.string.secrecy_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(checkScreen.isFinishing());

        answer.setText("Tom");
        checkScreen.findViewById(R.id.confirm_button).performClick();
        Intent reset = shadowOf(checkScreen).getNextStartedActivity();
        assertEquals(SetPasswordActivtiy.class.getName(), reset.getComponent().getClassName());
        // A right answer starts the password screen in its reset variant.
        assertTrue(reset.getBooleanExtra("reset", false));
    }

    @Test
    public void aPickedQuestionClearedAgainIsNotSaved() {
        AppSettings.getInstance().setSecurityQuestion("First pet?");
        SetSecurityActivtiy screen = Robolectric.buildActivity(SetSecurityActivtiy.class,
                new Intent().putExtra("reset", true)).setup().get();
        screen.findViewById(R.id.secrecy_question_more).performClick();
        // The question list is the latest popup window of the application, and its content view is
        // the ListView.
        ListView questions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A null view is passed with position 1 and id 1; the check below compares against the
        // item at that position.
        questions.performItemClick(null, 1, 1);
        EditText question = screen.findViewById(R.id.secrecy_question_edit);
        assertEquals(questions.getItemAtPosition(1), question.getText().toString());

        // Clearing the picked question before confirming must block saving.
        question.setText("");
        ((EditText) screen.findViewById(R.id.secrecy_answer_edit)).setText("Tom");
        screen.findViewById(R.id.confirm_button).performClick();
        assertEquals(screen.getString(R.string.secrecy_input_question_null), ShadowToast.getTextOfLatestToast());
        // The question set before the screen opened is still stored, so nothing was written.
        assertEquals("First pet?", AppSettings.getInstance().getSecurityQuestion());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void lockStyleLockTimeAndChangePassword() {
        AppSettings.getInstance().setSafePassword("1234");
        AppSettings.getInstance().setLockStyle(1);
        SecuritySettingActivity screen = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        // With style 1 the PIN icon is shown as selected.
        assertTrue(screen.findViewById(R.id.number_lock_style_icon).isSelected());

        // No pattern yet: the password screen opens for it and the style stays.
        screen.findViewById(R.id.pattern_lock_style_layout).performClick();
        Intent setPattern = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetPasswordActivtiy.class.getName(), setPattern.getComponent().getClassName());
        // Choosing the pattern style when no pattern exists opens the password screen in its
        // "other" variant, and the style stays 1.
        assertTrue(setPattern.getBooleanExtra("other", false));
        assertEquals(1, AppSettings.getInstance().getLockStyle());

        AppSettings.getInstance().setPatternSafePassword("0125");
        screen.findViewById(R.id.pattern_lock_style_layout).performClick();
        // Once a pattern is stored, the same click switches to style 0 and moves the selection
        // between icons.
        assertEquals(0, AppSettings.getInstance().getLockStyle());
        assertTrue(screen.findViewById(R.id.pattern_lock_style_icon).isSelected());
        assertFalse(screen.findViewById(R.id.number_lock_style_icon).isSelected());

        screen.findViewById(R.id.lock_immediately_layout).performClick();
        // The lock-time choice is written to both the AppConfig field and AppSettings.
        assertTrue(AppConfig.lockImmediately);
        assertTrue(AppSettings.getInstance().isLockImmediately());
        screen.findViewById(R.id.lock_later_layout).performClick();
        assertFalse(AppConfig.lockImmediately);
        assertTrue(screen.findViewById(R.id.lock_later_icon).isSelected());

        screen.findViewById(R.id.change_password_layout).performClick();
        Intent change = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetPasswordActivtiy.class.getName(), change.getComponent().getClassName());
        // Changing the password reuses the password screen in its reset variant.
        assertTrue(change.getBooleanExtra("reset", false));
    }
}
