/*
 * Opens the share screen on a picture written for the test and checks its two buttons. Share must
 * hand the picture to the system chooser, wrapped in a send intent as a content URI. Home must
 * finish the screen with RESULT_HOME.
 */
package com.prisario.photoeditor.activity;

import static com.prisario.photoeditor.activity.EditorTestSupport.makePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.photo.editor.R;

/** The editor's share screen for a saved picture. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void shareSendsTheSavedPictureThroughTheChooser() throws Exception {
        File saved = makePicture("saved.jpg");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("path", saved.getAbsolutePath())).setup().get();
        activity.findViewById(R.id.share_button).performClick();
        // Robolectric records started intents instead of running them, so the chooser intent can
        // be read back and unwrapped.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        // The stream is a content URI, not a file path; only the ending of its path is checked
        // against the saved name.
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith("saved.jpg"));
    }

    @Test
    public void homeReturnsTheUnwindResult() throws Exception {
        File saved = makePicture("saved2.jpg");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("path", saved.getAbsolutePath())).setup().get();
        activity.findViewById(R.id.share_home).performClick();
        // No calling activity exists here, so the result code and the finishing state are read
        // from the activity itself.
        assertEquals(ShareActivity.RESULT_HOME, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
