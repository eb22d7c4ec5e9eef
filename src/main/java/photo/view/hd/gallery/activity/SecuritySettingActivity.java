/*
 * Settings screen for the app lock. It lets the user pick pattern or number lock, lock immediately
 * or later, set or reset the security question, and change the password. Each click writes the
 * setting and then calls refreshState, which redraws every icon and label from AppSettings,
 * AppConfig and FileOperations rather than from the click. When a chosen style has no stored
 * password yet, or no question exists, another activity opens with request code 2020, and a
 * RESULT_OK return triggers a refresh.
 */
package photo.view.hd.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseGalleryPrivateActivity;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.FileOperations;

public class SecuritySettingActivity extends BaseGalleryPrivateActivity
    implements View.OnClickListener {
  /**
   * The four icons form two pairs, style and lock timing, and refreshState keeps exactly one icon
   * of each pair selected.
   */
  private ImageView patternLockIcon;
  private ImageView numberLockIcon;
  private ImageView lockImmediatelyIcon;
  private ImageView lockLaterIcon;
  private TextView changeSecurityText;

  private void refreshState() {
    // Lock style 1 is the number lock, 0 the pattern lock
    if (AppSettings.getInstance().getLockStyle() == 1) {
      numberLockIcon.setSelected(true);
      patternLockIcon.setSelected(false);
    } else {
      numberLockIcon.setSelected(false);
      patternLockIcon.setSelected(true);
    }
    // Reads the in-memory AppConfig flag; the click handlers update it together with the persisted
    // setting so both agree.
    if (AppConfig.lockImmediately) {
      lockImmediatelyIcon.setSelected(true);
      lockLaterIcon.setSelected(false);
    } else {
      lockImmediatelyIcon.setSelected(false);
      lockLaterIcon.setSelected(true);
    }
    // The label offers reset when a question already exists and set when none does.
    if (FileOperations.hasSecurityQuestion()) {
      changeSecurityText.setText(R.string.reset_secrecy);
    } else changeSecurityText.setText(R.string.set_secrecy);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // 2020 is the request code used by every for-result launch here; a cancelled return leaves
      // the icons as they were.
      case 2020:
        if (resultCode == RESULT_OK) refreshState();
        break;
      default:
        break;
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.back_btn:
        onBackPressed();
        break;
      case R.id.pattern_lock_style_layout:
        // Pattern style can be chosen only once a pattern password is stored; otherwise password
        // setup opens and the style stays unchanged until a RESULT_OK return refreshes the screen.
        if (!TextUtils.isEmpty(AppSettings.getInstance().getPatternSafePassword())) {
          AppSettings.getInstance().setLockStyle(0);
          refreshState();
        } else {
          SetPasswordActivtiy.startOther(this, 2020);
        }
        break;
      case R.id.number_lock_style_layout:
        // Same rule for the number lock, checked against the number password.
        if (!TextUtils.isEmpty(AppSettings.getInstance().getSafePassword())) {
          AppSettings.getInstance().setLockStyle(1);
          refreshState();
        } else {
          SetPasswordActivtiy.startOther(this, 2020);
        }
        break;
      case R.id.lock_immediately_layout:
        // Both the runtime flag and the stored setting change, so refreshState and later launches
        // see the same value.
        AppConfig.lockImmediately = true;
        AppSettings.getInstance().setLockImmediately(true);
        refreshState();
        break;
      case R.id.lock_later_layout:
        AppConfig.lockImmediately = false;
        AppSettings.getInstance().setLockImmediately(false);
        refreshState();
        break;
      case R.id.change_security_layout:
        // With an existing question, startReset is called without the 2020 code; a first-time
        // setup uses startActivityForResult so a successful return refreshes the label.
        if (FileOperations.hasSecurityQuestion())
          SetSecurityActivtiy.startReset(this);
        else startActivityForResult(new Intent(this, SetSecurityActivtiy.class), 2020);
        break;
      case R.id.change_password_layout:
        // Password change also returns through code 2020, so a successful change redraws the
        // icons.
        SetPasswordActivtiy.startReset(this, 2020);
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_security_settings);
    findViewById(R.id.back_btn).setOnClickListener(this);
    findViewById(R.id.pattern_lock_style_layout).setOnClickListener(this);
    patternLockIcon = findViewById(R.id.pattern_lock_style_icon);
    findViewById(R.id.number_lock_style_layout).setOnClickListener(this);
    numberLockIcon = findViewById(R.id.number_lock_style_icon);
    findViewById(R.id.lock_immediately_layout).setOnClickListener(this);
    lockImmediatelyIcon = findViewById(R.id.lock_immediately_icon);
    findViewById(R.id.lock_later_layout).setOnClickListener(this);
    lockLaterIcon = findViewById(R.id.lock_later_icon);
    findViewById(R.id.change_security_layout).setOnClickListener(this);
    changeSecurityText = findViewById(R.id.change_security_text);
    findViewById(R.id.change_password_layout).setOnClickListener(this);
    // Runs last because refreshState needs every icon and the label bound.
    refreshState();
  }
}
