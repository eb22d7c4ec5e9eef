/*
 * Base for full-screen activities. It shares BaseActivity's locale restarter hooks, TimeFormatter
 * reset and camera-permission fallback, but has no welcome redirect, layout inflation or lifecycle
 * listeners. onCreate makes the status bar transparent, removes the title bar and sets the window
 * to full screen. The public destroyed flag lets other code check whether onDestroy has run.
 * Denied permissions come back through onRequestPermissionsResult and PermissionUtil to
 * onPermissionsDenied, which opens the camera if access was granted after all and otherwise shows
 * a settings dialog.
 */
package photo.view.hd.gallery.activity.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.lb.library.dialog.CommonDialog;
import com.lb.library.permission.PermissionUtil;
import com.lb.library.permission.SettingsDialog;

import lib.common.locale.AppRestarter;

import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.tool.DialogStyler;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.tool.TimeFormatter;

@SuppressLint("Registered")
public class BaseGalleryPrivateActivity extends AppCompatActivity implements PermissionUtil.PermissionCallbacks {

    public final static String[] CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA};

    /**
     * False from onCreate until onDestroy sets it true, which happens before super.onDestroy runs.
     */
    public boolean destroyed;

    static {
        // Runs once, when the class loads. It is a global AppCompat setting, so it affects every
        // AppCompat activity in the process, not only subclasses.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppRestarter.onCreate(this, savedInstanceState);

        com.lb.library.AppStateTracker.getInstance().init(getApplication());

        destroyed = false;
        setTransparentStatusBar();
        // supportRequestWindowFeature must run before any content view is set, so subclasses must
        // call setContentView only after super.onCreate returns.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The full-screen window flag hides the status bar on every API level, including below 21,
        // where setTransparentStatusBar does nothing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 设置透明状态栏
     */
    protected void setTransparentStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            android.view.View decorView = getWindow().getDecorView();
            // 全屏，内容延伸到状态栏下
            decorView.setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }

    }

    @Override
    protected void onResume() {
        TimeFormatter.reset();
        AppRestarter.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppRestarter.onDestroy(this);
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        AppRestarter.onConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil reports back through this activity's callbacks, so onPermissionsDenied is
        // reached from here.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onCameraPermissionDenied(int requestCode, List<String> deniedPermissions) {
        CommonDialog.Params dialogParams = DialogStyler.applyDialogStyle(this);
        dialogParams.message = this.getString(R.string.camera_permission_ask_again);
        SettingsDialog.Builder settingDialogBuilder = new SettingsDialog.Builder(this);
        settingDialogBuilder.setDialogParams(dialogParams);
        // Request code 2000 here, unlike the 3000 used in BaseActivity, whatever requestCode was
        // passed in.
        settingDialogBuilder.setRequestCode(2000);
        settingDialogBuilder.build().show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        // Same check again as in BaseActivity: open the camera if it is granted by now, otherwise
        // offer the settings dialog.
        if (PermissionUtil.hasPermissions(this, CAMERA_PERMISSIONS)) {
            FileOperations.openCamera(this);
        } else {
            onCameraPermissionDenied(requestCode, deniedPermissions);
        }
    }

    /**
     * This two-argument overload does not call super, so it writes nothing to either bundle; the
     * one-argument onSaveInstanceState is not overridden.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // 不保存状态
    }
}
