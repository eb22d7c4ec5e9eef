/*
 * Lets the user set or reset the lock password through a LockView, with this activity registered
 * as the view's Observer. onCreate reads the "reset" and "other" extras before building the views,
 * because initViews hides lock-view options based on them. onAttach retitles the screen for the
 * pad style in use. onDetach ends the flow: reset and "other" runs hand RESULT_OK back to the
 * caller, while a plain first-time set continues to SetSecurityActivtiy.
 */
package photo.view.hd.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;

import app.gallery.touch.Factory;
import app.gallery.touch.MainThreadPoster;
import app.gallery.touch.Observer;
import app.gallery.touch.Producer;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseGalleryPrivateActivity;
import photo.view.hd.gallery.view.lock.LockView;

/**
 * set password
 * 
 */
public class SetPasswordActivtiy extends BaseGalleryPrivateActivity implements Observer, View.OnClickListener {
	/**
	 * Set from the "reset" extra by startReset; it hides the style switch and selects the reset
	 * titles and the "modified" toast.
	 */
	private boolean isReset;
	private LockView lockView;
	/**
	 * Set from the "other" extra. It hides "forget password" and returns RESULT_OK to the caller.
	 */
	private boolean isOther;

	private void initViews() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		lockView = (LockView) findViewById(R.id.lock_view);
		lockView.setOnVerifyCompleteListener(this);
		if (isReset) {
			lockView.hideChangeStyle();
		}
		if (isOther) {
			lockView.hideForgetPassword();
		}
	}

	/**
	 * Opened for a result; onDetach sets RESULT_OK for this mode once the new password is
	 * accepted.
	 */
	public static void startReset(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, SetPasswordActivtiy.class);
		intent.putExtra("reset", true);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startOther(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, SetPasswordActivtiy.class);
		intent.putExtra("other", true);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			AndroidUtil.end(this);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reloads the lock view so it matches the new configuration; onResume does the same
		// whenever the screen comes back.
		lockView.reload();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_set);
		isReset = getIntent().getBooleanExtra("reset", false);
		isOther = getIntent().getBooleanExtra("other", false);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		lockView.reload();
	}

	@Override
	public void onDetach() {
		if (isReset) {
			ToastUtil.show(this, R.string.pwd_modify_success);
		} else {
			ToastUtil.show(this, R.string.pwd_save_success);
		}
		// Both flagged modes return to their caller. The plain mode is the first password set, so
		// the flow moves on to the security question screen instead.
		if (isReset || isOther) {
			MainThreadPoster.getInstance().post(Factory.create());
			setResult(RESULT_OK);
		} else {
			MainThreadPoster.getInstance().post(Producer.create());
			AndroidUtil.start(this, SetSecurityActivtiy.class);
		}
		// Reached in every branch, so the screen always closes after the password is accepted.
		finish();
	}

	/**
	 * The lock view shows a pad: the title names it, the number pad or the pattern.
	 */
	@Override
	public void onAttach() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (lockView.getStyle() == LockView.STYLE_NUMBER) {
			// Reset mode shows the reset titles; otherwise the plain lock titles, chosen
			// separately for the number pad and the pattern.
			titleText.setText(isReset ? R.string.number_reset_pwd : R.string.lock_password_title);
		} else {
			titleText.setText(isReset ? R.string.pattern_reset_pwd : R.string.lock_pattern_title);
		}
	}
}
