package com.prisario.photoeditor.model.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.photo.editor.R;
import app.photoeditor.util.AppPrefs;

/** The catalogue refresh the sticker and background lists rest on. The settings live as long as
 * the test JVM (the app keeps its first preferences), so each test starts from whatever state the
 * app reached before. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final List<String> quietEvents = new ArrayList<>();
    private final List<String> userEvents = new ArrayList<>();
    private Activity activity;

    private DownloadManager.DownloadListener listener(final List<String> events) {
        return new DownloadManager.DownloadListener() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onFailure(int stringResId) {
                events.add(stringResId == R.string.network_error ? "network error" : "failure");
            }
        };
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void waitFor(List<String> events) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (events.isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFetchStoresTheCatalogueAndAQuietRequestWithinADayAsksNothing() throws Exception {
        // an older catalogue (or none) is stored
        AppPrefs.getInstance().setDataVersionCode("0");
        DownloadServer server = DownloadServer.start();
        try {
            DownloadManager.requestData(activity, listener(userEvents), true);
            waitFor(userEvents);
            assertEquals("[success]", userEvents.toString());
            assertEquals("1", AppPrefs.getInstance().getDataVersionCode());
            assertTrue(AppPrefs.getInstance().getDataJson().contains("\"group_name\":\"emoji\""));
            // Had the quiet request asked, its listener would hear of the user's request below,
            // which would have joined it.
            userEvents.clear();
            DownloadManager.requestData(activity, listener(quietEvents), false);
            DownloadManager.requestData(activity, listener(userEvents), true);
            waitFor(userEvents);
            assertEquals("[success]", userEvents.toString());
            assertTrue(quietEvents.isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutTheServerOnlyTheUsersRequestReportsAFailure() throws Exception {
        String stored = AppPrefs.getInstance().getDataJson();
        // the user's request joins the quiet one if that one asks
        DownloadManager.requestData(activity, listener(quietEvents), false);
        DownloadManager.requestData(activity, listener(userEvents), true);
        waitFor(userEvents);
        assertEquals("network error", userEvents.get(0));
        assertTrue(quietEvents.isEmpty());
        assertEquals(stored, AppPrefs.getInstance().getDataJson());
    }
}
