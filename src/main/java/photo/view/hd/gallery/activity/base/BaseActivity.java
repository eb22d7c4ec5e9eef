/*
 * Base for the app's screens. onCreate first sends the user to WelcomeActivity when the app-state
 * tracker says the app has not started; otherwise it lets a subclass cancel creation, inflates the
 * subclass's layout and passes it to initViews. Registered LifecycleListeners hear about start,
 * stop and destroy. The MainThreadPoster registration made in onCreate is removed in onDestroy.
 * Camera access starts in requestCameraPermission, and the system's answer returns through
 * onRequestPermissionsResult into PermissionUtil and then onPermissionsDenied. The status-bar
 * helpers let subclasses draw under a transparent status bar and give a spacer view the bar's
 * height.
 */
package photo.view.hd.gallery.activity.base;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lb.library.ScreenUtil;
import com.lb.library.dialog.CommonDialog;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionUtil;
import com.lb.library.permission.SettingsDialog;

import app.gallery.touch.MainThreadPoster;
import app.popupmenu.MenuItem2;
import lib.common.locale.AppRestarter;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.WelcomeActivity;
import photo.view.hd.gallery.tool.AdHelper;
import photo.view.hd.gallery.tool.DialogStyler;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.tool.TimeFormatter;

public abstract class BaseActivity extends AppCompatActivity implements PermissionUtil.PermissionCallbacks {

    /**
     * Storage permission set, kept beside the camera set; only CAMERA_PERMISSIONS is read in this
     * class.
     */
    public final static String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    public final static String[] CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA};

    /**
     * Holds the inflated layout, or stays null when getLayoutId returns 0 or onCreate returns
     * early.
     */
    protected View rootView;
    /**
     * Listeners in registration order; addLifecycleListener refuses duplicates, so each one is
     * notified once per event.
     */
    private final ArrayList<LifecycleListener> lifecycleListeners = new ArrayList<>();

    /**
     * Each callback runs after the matching super call in onStart, onStop and onDestroy.
     */
    public interface LifecycleListener {
        void onStarted(BaseActivity activity);

        void onStopped(BaseActivity activity);

        void onDestroyed(BaseActivity activity);
    }

    /**
     * No-op implementation, so a caller overrides only the callbacks it needs.
     */
    public static class LifecycleAdapter implements LifecycleListener {

        @Override
        public void onStarted(BaseActivity activity) {

        }

        @Override
        public void onStopped(BaseActivity activity) {

        }

        @Override
        public void onDestroyed(BaseActivity activity) {

        }
    }

    public void addLifecycleListener(LifecycleListener listener) {
        // contains uses equals, so adding the same listener twice keeps a single entry.
        if (lifecycleListeners.contains(listener)) {
            return;
        }
        lifecycleListeners.add(listener);
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        // Removing a listener that is not registered leaves the list unchanged. Listeners must not
        // be added or removed from inside a callback, because dispatch uses for-each loops and the
        // list iterator would throw ConcurrentModificationException.
        lifecycleListeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppRestarter.onCreate(this, savedInstanceState);

        // The tracker must be initialised before isAppStarted is read below.
        com.lb.library.AppStateTracker.getInstance().init(getApplication());

        // Paired with unregister in onDestroy. Android still calls onDestroy after finish() inside
        // onCreate, so the early returns below keep the pair balanced.
        MainThreadPoster.getInstance().register(this);
        AdHelper.handleLaunchIntent(getIntent());
        // With the default shouldShowWelcome of false, any subclass opened before the tracker
        // reports the app started is routed through WelcomeActivity, with the incoming action and
        // data copied onto the new intent.
        if (!shouldShowWelcome() && !com.lb.library.AppStateTracker.getInstance().isAppStarted()) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (getIntent() != null) {
                intent.setAction(getIntent().getAction());
                intent.setData(getIntent().getData());
            }
            startActivity(intent);
            // finish followed by return, so this instance never inflates a layout or runs
            // initViews.
            finish();
            return;
        }

        // 决定该activity是否需要被销毁
        if (shouldFinishOnCreate(savedInstanceState)) {
            finish();
            return;
        }

        // rootView is assigned before initViews, so subclasses may read either the argument or the
        // field.
        // A layout id of 0 means the subclass sets its content view itself (SlideShowActivity).
        if (getLayoutId() != 0) setContentView(rootView = getLayoutInflater().inflate(getLayoutId(), null));
        // When getLayoutId is 0, rootView is still null here, so initViews receives null.
        initViews(rootView, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents that reach an already running instance get the same AdHelper handling as the
        // launch intent in onCreate.
        AdHelper.handleLaunchIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onStarted(this);
        }
    }


    /**
     * Unlike makeStatusBarTranslucent, this also sets SYSTEM_UI_FLAG_FULLSCREEN and so hides the
     * status bar; it does nothing below API 21.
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

    /**
     * On API 21+ the window draws the bar background itself in a transparent colour while the
     * layout extends beneath it; on API 19–20 it falls back to the translucent-status flag; below
     * 19 nothing changes.
     */
    public void makeStatusBarTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置为透明
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }


    /**
     * Sets the height of the view with id action_bar_margin_top to the status bar height, so
     * content below it clears a bar the layout now draws under. It stops below API 19, the same
     * level below which makeStatusBarTranslucent does nothing. Layouts without that view are left
     * untouched.
     */
    public void adjustActionBarMargin() {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        View actionBar = findViewById(R.id.action_bar_margin_top);
        if (actionBar != null) {
            ViewGroup.LayoutParams layoutParams = actionBar.getLayoutParams();
            if (layoutParams == null) {
                // Fresh params are made only when the view has none; the height of 0 is replaced
                // on the next line.
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            }
            layoutParams.height = ScreenUtil.getStatusBarHeight(this);
            actionBar.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onResume() {
        // TimeFormatter is reset on every resume, before super runs, just as MyApplication resets
        // it on configuration changes.
        TimeFormatter.reset();
        AppRestarter.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onStopped(this);
        }
    }

    @Override
    protected void onDestroy() {
        AppRestarter.onDestroy(this);
        super.onDestroy();
        // Listeners are notified after super.onDestroy, and the poster is unregistered last.
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onDestroyed(this);
        }

        MainThreadPoster.getInstance().unregister(this);
    }


    /**
     * 返回true时跳过欢迎页检查
     */
    protected boolean shouldShowWelcome() {
        return false;
    }

    /**
     * 决定该activity是否需要被销毁
     */
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        return false;
    }

    /**
     * 获得布局ID
     */
    protected abstract int getLayoutId();

    /**
     * 初始化视图
     */
    protected abstract void initViews(View rootView, Bundle savedInstanceState);

    /**
     * 获得默认菜单项
     */
    public List<MenuItem2> getDefaultMenuItems() {
        // These menu getters return null rather than an empty list, so callers must treat null as
        // "no items".
        return null;
    }

    /**
     * 获得弹出菜单项
     */
    public List<MenuItem2> getPopupMenuItems() {
        return null;
    }

    /**
     * 获得底部菜单项
     */
    public List<MenuItem2> getFooterMenuItems() {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionUtil with this activity as the callbacks; this is how
        // onPermissionsDenied below gets called.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        AppRestarter.onConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCameraPermissionDenied(int requestCode, List<String> deniedPermissions) {
        CommonDialog.Params dialogParams = DialogStyler.applyDialogStyle(this);
        dialogParams.message = this.getString(R.string.camera_permission_ask_again);
        SettingsDialog.Builder settingDialogBuilder = new SettingsDialog.Builder(this);
        settingDialogBuilder.setDialogParams(dialogParams);
        // The settings dialog always uses request code 3000, the same code requestCameraPermission
        // uses, whatever requestCode was passed in.
        settingDialogBuilder.setRequestCode(3000);
        settingDialogBuilder.build().show();
    }

    public void requestCameraPermission() {
        if (PermissionUtil.hasPermissions(this, CAMERA_PERMISSIONS)) {
            // If the permission is already granted, the camera opens straight away with no dialog.
            FileOperations.openCamera(this);
        } else {
            // 请求开启拍照权限
            CommonDialog.Params dialogParams = DialogStyler.applyDialogStyle(this);
            dialogParams.message = this.getString(R.string.camera_permission_ask);

            // Asks under request code 3000, with the camera_permission_ask message carried in the
            // attached dialog params.
            PermissionRequest.Builder permissionBuilder = new PermissionRequest.Builder(this, 3000, CAMERA_PERMISSIONS);
            permissionBuilder.setDialogParams(dialogParams);
            PermissionUtil.requestPermissions(permissionBuilder.build());
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        // Checks the real grant state again instead of relying on deniedPermissions, and does so
        // for any request code. If the camera has been granted by now, it opens; otherwise the
        // settings dialog is offered.
        if (PermissionUtil.hasPermissions(this, CAMERA_PERMISSIONS)) {
            FileOperations.openCamera(this);
        } else {
            onCameraPermissionDenied(requestCode, deniedPermissions);
        }
    }

}
