/*
 * ShadowSdCardDevice makes getExternalFilesDirs report a second volume under SD_CARD, so a path
 * there is handled as a card file. startDelete runs checkPaths with a TaskDialogLauncher on a card
 * file that does not exist, and each test then polls for the screen the task starts. That screen
 * is built with Robolectric and given a picker result, after which awaitTask polls until the task
 * has reported. The guide count and the show-dialog setting decide whether a prompt comes before
 * the guidance screen. The kept tree URI shows whether the grant was kept.
 */
package app.file.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.dialog.DialogCommon;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import app.file.model.FileItem;
import app.file.model.FolderItem;
import app.storage.SettingsManager;

/**
 * A file on an SD card that the plain file API cannot reach: the task thread waits while the
 * user is guided to grant the card, and goes on whether the user grants or cancels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdCardGuidanceTest.ShadowSdCardDevice.class)
public class SdCardGuidanceTest {

    /**
     * Card root; the shadowed files folder, the deleted file and the granted tree URI all name
     * this volume.
     */
    static final String SD_CARD = "/storage/ABCD-1234";

    /** A device with a removable card next to the primary storage. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowSdCardDevice extends ShadowContextImpl {
        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // Entry 0 is the primary storage's folder and entry 1 is on the card.
            return new File[]{getExternalFilesDir(type), new File(SD_CARD + "/Android/data/photo.view.hd.gallery/files")};
        }
    }

    private Application app;
    /**
     * Both lists are set by the callback on the main looper; awaitTask polls failed.
     */
    private List<FileItem> passed;
    private List<FileItem> failed;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The external storage state is set to mounted before the task manager is set up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TaskManager.getInstance().init(app);
        // No card grant is stored at the start; the cancel test expects it to stay empty.
        SettingsManager.getInstance().setTreeUri("");
    }

    private void startDelete() {
        FileItem item = new FolderItem();
        // This file is never created.
        item.sourcePath = SD_CARD + "/DCIM/a.jpg";
        // Unlike the FileTasksTest runs, a TaskDialogLauncher is passed, so the task can open
        // screens.
        TaskManager.getInstance().checkPaths(new ArrayList<>(Collections.singletonList(item)), new CheckTaskRunner.ResultListener() {
            @Override
            public void onItemsChecked(List<FileItem> p, List<FileItem> f) {
                passed = p;
                failed = f;
            }
        }, new TaskDialogLauncher());
    }

    private Intent awaitStarted(Class<?> screen) throws InterruptedException {
        Intent started = null;
        // At most 500 rounds of 10 ms; each idles the main looper and takes the next started
        // intent, if any.
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(screen.getSimpleName() + " opened", started);
        // Fails the test when a different screen was started.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private void awaitTask() throws InterruptedException {
        // Polls failed rather than passed; both are set together by the callback.
        for (int i = 0; i < 500 && failed == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("task finished", failed);
    }

    private static Intent picker(ActivityController<ActivityAccredit> guidance) {
        // The guidance screen starts the system tree picker for a result.
        Intent picker = shadowOf(guidance.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        return picker;
    }

    @Test
    public void cancelledGuidanceReleasesTheWaitingTask() throws Exception {
        // With the count at 0 the guidance screen opens directly, with no prompt first.
        SettingsManager.getInstance().setGuideCount(0);
        startDelete();
        ActivityController<ActivityAccredit> guidance = Robolectric.buildActivity(ActivityAccredit.class, awaitStarted(ActivityAccredit.class)).setup();
        // A cancelled picker result makes the guidance screen finish.
        shadowOf(guidance.get()).receiveResult(picker(guidance), Activity.RESULT_CANCELED, null);
        assertTrue(guidance.get().isFinishing());
        guidance.destroy();

        awaitTask();
        assertEquals(0, passed.size());
        assertEquals(1, failed.size());
        assertEquals("", SettingsManager.getInstance().getTreeUri());
        // Cancelling still raises the guide count by one and keeps no tree URI.
        assertEquals(1, SettingsManager.getInstance().getGuideCount());
    }

    @Test
    public void grantedGuidanceKeepsTheCardAndResumesTheTask() throws Exception {
        SettingsManager.getInstance().setGuideCount(0);
        startDelete();
        ActivityController<ActivityAccredit> guidance = Robolectric.buildActivity(ActivityAccredit.class, awaitStarted(ActivityAccredit.class)).setup();
        // A tree URI for the card volume, as the picker would return it.
        Intent granted = new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/ABCD-1234%3A"));
        shadowOf(guidance.get()).receiveResult(picker(guidance), Activity.RESULT_OK, granted);
        guidance.destroy();

        // The retry went through the document API with the kept grant; the file does not exist.
        awaitTask();
        // What is kept is the URI's last path segment, still percent-encoded.
        assertEquals("ABCD-1234%3A", SettingsManager.getInstance().getTreeUri());
        assertEquals(1, failed.size());
    }

    @Test
    public void afterFourGuidancesAPromptAsksFirst() throws Exception {
        // With the count at 4 and the prompt enabled, DialogCommon opens before the guidance.
        SettingsManager.getInstance().setGuideCount(4);
        SettingsManager.getInstance().setShowDialog(true);
        startDelete();
        Robolectric.buildActivity(DialogCommon.class, awaitStarted(DialogCommon.class)).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) shadowOf(prompt).getView()).setChecked(true);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the OK click run before the setting is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SettingsManager.getInstance().shouldShowDialog());

        // OK hands the same task on to the guidance, which the user then leaves.
        ActivityController<ActivityAccredit> guidance = Robolectric.buildActivity(ActivityAccredit.class, awaitStarted(ActivityAccredit.class)).setup();
        shadowOf(guidance.get()).receiveResult(picker(guidance), Activity.RESULT_CANCELED, null);
        guidance.destroy();
        awaitTask();
        // With the picker cancelled, the task reports the card file as failed.
        assertEquals(1, failed.size());
    }
}
