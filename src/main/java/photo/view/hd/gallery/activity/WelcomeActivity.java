/*
 * Runs the launch sequence: privacy consent, storage permission, one-time SDK setup, then an
 * interstitial step and MainActivity. initViews calls checkPrivacy, which leads to
 * requestPermissions either directly or from onAgreed. requestPermissions either calls initApp or
 * asks for the permissions. Denials go to a settings dialog under request code 2000, and the
 * result of that dialog comes back in onActivityResult, which either continues or finishes.
 * initApp waits 1500 ms before checkAndEnter shows the interstitial and starts MainActivity.
 */
package photo.view.hd.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prisario.privacy.PrivacyPolicyCallback;
import com.prisario.privacy.PrivacyPolicyChecker;
import com.prisario.privacy.PrivacyPolicyConfig;
import com.lb.library.AppStatus;
import com.lb.library.ScreenUtil;
import com.lb.library.MainHandler;
import com.lb.library.permission.PermissionUtil;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.SettingsDialog;

import app.media.loader.MediaScanner;

import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.activity.base.MyApplication;
import photo.view.hd.gallery.tool.AdHelper;
import photo.view.hd.gallery.tool.DialogStyler;
import photo.view.hd.gallery.tool.WindowUtils;

public class WelcomeActivity extends BaseActivity {

	@Override
	protected void initViews(View rootView, Bundle savedInstanceState) {
		checkPrivacy();
		MyApplication.launchCount = ScreenUtil.getScreenWidth(this);
		MyApplication.resumeCount = ScreenUtil.getScreenHeight(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_welcome;
	}

	@Override
	protected boolean shouldShowWelcome() {
		return true;
	}

	/**
	 * Copies the launch intent's action and data, so a VIEW request that arrives here is passed on
	 * to MainActivity. Finishing removes this screen from the back stack.
	 */
	private void startMainActivity() {
		Intent mainIntent = new Intent(this, MainActivity.class);
		mainIntent.setAction(getIntent().getAction());
		mainIntent.setData(getIntent().getData());
		startActivity(mainIntent);
		finish();
	}

	private void checkAndEnter() {
		// MainActivity is started only from this callback, once AdHelper runs it.
		AdHelper.showMainInterstitial(this, new Runnable() {
			@Override
			public void run() {
				startMainActivity();
			}
		});
	}

	private void checkPrivacy() {
		// When no dialog is needed, the flow goes straight to the permission step.
		if (PrivacyPolicyChecker.needShow(this)) {
			PrivacyPolicyChecker.show(this, true, getResources().getColor(R.color.activity_theme), new PrivacyPolicyCallback() {
				@Override
				public PrivacyPolicyConfig createConfig() {
					PrivacyPolicyConfig config = new PrivacyPolicyConfig();
					config.setAssetFile("AppPrivacy.txt");
					config.setUrl("https://privacy.example/AppPrivacy.txt");
					return config;
				}

				@Override
				public void onAgreed() {
					requestPermissions();
				}
			});
		} else {
			requestPermissions();
		}
	}

	private void requestPermissions() {
		String[] permissions = BaseActivity.STORAGE_PERMISSIONS;
		if (PermissionUtil.hasPermissions(this, permissions)) {
			initApp();
		} else {
			// Code 2000 ties together this request, the settings dialog and the check in
			// onActivityResult.
			PermissionRequest.Builder rationalBuilder = new PermissionRequest.Builder(this, 2000, permissions);
			rationalBuilder.setDialogParams(DialogStyler.applyDialogStyle(this));
			PermissionUtil.requestPermissions(rationalBuilder.build());
		}
	}

	@Override
	public void onCameraPermissionDenied(int requestCode, List<String> perms) {
		// For code 2000 a settings dialog is shown that carries the same code. Any other code is
		// left to the base class.
		if (requestCode == 2000) {
			SettingsDialog.Builder builder = new SettingsDialog.Builder(this);
			builder.setDialogParams(DialogStyler.applyDialogStyle(this));
			builder.setRequestCode(2000);
			builder.build().show();
		} else {
			super.onCameraPermissionDenied(requestCode, perms);
		}
	}

	@Override
	protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
		// Notch mode is applied before the base class decides whether to finish during creation.
		WindowUtils.applyNotchMode(this);
		return super.shouldFinishOnCreate(savedInstanceState);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Checks the full permission set again: if every storage permission is held despite this
		// callback, startup continues; otherwise it takes the settings-dialog path.
		if (PermissionUtil.hasPermissions(this, BaseActivity.STORAGE_PERMISSIONS)) {
			initApp();
		} else {
			onCameraPermissionDenied(requestCode, perms);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from the settings dialog, startup continues if all storage permissions are
		// granted, and otherwise the activity finishes.
		if (requestCode == 2000) {
			if (PermissionUtil.hasPermissions(this, BaseActivity.STORAGE_PERMISSIONS))
				initApp();
			else
				finish();
		}
	}

	public void initApp() {
		// Media loading starts on every entry. The ad and analytics setup below runs only while
		// the AppStatus flag is unset, and the flag is then set.
		MediaScanner.getInstance().startLoad();
		if (!AppStatus.getInstance().isInitialized()) {
			AdHelper.initAds(getApplicationContext());
			AdHelper.initAdsAndAppWall(getApplicationContext());
			FirebaseAnalytics.getInstance(this);
			AppStatus.getInstance().setInitialized(true);
		}
		// Waits 1500 ms before the interstitial step and the move to MainActivity.
		MainHandler.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkAndEnter();
			}
		}, 1500);
	}
}
