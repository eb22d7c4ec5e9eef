/*
 * Process-wide setup that runs once in onCreate. It publishes the instance and initialises the
 * shared libraries, the locale restarter, the file task manager and the image loader. It copies
 * stored settings into AppConfig and creates the default data file and the DCIM/Video folder. A
 * listener on AppStateTracker clears AppConfig.privacyUnlocked and posts a Supplier task when the
 * state returns from 0 to 1 after long enough away. Configuration changes reset TimeFormatter and
 * are passed to AppRestarter.
 */
package photo.view.hd.gallery.activity.base;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import app.gallery.touch.MainThreadPoster;
import app.gallery.touch.Supplier;
import app.file.task.TaskManager;
import lib.common.locale.AppRestarter;
import app.photoeditor.util.AppPrefs;
import app.photoeditor.util.MediaStoreHelper;

import com.lb.library.AndroidUtil;
import com.lb.library.LogUtil;
import com.lb.library.setup.LibrarySetup;

import java.io.File;
import java.io.IOException;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.tool.AdHelper;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.GalleryFolders;
import photo.view.hd.gallery.tool.TimeFormatter;
import photo.view.hd.gallery.tool.WindowCompat;
import photo.view.hd.gallery.view.ImageLoaders.GlideLoader;

@SuppressLint("StaticFieldLeak")
public class MyApplication extends MultiDexApplication {

    /**
     * Set at the start of onCreate; null until the application object has been created.
     */
    public static MyApplication instance;

    public static int launchCount;
    public static int resumeCount;

    /**
     * Last state seen from AppStateTracker, starting at 1; only switches from 1 to 0 and from 0 to
     * 1 trigger any action.
     */
    private int foregroundState = 1;
    /**
     * elapsedRealtime at the last switch from 1 to 0; that clock keeps counting during deep sleep,
     * so sleep time counts as time away.
     */
    private long lastSwitchTime;

    private void ensureResourcesReady() {
        // 检测资源是否能够获取，如果为空，结束本进程
        if (getResources() == null) {
            // onCreate sets LogUtil.enabled to false before calling this, so the message is not
            // printed during startup.
            if (LogUtil.enabled) {
                Log.e("MyApplication", "app is replacing...kill");
            }
            // 没有获得资源，杀死进程
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void createVideoDirectory() {
        String imgPath;
        String state = Environment.getExternalStorageState();
        // Only runs while external storage is mounted; otherwise the folder is skipped without
        // notice, and the result of mkdirs is ignored.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            imgPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "DCIM"
                    + File.separator + "Video";

            File img = new File(imgPath);
            if (!img.exists()) {
                //noinspection ResultOfMethodCallIgnored
                img.mkdirs();
            }
        }
    }

    private void loadSettings() {

        AppConfig.thumbnailSize = AppSettings.getInstance().getTrashTime();
        // parseInt throws NumberFormatException if the stored string is not a plain integer, which
        // would abort onCreate.
        AppConfig.spanCount = Integer.parseInt(AppSettings.getInstance().getSlideTime());
        AppConfig.maxSelection = Integer.parseInt(AppSettings.getInstance().getAutoSlideTime());

        AppConfig.hidePic = AppSettings.getInstance().isHidePic();
        AppConfig.hideVideo = AppSettings.getInstance().isHideVideo();
        AppConfig.hideTrash = AppSettings.getInstance().isHideTrash();

        AppConfig.showPicTime = AppSettings.getInstance().isShowPicTime();
        AppConfig.showPicAddr = AppSettings.getInstance().isShowPicAddr();
        AppConfig.enabledByDefault = AppSettings.getInstance().isShowLocationAlbum();

        AppConfig.autoSlideshow = AppSettings.getInstance().isAutoPlaySlide();
        AppConfig.lockImmediately = AppSettings.getInstance().isLockImmediately();

        // flagV is set only when no security question is stored and getCloseTip is below 3; a
        // count of 2 sets it, 3 does not. Nothing here sets it back to false.
        if (TextUtils.isEmpty(AppSettings.getInstance().getSecurityQuestion())
                && AppSettings.getInstance().getCloseTip() < 3) {
            AppConfig.flagV = true;
        }
    }

    public void createDataFile() {
        File defaultDatabase = new File(GalleryFolders.defaultImagePath);
        // A trailing separator selects a directory: a path ending in "/" goes to mkdir, any other
        // path to createNewFile.
        boolean isDir = GalleryFolders.defaultImagePath.endsWith(File.separator);

        File parent = defaultDatabase.getParentFile();
        // The parent is created first because neither createNewFile nor mkdir creates missing
        // parents.
        if (!parent.exists()) {
            parent.mkdirs();
        }

        try {
            if (!isDir) {
                defaultDatabase.createNewFile();
            } else {
                defaultDatabase.mkdir();
            }
        } catch (IOException e) {
            // The IOException is logged and not rethrown, so startup continues without the file.
            LogUtil.logError("FileUtil", e);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        TimeFormatter.reset();
        AppRestarter.onApplicationConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Log.d("MyApplication", "onCreate");
        com.lb.library.AppStateTracker.getInstance().init(this);

        AndroidUtil.init(this, -1571910944);

        //关闭LOG
        LogUtil.enabled = false;
        WindowCompat.initForSdk(this);
        ensureResourcesReady();
        LibrarySetup.init();

        // The restarter condition reads isUseEnglish on each check, so changing the setting takes
        // effect without rebuilding the condition.
        AppRestarter.setCondition(new AppRestarter.RestartCondition() {
            @Override
            public boolean isEnabled() {
                return AppSettings.getInstance().isUseEnglish();
            }
        });

        TaskManager.getInstance().init(this)
                .setHiddenFolderPath(Environment.getExternalStorageDirectory() + "/GalleryAndroid3D/Hide_File/")
                .setHiddenFileName(".hide_image")
                .setShowLog(false)
                .setAccentColor(getResources().getColor(R.color.activity_theme))
                .setPlaceholder(getResources().getDrawable(R.drawable.accet_progress_drawable));

        // Fills AppConfig, including lockImmediately, which the state listener below reads each
        // time the app comes back.
        loadSettings();

        MediaStoreHelper.folderName = "Gallery3D";
        AppPrefs.getInstance().initPreferences(this);

        com.lb.library.AppStateTracker.getInstance().addListener(new com.lb.library.AppStateTracker.AppStateListener() {
            @Override
            public void onAppStateChanged(int state) {
                // Example: away 90 s without lockImmediately gives 90000 > 60000, so a Supplier
                // task is posted and privacyUnlocked is cleared; away 30 s does nothing. With
                // lockImmediately the threshold is 0, so any measurable time away triggers it.
                if(foregroundState == 1 && state == 0){
                    lastSwitchTime = SystemClock.elapsedRealtime();
                } else if(foregroundState == 0 && state == 1) {
                    if (SystemClock.elapsedRealtime() - lastSwitchTime > (AppConfig.lockImmediately ? 0 : 60 * 1000)) {
                        MainThreadPoster.getInstance().post(Supplier.create());
                        AppConfig.privacyUnlocked = false;
                    }
                }
                // The new state is stored on every change, including values other than 0 and 1.
                if (foregroundState != state) {
                    foregroundState = state;
                }
            }
        });

        createDataFile();
        createVideoDirectory();

        GlideLoader.init(this);
        GalleryFolders.copyDefaultImage(this);

        AdHelper.destroyAds(this);
   }
}
