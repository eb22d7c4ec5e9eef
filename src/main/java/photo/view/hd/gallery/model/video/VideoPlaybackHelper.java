/*
 * Plays one video URI in a VideoView with a MyController, and offers to resume from a bookmark
 * stored in the MediaStore. The constructor wires the player listeners and starts loading;
 * onPrepared then reads the bookmark and either asks the user whether to resume or starts playback
 * directly. saveAndStop and restorePlayback work as a pair: the first records the position in
 * memory and in the MediaStore before stopping, the second reloads the URI and seeks back. For
 * http or rtsp sources a poller on the handler keeps the progress view up until playback starts;
 * saveAndStop and onError cancel it.
 */
package photo.view.hd.gallery.model.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.VideoView;

import com.lb.library.ScreenUtil;

import photo.view.hd.gallery.R;

/**
 * Handle the Video Playback.
 */
public class VideoPlaybackHelper implements
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private final VideoView videoView;
    private final View progressView;
    private final Uri videoUri;
    /**
     * Set in onPrepared, so restorePlayback starts playback only after the video has been prepared
     * once.
     */
    private boolean playOnResume = false;
    private MyController controller;
    private Context mContext;

    public VideoPlaybackHelper(View rootView, Context ctx, final Uri TempUri, Activity act) {
        mContext = ctx;
        resolver = ctx.getContentResolver();
        videoView = (VideoView) rootView.findViewById(R.id.surface_view);
        progressView = rootView.findViewById(R.id.progress_indicator);

        Uri uri = TempUri;
        videoUri = uri;

        // With a null URI the constructor stops here: no listeners, no controller (getController
        // returns null), and the poller never starts.
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        // handler and progressPoller are field initialisers, which run before the constructor
        // body, so they already exist here even though they are declared further down.
        if ("http".equalsIgnoreCase(scheme)
                || "rtsp".equalsIgnoreCase(scheme)) {
            // show progress view if it's streaming
            handler.postDelayed(progressPoller, 250);
        } else {
            progressView.setVisibility(View.GONE);
        }

        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setVideoURI(videoUri);
        videoView.setOnPreparedListener(this);

        int height = rootView.getLayoutParams().height;
        ScreenUtil.getScreenHeight(ctx);

        controller = new MyController(mContext);
        videoView.setMediaController(controller);

        videoView.requestFocus();

        // Broadcasts a pause command to the music service so other audio stops while the video
        // plays.
        Intent stopMusic = new Intent("com.android.music.musicservicecommand");
        stopMusic.putExtra("command", "pause");
        ctx.sendBroadcast(stopMusic);
    }

    public static String formatDuration(final Context context, int duration) {
        int h, m, s;

        // duration is given in milliseconds
        int seconds = duration / 1000;
        // Example: 3725000 ms gives 3725 s, h = 1, m = 125 / 60 = 2, s = 5, so the hours format is
        // used; 95000 ms gives h = 0, m = 1, s = 35 and the shorter format.
        h = seconds / 3600;
        m = (seconds - h * 3600) / 60;
        s = seconds - (h * 3600 + m * 60);
        String durationValue;
        if (h == 0) {
            durationValue = String.format(context.getString(R.string.details_ms), m, s);
        } else {
            durationValue = String.format(context.getString(R.string.details_hms), h, m, s);
        }
        return durationValue;
    }

    /**
     * -1 means nothing is saved, so restorePlayback does nothing until saveAndStop has stored a
     * position.
     */
    private int savedPosition = -1;
    /**
     * Posts itself again every 250 ms until the video reports playing, then hides the progress
     * view.
     */
    Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                progressView.setVisibility(View.GONE);
            } else {
                handler.postDelayed(progressPoller, 250);
            }
        }
    };

    private final ContentResolver resolver;
    Handler handler = new Handler();

    /**
     * Gives a bookmark only for a MediaStore URI and only when it is worth resuming; every other
     * case, a failed query included, gives null.
     */
    private Integer getSavedBookmark() {
        if (!isMediaStoreUri(videoUri)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(videoUri,
                    new String[] {
                            Video.VideoColumns.DURATION,
                            Video.VideoColumns.BOOKMARK
                    }, null, null, null);
            if (cursor == null) return null;
            if (cursor.moveToFirst()) {
                int duration = getIntOrZero(cursor, 0);
                int bookmark = getIntOrZero(cursor, 1);
                // Example: a 600000 ms video (10 min) with a 180000 ms bookmark passes all three
                // checks; a 570000 ms bookmark fails the last one because it exceeds 540000, and a
                // 4-minute video never qualifies.
                if (bookmark >= 2 * DateUtils.MINUTE_IN_MILLIS
                        && duration >= 5 * DateUtils.MINUTE_IN_MILLIS
                        && bookmark <= duration - 1 * DateUtils.MINUTE_IN_MILLIS) {
                    return bookmark;
                }
            }
            return null;
        } catch (Exception ignored) {
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * An unreadable column reads as 0, which fails the bookmark thresholds, so no resume is
     * offered.
     */
    private static int getIntOrZero(Cursor cursor, int index) {
        try {
            return cursor.getInt(index);
        } catch (SQLiteException ignored) {
        } catch (NumberFormatException ignored) {
        }
        return 0;
    }

    private void saveBookmark(int bookmark) {
        if (!isMediaStoreUri(videoUri)) {
            return;
        }
        ContentValues values = new ContentValues();
        // The bookmark is written as a string; provider errors are swallowed so stopping playback
        // never fails on them.
        values.put(Video.VideoColumns.BOOKMARK,
                Integer.toString(bookmark));
        try {
            resolver.update(videoUri, values, null, null);
        } catch (SecurityException ignored) {
        } catch (SQLiteException ignored) {
        } catch (UnsupportedOperationException ignored) {
        }
    }

    private static boolean isMediaStoreUri(Uri uri) {
        String scheme = uri.getScheme();
        String authority = uri.getAuthority();
        // Both scheme and authority are compared without regard to case.
        return ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)
                && MediaStore.AUTHORITY.equalsIgnoreCase(authority);
    }

    public MyController getController() {
        return controller;
    }

    public void saveAndStop() {
        // Clears every pending callback on the handler, the progress poller included.
        handler.removeCallbacksAndMessages(null);
        // The position is read before stopPlayback, which releases the player.
        saveBookmark(videoView.getCurrentPosition());
        savedPosition = videoView.getCurrentPosition();
        videoView.isPlaying();
        videoView.stopPlayback();
    }

    public void restorePlayback() {
        if (savedPosition >= 0) {
            // stopPlayback released the player, so the URI is set again before seeking to the
            // saved position.
            videoView.setVideoURI(videoUri);
            videoView.seekTo(savedPosition);
            if (playOnResume) {
                videoView.start();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finishPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacksAndMessages(null);
        progressView.setVisibility(View.GONE);
        // Returning false leaves the VideoView's default error handling in place.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        playOnResume = true;
        final Integer bookmark = getSavedBookmark();
        if (bookmark != null) {
            // Resume seeks to the bookmark and starts; restart starts from the current position;
            // cancelling the dialog ends playback through finishPlayback.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.resume_playing_title);
            builder.setMessage(String.format(
                    mContext.getString(R.string.resume_playing_message),
                    formatDuration(mContext, bookmark)));
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finishPlayback();
                }
            });
            builder.setPositiveButton(
                    R.string.resume_playing_resume, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            videoView.seekTo(bookmark);
                            videoView.start();
                        }
                    });
            builder.setNegativeButton(
                    R.string.resume_playing_restart, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            videoView.start();
                        }
                    });
            builder.show();
        } else {
            // With no usable bookmark, playback starts at once.
            if (playOnResume)
                videoView.start();
        }
    }

    public void finishPlayback() {
        throw null;
    }
}
