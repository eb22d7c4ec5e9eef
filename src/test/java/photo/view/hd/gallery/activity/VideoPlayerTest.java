/*
 * Tests the video player activity under Robolectric, on minimal MP4 files that video() writes to
 * external storage. One test plays a file Uri with a title extra, then drives the VideoView
 * shadow's prepared and completion listeners by hand and pauses and resumes the activity
 * controller. The other test looks up the media-store row that the installed provider holds for a
 * ten-minute file and stores a bookmark on it. It then checks that the player asks whether to
 * resume, and that it seeks to the bookmark when the user agrees. Each test starts and ends on a
 * fresh process.
 */
package photo.view.hd.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;

/** The video player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Before
    public void freshProcess() {
        Screens.freshProcess();
    }

    /** An MP4 of only a movie header: the length the device's scanner reads. */
    private static File video(String path, int millis) throws Exception {
        // The movie header box is built first in memory, because the enclosing moov box must state
        // its size before the header bytes are written.
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(mvhd);
        // The box size is 28 bytes: an 8-byte size and type, 4 bytes of version and flags, and
        // four 4-byte fields (created, modified, time scale and duration).
        out.writeInt(8 + 4 + 16);
        out.writeBytes("mvhd");
        out.writeInt(0);            // version 0, no flags
        out.writeInt(0);            // created
        out.writeInt(0);            // modified
        out.writeInt(1000);         // time scale: ms
        out.writeInt(millis);       // duration
        // The path is relative to external storage; its parent folders are created first so the
        // FileOutputStream can open the file.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (DataOutputStream mp4 = new DataOutputStream(new FileOutputStream(file))) {
            // The ftyp box is 16 bytes: its size, the type ftyp, the brand isom and a minor
            // version of 0.
            mp4.writeInt(16);
            mp4.writeBytes("ftypisom");
            mp4.writeInt(0);
            // The moov size adds its own 8-byte header to the header box, so it comes to 8 + 28 =
            // 36 bytes. Try-with-resources closes the stream before the file is returned.
            mp4.writeInt(8 + mvhd.size());
            mp4.writeBytes("moov");
            mp4.write(mvhd.toByteArray());
        }
        return file;
    }

    /**
     * Each call fetches the shadow of the player's VideoView afresh; the shadow records the Uri,
     * the listeners and the playback state.
     */
    private static ShadowVideoView player(VideoPlayerActivity screen) {
        return shadowOf((VideoView) screen.findViewById(R.id.surface_view));
    }

    /** The next test class starts on the app's singletons of its own application. */
    @After
    public void forgetTheApp() {
        Screens.freshProcess();
    }

    @Test
    public void aVideoFromAnotherAppPlaysPausesAndFinishes() throws Exception {
        // A 20,000 ms duration with a time scale of 1000 gives a 20-second clip.
        Uri uri = Uri.fromFile(video("Movies/holiday.mp4", 20_000));
        Intent view = new Intent(Intent.ACTION_VIEW, uri).putExtra("play_title", "Holiday");
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, view).setup();
        VideoPlayerActivity screen = controller.get();
        assertEquals("Holiday", ((TextView) screen.findViewById(R.id.title_play)).getText().toString());
        assertEquals(uri.toString(), player(screen).getVideoURIString());

        // Robolectric never prepares the video on its own, so the test calls the registered
        // prepared listener itself; playback is then expected in the START state.
        player(screen).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player(screen).getCurrentVideoState());

        VideoView video = screen.findViewById(R.id.surface_view);
        // The seek happens before the pause, so the resume shows whether the activity keeps the
        // 4,000 ms position across onPause and onResume.
        video.seekTo(4_000);
        controller.pause();
        assertEquals(ShadowVideoView.STOP, player(screen).getCurrentVideoState());
        controller.resume();
        assertEquals("pause keeps the position", 4_000, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, player(screen).getCurrentVideoState());

        // Calling the completion listener by hand stands for the end of playback, and the activity
        // is expected to finish.
        player(screen).getOnCompletionListener().onCompletion(null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLongVideoWithABookmarkOffersToResume() throws Exception {
        // A length of 10 * 60,000 ms makes a ten-minute video.
        File file = video("Movies/film.mp4", 10 * 60_000);
        TestMedia.installProvider();
        long id;
        // The row is looked up by its DATA path; moveToFirst must succeed, so the installed
        // provider has to hold a row for the file written just above.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            assertTrue(cursor.moveToFirst());
            id = cursor.getLong(0);
        }
        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        ContentValues bookmark = new ContentValues();
        // The bookmark is 3 * 60,000 = 180,000 ms, stored on the video's content Uri so the player
        // can read it back from there.
        bookmark.put(MediaStore.Video.VideoColumns.BOOKMARK, 3 * 60_000);
        RuntimeEnvironment.getApplication().getContentResolver().update(uri, bookmark, null, null);

        VideoPlayerActivity screen = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        player(screen).getOnPreparedListener().onPrepared(null);
        // The resume question only appears once the video is prepared, so the dialog is fetched
        // after the prepared listener has run.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the work posted by the button click runs before the position
        // is checked.
        Screens.idleMain();
        assertEquals(3 * 60_000, ((VideoView) screen.findViewById(R.id.surface_view)).getCurrentPosition());
        assertEquals(ShadowVideoView.START, player(screen).getCurrentVideoState());
    }
}
