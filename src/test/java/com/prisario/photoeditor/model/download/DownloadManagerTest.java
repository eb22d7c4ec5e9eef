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
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.photo.editor.R;
import app.photoeditor.util.AppPrefs;

/** The catalogue refresh the sticker and background lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    private final DownloadManager.DownloadListener listener = new DownloadManager.DownloadListener() {
        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onFailure(int stringResId) {
            events.add(stringResId == R.string.network_error ? "network error" : "failure");
        }
    };

    @Before
    public void setUp() {
        AppPrefs.getInstance().initPreferences(RuntimeEnvironment.getApplication());
        AppPrefs.getInstance().setDataJson("0");
        AppPrefs.getInstance().setDataVersionCode("0");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void waitForEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFetchStoresTheCatalogueAndAQuietRequestWithinADayAsksNothing() throws Exception {
        DownloadServer server = DownloadServer.start();
        try {
            DownloadManager.requestData(activity, listener, false);
            waitForEvents(1);
            assertEquals("[success]", events.toString());
            assertEquals("1", AppPrefs.getInstance().getDataVersionCode());
            assertTrue(AppPrefs.getInstance().getDataJson().contains("\"group_name\":\"emoji\""));
            int requests = server.getRequestCount();
            DownloadManager.requestData(activity, listener, false);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(requests, server.getRequestCount());
            assertEquals(1, events.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutTheServerOnlyTheUsersRequestReportsAFailure() throws Exception {
        AppPrefs.getInstance().setDataJson("0");
        DownloadManager.requestData(activity, listener, false);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        DownloadManager.requestData(activity, listener, true);
        waitForEvents(1);
        assertEquals("[network error]", events.toString());
        assertEquals("0", AppPrefs.getInstance().getDataJson());
    }
}
