/*
 * Exercises the downloadable sticker and background store against a local download server that is
 * started before the test and stopped after it. The activity is opened twice, with different
 * module and source extras: the sticker list returns the chosen group to its caller, and the
 * background list starts the picker on it. Each row's ButtonProgressView reports state 0 before a
 * download, 1 while it runs and 2 when it is done. Helpers build the activity and wait for its
 * list to appear.
 */
package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.CollageTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.photoeditor.R;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.model.download.DownloadServer;

/**
 * The sticker and background store, served by the stand-in download server. Legacy graphics puts
 * it in a sandbox of its own: the catalogue and request time it stores stay in AppPrefs, a
 * singleton, for the rest of the sandbox's tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MoreActivityTest {
    /**
     * A new server per test, started before and stopped after it, answers the activity's catalogue
     * and file requests.
     */
    private DownloadServer server;

    @Before
    public void setUp() throws Exception {
        useAppStorage();
        server = DownloadServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listDownloadAndUseGroups() throws Exception {
        appStarted();

        // stickers, opened from a panel: the catalogue's groups, one downloads, "use" returns it
        MoreActivity stickers = open(1, 1);
        RecyclerView list = list(stickers);
        // The catalogue served has two sticker groups; the first row shows "emoji" and a count of
        // 4 new items.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("emoji", ((TextView) item(list, 0).findViewById(R.id.text_name)).getText().toString());
        assertEquals(stickers.getString(R.string.sticker_pattern_new, 4), ((TextView) item(list, 0).findViewById(R.id.text_count)).getText().toString());
        ButtonProgressView rowButton = item(list, 0).findViewById(R.id.button_download);
        assertEquals(0, rowButton.getState());
        rowButton.performClick();
        // The row's button opens a preview dialog rather than starting a download itself.
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        ButtonProgressView download = preview.findViewById(R.id.download_button);
        assertEquals(0, download.getState());
        download.performClick();
        // The state becomes 1 synchronously on click, while the download itself finishes later,
        // hence the wait.
        assertEquals(1, download.getState());
        waitFor(() -> download.getState() == 2);
        File folder = new File(DownloadManager2.rootPath + "/Sticker/emoji");
        // The four files on disk match the count the row advertised.
        assertEquals(4, folder.listFiles().length);
        // Once the download is done, the same button means "use": the activity finishes with
        // RESULT_OK, the group name and a flag telling the caller its local data changed.
        download.performClick();
        assertTrue(stickers.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        Intent result = shadowOf(stickers).getResultIntent();
        assertEquals("emoji", result.getStringExtra("USE_GROUP"));
        assertTrue(result.getBooleanExtra("LOCAL_DATA_CHANGE", false));

        // backgrounds, opened from the store entry: a downloaded group's "use" opens the picker on it
        MoreActivity backgrounds = open(0, 0);
        RecyclerView groups = list(backgrounds);
        assertEquals("pastel", ((TextView) item(groups, 0).findViewById(R.id.text_name)).getText().toString());
        // Tapping the row itself, not its button, also opens the preview.
        item(groups, 0).performClick();
        Dialog groupPreview = ShadowDialog.getLatestDialog();
        ButtonProgressView groupDownload = groupPreview.findViewById(R.id.download_button);
        groupDownload.performClick();
        waitFor(() -> groupDownload.getState() == 2);
        groupPreview.findViewById(R.id.close).performClick();
        // Closing the preview and settling lets the list rebind, so the row's button shows the
        // finished state.
        settle();
        ButtonProgressView use = item(groups, 0).findViewById(R.id.button_download);
        assertEquals(2, use.getState());
        // For backgrounds, "use" starts the picker with module 1, open key 0 and the group name,
        // and finishes this screen instead of returning a result.
        use.performClick();
        Intent picker = shadowOf(backgrounds).getNextStartedActivity();
        assertEquals(PictureSelectActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("MODULE_ID", -1));
        assertEquals(0, picker.getIntExtra("OPEN_KEY", -1));
        assertEquals("pastel", picker.getStringExtra("OPEN_GROUP_NAME"));
        assertTrue(backgrounds.isFinishing());
    }

    /**
     * setup takes the activity through create, start and resume, so its list loading has already
     * begun when this returns.
     */
    private static MoreActivity open(int module, int source) {
        Intent intent = new Intent().putExtra("INDEX_KEY", module).putExtra("SOURCE_KEY", source);
        return Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
    }

    private static RecyclerView list(MoreActivity activity) {
        FrameLayout container = activity.findViewById(R.id.container);
        // The list is added to the container after the catalogue loads, so the wait is for the
        // newest child to be a RecyclerView.
        waitFor(() -> container.getChildAt(container.getChildCount() - 1) instanceof RecyclerView);
        return (RecyclerView) container.getChildAt(container.getChildCount() - 1);
    }
}
