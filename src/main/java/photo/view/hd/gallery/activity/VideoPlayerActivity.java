/*
 * Plays the video named by the launching intent's data URI and shows a title taken from the
 * "play_title" extra. initViews validates the intent and creates a VideoPlaybackHelper bound to
 * the layout. It also registers this activity as the controller's show/hide listener, so the title
 * bar appears and disappears together with the playback controls. onPause and onResume have the
 * helper save-and-stop and then restore playback, and the activity closes after playback only when
 * finishOnCompletion is set.
 */
package photo.view.hd.gallery.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.lb.library.AndroidUtil;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.model.video.MyController;
import photo.view.hd.gallery.model.video.VideoPlaybackHelper;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener, MyController.ControllerVisibilityListener {

	/**
	 * Read from MediaStore.EXTRA_FINISH_ON_COMPLETION and defaults to true when the extra is
	 * absent.
	 */
	private boolean finishOnCompletion;

	private FrameLayout titleFrame;

	private TextView titleView;
	private VideoPlaybackHelper playbackHelper;
	private MyController controller;
	private AppCompatImageView backButton;

	@Override
	protected void initViews(View rootView, Bundle savedInstanceState) {
		View videoRoot = rootView.findViewById(R.id.root);
		titleView = rootView.findViewById(R.id.title_play);
		backButton = rootView.findViewById(R.id.back);
		rootView.findViewById(R.id.surface_view).setOnClickListener(this);
		final Intent intent = getIntent();
		// A missing intent or data URI shows an error toast and finishes early. Later fields then
		// stay null, which is why onPause and onResume null-check playbackHelper.
		if (intent == null) {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		final Uri videoUri = intent.getData();
		if (videoUri == null) {
			Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		String title = intent.getStringExtra("play_title");
		titleView.setText(title);

		backButton.setOnClickListener(this);

		playbackHelper = new VideoPlaybackHelper(videoRoot, this, videoUri, this) {
			@Override
			public void finishPlayback() {
				// When the flag is false, the activity stays open after the video ends.
				if (finishOnCompletion) {
					AndroidUtil.end(VideoPlayerActivity.this);
				}
			}

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return super.onError(mp, what, extra);
			}
		};
		controller = playbackHelper.getController();
		// Without a controller no listener is registered, so nothing calls show() and the title
		// frame keeps the invisible state set just below.
		if (controller != null) {
			controller.setHideOrShowListener(this);
		}
		titleFrame = rootView.findViewById(R.id.frame_title);
		titleFrame.setVisibility(View.INVISIBLE);
		if (intent.hasExtra(MediaStore.EXTRA_SCREEN_ORIENTATION)) {
			// The -1 default is used only when the extra is present. The orientation is requested
			// only when it differs from the current one.
			int orientation = intent.getIntExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, -1);
			if (orientation != getRequestedOrientation()) {
				setRequestedOrientation(orientation);
			}
		}
		finishOnCompletion = intent.getBooleanExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
		getIntent().setAction(null);

	}

	@Override
	public void onClick(View v) {
		// Only the back button finishes the activity. Clicks on surface_view reach the default
		// branch and do nothing here.
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		if (playbackHelper != null) {
			// Playback state is saved before super.onPause, and in onResume it is restored before
			// super.onResume.
			playbackHelper.saveAndStop();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (playbackHelper != null) {
			playbackHelper.restorePlayback();
		}
		super.onResume();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.movie_view;
	}

	/**
	 * A video VIEW from another app plays at once instead of going through the welcome screen.
	 */
	@Override
	protected boolean shouldShowWelcome() {
		return true;
	}

	@Override
	public void show() {
		// show and hide2 are the controller visibility callbacks that keep the title bar in step
		// with the controls.
		titleFrame.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide2() {
		titleFrame.setVisibility(View.INVISIBLE);
	}
}
