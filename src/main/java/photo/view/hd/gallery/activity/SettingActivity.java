/*
 * Shows the gallery settings screen. It mirrors values held in static AppConfig fields and stores
 * each change through AppSettings. onCreate finds the views, wires each clickable one to onClick,
 * then loadSettings fills in current values and snapshots the hide-picture, lock and
 * default-option flags. Switches update AppConfig, AppSettings and the view together, and number
 * dialogs edit the two slideshow intervals. The trash-retention dialog schedules this activity as
 * a Runnable on the IO executor to delete expired trash. onDestroy compares the snapshots with
 * AppConfig and posts change events through MainThreadPoster.
 */
package photo.view.hd.gallery.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisario.appwall.AppWallManager;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.prisario.privacy.PrivacyPolicyConfig;
import com.lb.library.AndroidUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.ToastUtil;

import app.gallery.touch.FlagHolder;
import app.gallery.touch.MainThreadPoster;
import app.gallery.touch.Provider;
import app.gallery.touch.Spawner;

import app.gallery.media.MediaSetManager;

import lib.common.locale.AppRestarter;

import d.b.a.a.b.concurrent.ExecutorProvider;

import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseGalleryPrivateActivity;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.tool.TimeFormatter;
import photo.view.hd.gallery.tool.UiUtils;
import photo.view.hd.gallery.view.dialog.RenameDialog;
import photo.view.hd.gallery.view.dialog.TrashTimeDialog;

public class SettingActivity extends BaseGalleryPrivateActivity implements View.OnClickListener, Runnable {
    private ImageView autoSlideSwitch;
    private ImageView backButton;
    private TextView trashTimeText;
    private TextView playTimeText;

    private ImageView hidePicSwitch;
    private ImageView hideTrashSwitch;
    private ImageView showPicTimeSwitch;
    private ImageView showPicAddrSwitch;
    private TextView autoPlayTimeText;
    private LinearLayout autoSlideView;
    private LinearLayout slideTimeView;
    private ImageView languageSwitch;
    private TextView giftCountText;
    private LinearLayout similarPicView;
    private LinearLayout hotAppView;
    private RelativeLayout giftLayout;
    /**
     * AppConfig.enabledByDefault at load time; if it differs at onDestroy, a Spawner event is
     * posted.
     */
    private boolean savedOption;
    /**
     * The last value chosen with the hide-trash switch during this visit. It stays false if the
     * switch was never toggled, and it is always sent through FlagHolder on destroy.
     */
    private boolean trashHidden;
    /**
     * Hide-picture and lock flags at load time; if either differs at onDestroy, a Provider event
     * is posted.
     */
    private boolean savedHidePic;
    private boolean savedLockFlag;

    private LinearLayout privacyPolicyView;

    private void loadSettings() {
        savedHidePic = AppConfig.hidePic;
        savedLockFlag = AppConfig.lockFlag;
        savedOption = AppConfig.enabledByDefault;
        // The retention value in AppConfig.thumbnailSize selects the singular string below 2 and
        // the plural from 2 up, so 1 reads singular and 7 plural.
        trashTimeText.setText(getString(AppConfig.thumbnailSize < 2 ? R.string.setting_trash_time_value : R.string.setting_trash_times_value, String.valueOf(AppConfig.thumbnailSize)));
        // AppConfig.spanCount holds the manual slideshow interval and maxSelection the auto-play
        // one, matching where showSlideTimeDialog stores them.
        playTimeText.setText(String.format(getString(R.string.setting_slide_time_value), AppConfig.spanCount + ""));
        autoPlayTimeText.setText(String.format(getString(R.string.setting_slide_time_value), AppConfig.maxSelection + ""));
        hidePicSwitch.setSelected(AppConfig.hidePic);
        hideTrashSwitch.setSelected(AppConfig.hideTrash);
        showPicTimeSwitch.setSelected(AppConfig.showPicTime);
        showPicAddrSwitch.setSelected(AppConfig.showPicAddr);
        autoSlideSwitch.setSelected(AppConfig.autoSlideshow);
        // The language state comes from AppSettings rather than AppConfig, because the language
        // switch stores only there.
        languageSwitch.setSelected(AppSettings.getInstance().isUseEnglish());
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        findViewById(R.id.trash_time_view).setOnClickListener(this);
        slideTimeView.setOnClickListener(this);
        autoSlideView.setOnClickListener(this);
        hidePicSwitch.setOnClickListener(this);
        hideTrashSwitch.setOnClickListener(this);
        showPicTimeSwitch.setOnClickListener(this);
        showPicAddrSwitch.setOnClickListener(this);
        autoSlideSwitch.setOnClickListener(this);
        languageSwitch.setOnClickListener(this);
        similarPicView.setOnClickListener(this);
        hotAppView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
    }

    /**
     * Only finds views and sets display-only state; loadSettings fills in the current values
     * afterwards.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.setting_back_btn);
        slideTimeView = (LinearLayout) findViewById(R.id.slide_time_view);
        autoSlideView = (LinearLayout) findViewById(R.id.auto_slide_view);
        hidePicSwitch = (ImageView) findViewById(R.id.hide_pic_switch);
        hideTrashSwitch = (ImageView) findViewById(R.id.hide_trash_bin_switch);
        showPicTimeSwitch = (ImageView) findViewById(R.id.show_pic_time_switch);
        showPicAddrSwitch = (ImageView) findViewById(R.id.show_pic_addr_switch);
        autoSlideSwitch = (ImageView) findViewById(R.id.auto_slide_switch);
        languageSwitch = (ImageView) findViewById(R.id.language_switch);
        trashTimeText = (TextView) findViewById(R.id.trash_time_text);
        playTimeText = (TextView) findViewById(R.id.play_time_text);
        autoPlayTimeText = (TextView) findViewById(R.id.auto_play_time_text);

        similarPicView = (LinearLayout) findViewById(R.id.similar_pic_view);
        hotAppView = (LinearLayout) findViewById(R.id.hot_app);

        giftLayout = (RelativeLayout) findViewById(R.id.rl_quan);
        giftCountText = (TextView) findViewById(R.id.main_gift_count);

        privacyPolicyView = (LinearLayout) findViewById(R.id.privacy_policy);

        trashTimeText.setCompoundDrawables(null, null, UiUtils.getSlideDrawable(this), null);
        playTimeText.setCompoundDrawables(null, null, UiUtils.getSlideDrawable(this), null);
        autoPlayTimeText.setCompoundDrawables(null, null, UiUtils.getSlideDrawable(this), null);

        // The auto-play interval row is shown only while auto slideshow is on; the
        // auto_slide_switch case keeps it in step.
        if (AppConfig.autoSlideshow) {
            autoSlideView.setVisibility(View.VISIBLE);
        }
        refreshGiftCount();
    }

    /**
     * Runs on the UI thread with the trash items loaded by run(), and hands them to
     * FileOperations.deleteExpiredItems.
     */
    private void showEntries(final List<MediaItem> arrayList) {
        FileOperations.deleteExpiredItems(arrayList);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * When the count is 0 the badge is hidden with INVISIBLE, which keeps its space; otherwise the
     * count is shown. onResume repeats this so a count changed elsewhere is picked up.
     */
    private void refreshGiftCount() {
        if (giftLayout != null && giftCountText != null) {

            if (AppWallManager.getInstance().getGiftCount() == 0) {
                giftLayout.setVisibility(View.INVISIBLE);
            } else {
                giftLayout.setVisibility(View.VISIBLE);
            }
            giftCountText.setText("" + AppWallManager.getInstance().getGiftCount());
        }
    }


    /**
     * One dialog serves both intervals. isAutoPlay selects the hint, the starting value, the
     * length cap, and the AppConfig and AppSettings fields written on confirm.
     */
    private void showSlideTimeDialog(final boolean isAutoPlay) {

        RenameDialog playTimeDialog = new RenameDialog(this, 3, new RenameDialog.InputDialogListener() {
            @Override
            public void onConfirm(AlertDialog dialog, String fileName) {
                // Rejects an empty entry or one with a leading zero: "0" and "05" fail while "5"
                // passes. Together with the number-only input and the length filter, this limits
                // manual values to 1-9 and auto-play values to 1-999.
                if (TextUtils.isEmpty(fileName) || fileName.startsWith("0")) {
                    ToastUtil.show(SettingActivity.this, getString(R.string.setting_set_play_time_invalid));
                    return;
                }

                if (isAutoPlay) {
                    autoPlayTimeText.setText(String.format(getString(R.string.setting_slide_time_value), fileName));
                    // The value is kept as an int in AppConfig and as the entered string in
                    // AppSettings.
                    AppConfig.maxSelection = Integer.parseInt(fileName);
                    AppSettings.getInstance().setAutoSlideTime(fileName);
                } else {
                    playTimeText.setText(String.format(getString(R.string.setting_slide_time_value), fileName));
                    AppConfig.spanCount = Integer.parseInt(fileName);
                    AppSettings.getInstance().setSlideTime(fileName);
                }

                dialog.dismiss();
            }

            @Override
            public void onEditTextReady(EditText editText) {

                int intputMaxLengthCount = 0;
                if (isAutoPlay) {
                    editText.setHint(R.string.setting_set_play_auto_time_hint);
                    editText.setText(AppConfig.maxSelection + "");
                    intputMaxLengthCount = 3;
                } else {
                    editText.setText(AppConfig.spanCount + "");
                    editText.setHint(R.string.setting_set_play_time_hint);
                    intputMaxLengthCount = 1;
                }

                // The filter caps the number of digits: 3 for auto-play, 1 for manual.
                InputFilter[] filters = {new InputFilter.LengthFilter(intputMaxLengthCount)};
                editText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                editText.setFilters(filters);
                editText.setSelectAllOnFocus(true);
                editText.setHighlightColor(getResources().getColor(R.color.app_click_color));
                KeyboardUtil.showSoftInput(editText, SettingActivity.this);
            }
        });

        int resid = isAutoPlay ? R.string.setting_set_auto_play_time : R.string.setting_set_play_time;
        // Any exception from showing the dialog is only printed, and the screen carries on.
        try {
            playTimeDialog.showWithTitle(getString(resid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.similar_pic_view:
                AndroidUtil.start(SettingActivity.this, SimilarPhotoScanActivity.class);
                break;
            case R.id.hide_pic_switch:
                // Each switch flips its selected state. Config, stored setting and view change
                // only when the new value differs from AppConfig, so the three stay aligned.
                boolean hidePic = !hidePicSwitch.isSelected();
                if (AppConfig.hidePic != hidePic) {
                    AppConfig.hidePic = hidePic;
                    AppSettings.getInstance().setHidePic(hidePic);
                    hidePicSwitch.setSelected(hidePic);
                }

                break;
            case R.id.slide_time_view:
                showSlideTimeDialog(false);
                break;
            case R.id.auto_slide_view:
                showSlideTimeDialog(true);
                break;
            case R.id.hide_trash_bin_switch:
                boolean hideTrash = !hideTrashSwitch.isSelected();
                if (AppConfig.hideTrash != hideTrash) {
                    AppConfig.hideTrash = hideTrash;
                    AppSettings.getInstance().setHideTrash(hideTrash);
                    hideTrashSwitch.setSelected(hideTrash);
                    // Recorded for onDestroy, which passes it on with the FlagHolder event.
                    trashHidden = hideTrash;
                }
                break;
            case R.id.show_pic_time_switch:
                boolean showTime = !showPicTimeSwitch.isSelected();
                if (AppConfig.showPicTime != showTime) {
                    AppConfig.showPicTime = showTime;
                    AppSettings.getInstance().setShowPicTime(showTime);
                    showPicTimeSwitch.setSelected(showTime);
                }

                break;
            case R.id.show_pic_addr_switch:
                boolean showAddr = !showPicAddrSwitch.isSelected();
                if (AppConfig.showPicAddr != showAddr) {
                    AppConfig.showPicAddr = showAddr;
                    AppSettings.getInstance().setShowPicAddr(showAddr);
                    showPicAddrSwitch.setSelected(showAddr);
                }

                break;
            case R.id.auto_slide_switch:
                boolean autoSlide = !autoSlideSwitch.isSelected();
                if (AppConfig.autoSlideshow != autoSlide) {
                    AppConfig.autoSlideshow = autoSlide;
                    AppSettings.getInstance().setAutoPlaySlide(autoSlide);
                    // Shows or hides the auto-play interval row to follow the new setting.
                    if (AppConfig.autoSlideshow) {
                        autoSlideView.setVisibility(View.VISIBLE);
                    } else {
                        autoSlideView.setVisibility(View.GONE);
                    }
                    autoSlideSwitch.setSelected(autoSlide);
                }

                break;
            case R.id.language_switch:
                boolean useEnglish = !languageSwitch.isSelected();
                // Unlike the other switches, this has no equality check. It resets TimeFormatter,
                // saves the choice and restarts through AppRestarter on every tap.
                TimeFormatter.reset();
                AppSettings.getInstance().setUseEnglish(useEnglish);
                languageSwitch.setSelected(useEnglish);
                AppRestarter.restart(SettingActivity.this);
                break;
            case R.id.trash_time_view:
                new TrashTimeDialog(this, new TrashTimeDialog.TrashTimeListener() {
                    @Override
                    public void onTrashTimeSet(int retentionSpanIndex) {
                        // Shows the chosen value with the same singular/plural rule as
                        // loadSettings. The deletion itself runs later in run() on the IO
                        // executor.
                        trashTimeText.setText(getString(retentionSpanIndex < 2 ? R.string.setting_trash_time_value : R.string.setting_trash_times_value, String.valueOf(retentionSpanIndex)));
                        ExecutorProvider.getIoExecutor().execute(SettingActivity.this);
                    }
                }).show();
                break;
            case R.id.setting_back_btn:
                AndroidUtil.end(this);
                break;

            case R.id.hot_app:
                AppWallManager.getInstance().openAppWall(this);
                break;

            case R.id.privacy_policy:
                // Configures the privacy page with the bundled AppPrivacy.txt asset, a remote
                // copy, the grid background colour, a black title with no title background,
                // semi-transparent black text and a light status bar.
                PrivacyPolicyConfig privacyPolicyConfig = new PrivacyPolicyConfig();
                privacyPolicyConfig.setAssetFile("AppPrivacy.txt");
                privacyPolicyConfig.setUrl("https://docs.example/AppPrivacy.txt");
                privacyPolicyConfig.setBackground(new ColorDrawable(getResources().getColor(R.color.grid_view_color)));
                privacyPolicyConfig.setTitleColor(Color.BLACK);
                privacyPolicyConfig.setTitleBackground(null);
                privacyPolicyConfig.setTextColor(0xDE000000);
                privacyPolicyConfig.setLightStatusBar(true);
                privacyPolicyConfig.setStatusBarBackground(null);
                PrivacyPolicyActivity.start(this, privacyPolicyConfig);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Intent intent = getIntent();
        if (intent != null) {
            intent.getBooleanExtra("isInLock", false);
        }
        initViews();
        // initViews must run first, because bindListeners and loadSettings use the fields it
        // assigns.
        bindListeners();
        loadSettings();
    }

    @Override
    protected void onDestroy() {

        // The FlagHolder event is posted on every exit. The other two events go out only when the
        // matching snapshot no longer equals AppConfig.
        MainThreadPoster.getInstance().post(FlagHolder.create(trashHidden));
        if (savedHidePic != AppConfig.hidePic || savedLockFlag != AppConfig.lockFlag) {
            MainThreadPoster.getInstance().post(Provider.create());
        }
        if (savedOption != AppConfig.enabledByDefault) {
            MainThreadPoster.getInstance().post(Spawner.create());
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshGiftCount();
    }

    @Override
    public void run() {
        // Runs on the IO executor, so the trash items load off the main thread; runOnUiThread then
        // passes them to showEntries.
        final List<MediaItem> trashItems = MediaSetManager.getInstance().loadTrashItems();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showEntries(trashItems);
            }
        });
    }
}
