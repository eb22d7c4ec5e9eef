/*
 * Full-screen pager for browsing a list of media items passed in through TempStore, with bars that
 * hide on a timer, an optional slideshow and file actions on the item on screen. A static start
 * method stores the list, and optionally a SelectionManager, under fixed keys and passes the
 * group, start item and flags as extras. initViews then binds the views, loads that data, shows
 * the bars and may schedule or start the slideshow. previewList and currentPosition are the shared
 * state: page changes, click handlers and Otto subscribers read the item at currentPosition, and
 * the subscribers add or remove entries and re-clamp the index. A main-looper handler drives bar
 * visibility with messages 0 and 1 and with delayed runnables that hide the bars or start the
 * slideshow.
 */
package photo.view.hd.gallery.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;

import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtil;
import com.lb.library.FileUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.ToastUtil;

import app.gallery.adapter.PhotoPreviewAdapter;
import app.media.loader.MediaScanner;
import app.gallery.touch.EntityListCarrier;
import app.gallery.touch.EntityListHolder;
import app.gallery.touch.IndexedEntity;
import app.gallery.touch.MainThreadPoster;
import app.gallery.touch.SizeHolder;
import app.gallery.media.SelectionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.activity.base.BottomRightPopup;
import photo.view.hd.gallery.activity.base.TopRightPopup;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.FavoritePathStore;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.tool.TempStore;
import photo.view.hd.gallery.tool.TimeFormatter;
import photo.view.hd.gallery.tool.UiUtils;
import photo.view.hd.gallery.view.PreviewPager;
import photo.view.hd.gallery.view.SlideView;
import photo.view.hd.gallery.view.dialog.PhotoPreviewMenu;
import photo.view.hd.gallery.view.dialog.PhotoRotateMenu;
import photo.view.hd.gallery.view.dialog.RenameDialog;

/**
 * Acts as its own pager listener and click listener. The slide view gets this as its click
 * listener, and the popup menus receive this as an argument.
 */
public class PhotoPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Static so a start method can set it before the activity exists. findViews reads it for the
     * bottom bar's first visibility and onDestroy resets it to false. Only startFromGroup sets it
     * to true.
     */
    private static boolean sBottomBarVisible;
    /**
     * True when the activity is launched with the is_slide extra; initViews then starts the
     * slideshow at once.
     */
    private boolean isSlide;
    /**
     * Comes from the updata_data extra, which only startFromGroup sets. onDataInsert uses it to
     * pick which branch may add new items.
     */
    private boolean isUpdateData;
    /**
     * Index into previewList of the item on screen. Actions and event handlers act on
     * previewList.get(currentPosition), so each list change below shifts or re-clamps it.
     */
    private int currentPosition;
    /**
     * Non-null only for selection-mode launches through startPreview. In that mode showBars and
     * hideBars do nothing and the check icon is shown instead.
     */
    private SelectionManager pictureSelector;
    private ViewGroup actionBarLayout;
    private ViewGroup bottomBarLayout;
    private ViewGroup infoLayout;
    private ViewGroup adBannerLayout;

    private ImageView selectImage;
    private TextView timeText, addressText;
    private TopRightPopup rotatePopup;
    private BottomRightPopup morePopup;
    private SlideView slideView;
    private boolean isSlideShowing;

    private boolean isAdClosed;
    private boolean isInsertPaused;
    private FrameLayout rootLayout;
    private GroupEntity groupEntity;
    private PreviewPager viewPager;

    private PhotoPreviewAdapter pagerAdapter;
    /**
     * loadIntentData replaces this with the list taken from TempStore, so this empty list only
     * exists before that call.
     */
    private ArrayList<MediaItem> previewList = new ArrayList<>();
    /**
     * Holds the system screen-off timeout in milliseconds once setupScreenOn reads it. It keeps
     * this initial value when the setting is not read or is not found.
     */
    private int screenOffTimeout = 15;

    /**
     * Runs on the main looper, so its messages and runnables may touch views directly. Message 0
     * shows the bars and hides them again 5000 ms later; message 1 cancels that pending hide and
     * hides the bars now.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    showBars();
                    postDelayed(hideRunnable, 5000);
                    break;
                case 1:
                    handler.removeCallbacks(hideRunnable);
                    hideBars();
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    };
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks the action bar first, so a hide that fires after the bars are already gone
            // does nothing.
            if (actionBarLayout.getVisibility() == View.VISIBLE) {
                hideBars();
            }
        }
    };
    /**
     * Raw screen Y of the last ACTION_DOWN and ACTION_UP. dispatchTouchEvent compares them to
     * detect an upward swipe and resets both to 0 after each up.
     */
    float touchDownY = 0;
    float touchUpY = 0;

    /**
     * Posted by scheduleSlideShow and removed on touch down, on stop and when the slideshow
     * starts, so it fires only if the delay passes untouched.
     */
    private Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            enterSlideMode();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        setTransparentStatusBar();
        rootLayout = (FrameLayout) view.findViewById(R.id.root);
        // Order matters here. findViews must bind the views before loadIntentData builds the pager
        // and bars, and setupScreenOn inside loadIntentData reads the screen timeout before
        // scheduleSlideShow uses it.
        findViews();
        loadIntentData();
        handler.sendEmptyMessage(0);
        // No timed slideshow while a selector is in edit mode. With no selector, the schedule
        // still depends on AppConfig.autoSlideshow.
        if (pictureSelector == null || !pictureSelector.isEditMode()) {
            scheduleSlideShow();

        }
        if (isSlide) {
            enterSlideMode();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sees every touch before any child view does. A touch down cancels the pending automatic
        // slideshow.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (handler != null)
                    handler.removeCallbacks(slideRunnable);
                touchDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                touchUpY = ev.getRawY();
                // Example: a down at y=900 and an up at y=650 is a 250 px upward move, more than
                // 200, so the current item's detail screen opens. A downward move or a shorter one
                // does nothing.
                if (touchUpY < touchDownY && Math.abs(touchUpY - touchDownY) > 200) {
                    if (previewList != null && !previewList.isEmpty()) {
                        DetailActivity.open(this, previewList.get(currentPosition));
                    }
                }
                touchUpY = 0;
                touchDownY = 0;
            case MotionEvent.ACTION_MOVE:
                break;

        }
        // Exceptions thrown while children handle the event are swallowed, and the event is
        // reported as not handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 加载intent数据
     */
    @SuppressWarnings("unchecked")
    private void loadIntentData() {
        // The list comes from the in-memory TempStore, not from the intent. A null result ends the
        // activity with an error toast before the pager gets an adapter.
        previewList = (ArrayList<MediaItem>) TempStore.take("preview_data", false);
        if (previewList == null) {
            ToastUtil.show(this, R.string.data_error);
            AndroidUtil.end(this);
            return;
        }
        // Null for group and slideshow launches, because those start methods store null under this
        // key.
        pictureSelector = (SelectionManager) TempStore.take("picture_selector", false);
        groupEntity = (GroupEntity) getIntent().getParcelableExtra("group_entity");
        isSlide = getIntent().getBooleanExtra("is_slide", false);
        isUpdateData = getIntent().getBooleanExtra("updata_data", false);
        MediaItem entity = (MediaItem) getIntent().getSerializableExtra("preview_position");
        // With AppConfig.showHidden and no start item, the last item is chosen; for an empty list
        // that is size - 1 = -1, which updateInfo tolerates. Otherwise the item whose filePath
        // equals the start item's is chosen. The loop does not stop at a match, so with duplicate
        // paths the last match wins. With no match the position stays 0.
        if (AppConfig.showHidden && entity == null){
            currentPosition = previewList.size() - 1;
        }else if (entity != null){
            //按路径查找要预览的图片的位置
            for (int i = 0; i < previewList.size(); i++) {
                String path = previewList.get(i).filePath;
                if (path != null && path.equals(entity.filePath)) {
                    currentPosition = i;
                }
            }
        }
        Log.d("preview-entity","mCurrentPosition==="+currentPosition);
        setupScreenOn();
        pagerAdapter = new PhotoPreviewAdapter(this, previewList);
        viewPager.setAdapter(pagerAdapter);
        // setCurrentItem runs before the listener is attached, so the first page does not trigger
        // onPageSelected. The updateInfo call below fills in the info for it instead.
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOnPageChangeListener(this);
        // In selection mode the action bar and check icon are shown directly, since showBars
        // ignores that mode.
        if (pictureSelector != null) {
            actionBarLayout.setVisibility(View.VISIBLE);
            selectImage.setVisibility(View.VISIBLE);
        } else {
            showBars();
        }
        //更新时间等信息
        updateInfo();
    }

    private void findViews() {
        slideView = (SlideView) findViewById(R.id.imagePager_SlideView);
        slideView.setOnClickListener(this);
        viewPager = (PreviewPager) findViewById(R.id.preview_view_pager);
        viewPager.setPageMargin(DensityUtil.dp2px(this, 10f));
        actionBarLayout = (ViewGroup) findViewById(R.id.actionbar_layout);
        bottomBarLayout = (ViewGroup) findViewById(R.id.bottombar_layotu);
        infoLayout = (ViewGroup) findViewById(R.id.imagePager_info);
        adBannerLayout = (ViewGroup) findViewById(R.id.main_adv_banner_layout_parent);
        selectImage = (ImageView) findViewById(R.id.select_image);
        timeText = (TextView) findViewById(R.id.imagePager_time);
        addressText = (TextView) findViewById(R.id.imagePager_addr);
        findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isAdClosed = true;
                adBannerLayout.setVisibility(View.GONE);
            }
        });
        // The back button goes through onStartClick, so it shares that method's fast-click guard.
        findViewById(R.id.imagePager_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartClick(view);
            }
        });
        // Info rows follow the time and address preferences. The bottom bar starts visible only if
        // startFromGroup set the static flag.
        updateInfoVisibility();
        bottomBarLayout.setVisibility(sBottomBarVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示详细图片列表
     */
    public static void startFromGroup(BaseActivity activity, List<MediaItem> list, int position, GroupEntity groupEntity) {
        // Stores the list and a null selector in TempStore and marks the launch as updata_data, so
        // onDataInsert keeps adding new items. It also makes the bottom bar start visible. A
        // position of -1 returns without starting anything; any other position must be a valid
        // index, or list.get throws.
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        if (position == -1) {
            return;
        }
        intent.putExtra("group_entity", groupEntity);
        intent.putExtra("preview_position", list.get(position));
        intent.putExtra("updata_data", true);
        TempStore.put("preview_data", list);
        TempStore.put("picture_selector", null);
        sBottomBarVisible = true;
        activity.startActivity(intent);
    }


    /**
     * 显示预览图片列表
     */
    public static void startPreview(Context context, List<MediaItem> list, SelectionManager pictureSelector, int index) {
        // Selection-mode launch: the selector travels through TempStore, and index must be a valid
        // index into list. No group is passed, so the groupEntity conditions in onDataChange and
        // onDataInsert are false.
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        TempStore.put("preview_data", list);
        TempStore.put("picture_selector", pictureSelector);
        intent.putExtra("preview_position", list.get(index));
        context.startActivity(intent);
    }


    /**
     * Starts in slide mode without a start item, so loadIntentData picks the last item when
     * AppConfig.showHidden is set and the first item otherwise.
     */
    public static void startSlideShow(Context context, List<MediaItem> data, GroupEntity groupEntity) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra("group_entity", groupEntity);
        intent.putExtra("is_slide", true);
        TempStore.put("preview_data", data);
        TempStore.put("picture_selector", null);
        context.startActivity(intent);
    }

    /**
     * Renames the item on screen. Input that trims to empty keeps the dialog open and shows a
     * toast. The dialog closes only when renameFile returns true, and onSuccess refreshes the info
     * row.
     */
    private void showRenameDialog() {
        final MediaItem item = previewList.get(currentPosition);
        RenameDialog dialog = new RenameDialog(
                PhotoPreviewActivity.this,
                2,
                new RenameDialog.InputDialogListener() {
                    @Override
                    public void onConfirm(AlertDialog dialog, String name) {
                        if (TextUtils.isEmpty(name.trim())) {
                            ToastUtil.show(PhotoPreviewActivity.this, getString(R.string.rename_not_empty));
                            return;
                        }
                        boolean success = FileOperations.renameFile(
                                PhotoPreviewActivity.this,
                                item, name,
                                new FileOperations.ResultListener() {
                                    @Override
                                    public void onSuccess() {
                                        updateInfo();
                                    }

                                    @Override
                                    public void onFailure(List<MediaItem> failedList) {
                                    }
                                }
                        );
                        if (success) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onEditTextReady(EditText editText) {
                        // Prefills the current name without its suffix and selects all of it, so
                        // typing replaces the whole name.
                        editText.setText(FileUtil.getNameWithoutSuffix(item.getFilePath()));
                        editText.setHint(item.isImage() ? R.string.new_picture_name : R.string.new_video_name);
                        editText.setSelectAllOnFocus(true);
                        editText.setHighlightColor(PhotoPreviewActivity.this.getResources().getColor(R.color.app_click_color));
                        KeyboardUtil.showSoftInput(editText, PhotoPreviewActivity.this);
                    }
                }
        );
        // If showing the dialog throws, the exception is only logged and no dialog appears.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupScreenOn() {
        // Keeps the screen on for any launch that may run a slideshow. It reads the system
        // screen-off timeout in milliseconds so scheduleSlideShow can cap its delay; if the
        // setting is missing, the field keeps its initial value.
        if (AppConfig.autoSlideshow || isSlide) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try {
                screenOffTimeout = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void showBars() {
        // Does nothing in selection mode, so timed show and hide leave alone the bars that
        // loadIntentData set up.
        if (pictureSelector == null) {
            actionBarLayout.setVisibility(View.VISIBLE);
            bottomBarLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void enterSlideMode() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        List<MediaItem> list;
        // Copies previewList so the reverse below never reorders the pager's data.
        list = new ArrayList<>(previewList);
        int mediaIndex = currentPosition;
        // Example with showHidden: list [A,B,C] at position 0 (A) becomes [C,B,A] at index 2, so
        // the slideshow still starts on A.
        if (AppConfig.showHidden){
            MediaItem item = previewList.get(mediaIndex);
            Collections.reverse(list);
            mediaIndex = list.indexOf(item);
        }
        // Hides all bars and cancels both pending runnables. This keeps the bars from reappearing
        // and keeps a scheduled start from restarting the slideshow.
        isSlideShowing = true;
        slideView.setData(list, mediaIndex);
        slideView.start();
        actionBarLayout.setVisibility(View.GONE);
        bottomBarLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(slideRunnable);
    }

    private void scheduleSlideShow() {
        if (!AppConfig.autoSlideshow) {
            return;
        }
        handler.removeCallbacks(slideRunnable);
        // AppConfig.maxSelection is read as the delay in seconds.
        int delaySeconds = AppConfig.maxSelection;
        // 延迟不超过系统息屏时间
        long delayMillis = delaySeconds * 1000 > screenOffTimeout ? (long) screenOffTimeout : delaySeconds * 1000;
        handler.postDelayed(slideRunnable, delayMillis);
    }

    private void updateInfo() {
        // Returns early for an empty list or a negative position, so the get below stays in range.
        if (previewList.size() == 0 || currentPosition <= -1) {
            return;
        }
        MediaItem item = previewList.get(currentPosition);
        // A dateTaken of 0 shows the literal text in place of a formatted date.
        if (item.getDateTaken() != 0) {
            timeText.setText(TimeFormatter.formatDate(item.getDateTaken()));
        } else {
            timeText.setText("unknow");
        }
        // The address row is hidden when the summary is empty, even if updateInfoVisibility showed
        // it.
        if (!TextUtils.isEmpty(item.getLocationSummary())) {
            addressText.setVisibility(View.VISIBLE);
            addressText.setText(item.getLocationSummary());
        } else {
            addressText.setVisibility(View.GONE);
        }
        // Keeps the check icon in step with the selector on each page change.
        if (pictureSelector != null) {
            selectImage.setSelected(pictureSelector.containsItem(item));
        }
    }

    /**
     * Only ever makes views visible. A view whose preference is off keeps whatever visibility the
     * layout gave it.
     */
    private void updateInfoVisibility() {
        if (AppConfig.showPicTime || AppConfig.showPicAddr) {
            infoLayout.setVisibility(View.VISIBLE);
        }
        if (AppConfig.showPicTime) {
            timeText.setVisibility(View.VISIBLE);
        }
        if (AppConfig.showPicAddr) {
            addressText.setVisibility(View.VISIBLE);
        }
    }

    private void hideBars() {
        // Mirrors showBars: selection mode keeps its bars.
        if (pictureSelector != null) {
            return;
        }
        actionBarLayout.setVisibility(View.GONE);
        bottomBarLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Resets the static flag so a later launch through another start method does not inherit a
        // visible bottom bar.
        sBottomBarVisible = false;
        if (actionBarLayout != null) {
            handler.removeCallbacks(hideRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The adapter gets the new position before currentPosition moves; then the info row is
        // refreshed for the new item.
        pagerAdapter.pauseVideoAt(position);
        currentPosition = position;
        updateInfo();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onRotateImage(SizeHolder sizeHolder) {
        // Rotates the current item by the event's count, the same argument the rotate menu passes
        // as 90, 270 or 180.
        FileOperations.rotateEntity(previewList.get(currentPosition), sizeHolder.count);
    }

    @Subscribe
    public void onDataChange(IndexedEntity holder) {
        // One subscriber handles several indexes: 3 reloads the current page, 11 refreshes an open
        // more menu, 5 inserts an item, 0 updates the address, and the set checked below removes
        // the current item.
        if (holder.index == 3) {
            pagerAdapter.reloadImage(currentPosition);
        }
        if (holder.index == 11 && morePopup != null) {
            morePopup.onPopupReady();
        }
        // Removal applies to indexes 6 to 10 always, to 4 only when there is a group, and to 1
        // only when the group id is 2.
        if (holder.index == 8 ||
                holder.index == 9 ||
                holder.index == 10 ||
                holder.index == 7 ||
                holder.index == 6 ||
                (holder.index == 4 && groupEntity != null) ||
                (holder.index == 1 &&
                        groupEntity != null &&
                        groupEntity.getGroupId() == 2)) {
            // For index 4 with group id 2, 3 or 5, the item is kept, but the pager and the info
            // are still refreshed.
            if (!(holder.index == 4 &&
                    groupEntity != null &&
                    (groupEntity.getGroupId() == 2 ||
                            groupEntity.getGroupId() == 5 ||
                            groupEntity.getGroupId() == 3))) {
                previewList.remove(currentPosition);
            }
            // When the list ends up empty the activity ends, so the clamp below never sees an
            // empty list.
            if (previewList.size() == 0) {
                AndroidUtil.end(this);
                return;
            }
            // Example: with 4 items at position 3, a removal leaves 3 items and the position drops
            // to 2. A removal from the middle keeps the index, which then points at the next item.
            if (currentPosition > previewList.size() - 1) {
                currentPosition = previewList.size() - 1;
            }
            pagerAdapter.notifyDataSetChanged();
            updateInfo();
        }
        MediaItem entity = holder.getEntity();
        // Index 5 inserts the event's item at the current index and then moves one to the right,
        // so the pager stays on the item it showed. Example: [A,B,C] at 1 (B) becomes [A,X,B,C] at
        // 2, still B. The position is first clamped to 0..size, the range List.add accepts.
        if (holder.index == 5 && entity != null) {
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            if (currentPosition > previewList.size()) {
                currentPosition = previewList.size();
            }
            previewList.add(currentPosition, entity);
            currentPosition++;
            pagerAdapter.setEntities(previewList);
            viewPager.setCurrentItem(currentPosition);
        }
        // Index 0 updates only the address text, using getAddress rather than the summary that
        // updateInfo shows.
        if (holder.index == 0) {
            MediaItem item = holder.getEntity();
            if (item != null) {
                addressText.setText(item.getAddress());
            }
        }
    }

    @Subscribe
    public void onDataInsert(EntityListHolder holder) {
        // A group launch (isUpdateData) accepts any batch unless inserts are paused. With
        // showHidden it appends and keeps the position. Otherwise it prepends and shifts the
        // position by the batch size, so the same item stays on screen: 5 items at 2 plus 3 new
        // items gives position 5.
        if (isUpdateData && !isInsertPaused) {
            if (AppConfig.showHidden){
                previewList.addAll(holder.getEntities());
            }else {
                previewList.addAll(0, holder.getEntities());
                currentPosition += holder.getEntities().size();
            }
            pagerAdapter.setEntities(previewList);
            viewPager.setCurrentItem(currentPosition);
        }
        // Other launches accept a batch only when its first item's bucket matches the group's;
        // they append or prepend the same way as the branch above.
        if (!isUpdateData &&
                holder.getEntities().size() > 0 &&
                groupEntity != null &&
                holder.getEntities().get(0).getBucketId() == groupEntity.getBucketId()) {
            if (AppConfig.showHidden){
                previewList.addAll(holder.getEntities());
            }else {
                previewList.addAll(0, holder.getEntities());
                currentPosition += holder.getEntities().size();
            }
            pagerAdapter.setEntities(previewList);
            viewPager.setCurrentItem(currentPosition);
        }
    }

    @Subscribe
    public void onSearchInsert(EntityListCarrier carrier) {
        // Appends search results at the end, so the current item's index does not change. The
        // clamp only pulls an out-of-range position back into the list.
        if (!carrier.getEntities().isEmpty()) {
            previewList.addAll(carrier.getEntities());
            pagerAdapter.setEntities(previewList);
            if (currentPosition > previewList.size() - 1) {
                currentPosition = previewList.size() - 1;
            }
            viewPager.setCurrentItem(currentPosition);
        }
    }

    /**
     * Dispatches bar buttons by view id; the back button listener in findViews calls it too.
     * UiUtils.isFastClick drops rapid repeat clicks.
     */
    public void onStartClick(View view) {
        if (UiUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.imagePager_back:
                onBackPressed();
                break;
            // Media type 3 and GIFs get a toast and go no further; other items are passed to
            // shareSingleImage.
            case R.id.imagePager_edit:
                MediaItem currentItem = previewList.get(currentPosition);
                if (currentItem == null) {
                    return;
                }
                if (currentItem.getMediaType() == 3) {
                    showToast(R.string.no_video);
                    return;
                }
                if (currentItem.mimeType != null && currentItem.mimeType.equals("image/gif")) {
                    showToast(R.string.no_gif);
                    return;
                }
                FileOperations.shareSingleImage(PhotoPreviewActivity.this, previewList.get(currentPosition));
                break;
            case R.id.imagePager_decode:
                List<MediaItem> decodeList = new ArrayList<>(1);
                decodeList.add(previewList.get(currentPosition));
                FileOperations.decryptFiles(
                        PhotoPreviewActivity.this,
                        decodeList,
                        false,
                        new FileOperations.ResultListener() {
                            @Override
                            public void onSuccess() {
                                // Posts an index-7 event on success, one of the indexes on which
                                // onDataChange removes the current item.
                                MainThreadPoster.getInstance().post(IndexedEntity.createWithIndex(7));
                            }

                            @Override
                            public void onFailure(List<MediaItem> failedList) {
                            }
                        }
                );
                break;
            // Passes the whole list as well as the current item.
            case R.id.imagePager_share:
                ShareActivity.startFromBase(
                        PhotoPreviewActivity.this,
                        previewList,
                        null,
                        previewList.get(currentPosition));
                break;
            case R.id.imagePager_encrypt:
                List<MediaItem> encryItemList = new ArrayList<>(1);
                encryItemList.add(previewList.get(currentPosition));
                FileOperations.hideFiles(
                        PhotoPreviewActivity.this,
                        encryItemList,
                        new FileOperations.ResultListener() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure(List<MediaItem> failedList) {

                            }
                        }
                );
                break;
            case R.id.imagePager_puzzle:
                ArrayList<MediaItem> mediaEntityList = new ArrayList<>();
                mediaEntityList.add(previewList.get(currentPosition));
                FileOperations.makeCollage(PhotoPreviewActivity.this, mediaEntityList);
                break;
            // Both listeners are empty, so previewList is not changed here.
            case R.id.imagePager_delete:
                List<MediaItem> deleteList = new ArrayList<>(1);
                deleteList.add(previewList.get(currentPosition));
                FileOperations.deleteWithDialog(PhotoPreviewActivity.this, deleteList, false, false,
                        new FileOperations.ResultListener() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure(List<MediaItem> failedList) {
                            }
                        }
                );
                break;
            // The selector gets the opposite of the icon's current state, and then the icon flips.
            // Without a selector only the icon flips.
            case R.id.select_image:
                if (pictureSelector != null) {
                    pictureSelector.selectItemAndRefresh(previewList.get(currentPosition), !selectImage.isSelected());
                }
                selectImage.setSelected(!selectImage.isSelected());
                break;
            case R.id.preview_cut:
                FileOperations.prepareEntity(this, previewList.get(currentPosition));
                break;
            // The menu opens only while the bars are visible. It is kept in morePopup so that
            // onClick and index-11 events can reach it.
            case R.id.imagePager_more_menu:
                if (actionBarLayout.getVisibility() == View.VISIBLE) {
                    morePopup = new PhotoPreviewMenu(this, this, previewList.get(currentPosition));
                    morePopup.showAt(view);
                }

                break;
            default:
                break;
        }
    }

    public void showToast(int res) {
        Toast.makeText(this, getResources().getString(res), Toast.LENGTH_SHORT).show();
    }

    /**
     * Leaves the slideshow on the item it reached. The position becomes previewList.indexOf of
     * what slideView.getIndex() returns, which is -1 when that value is not in the list. The pager
     * then jumps there without animation.
     */
    public void exitSlideMode() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isSlideShowing = false;
        currentPosition = previewList.indexOf(slideView.getIndex());
        viewPager.setCurrentItem(currentPosition, false);
        slideView.stop();
        showBars();
    }

    @Override
    public void onBackPressed() {
        // While the slideshow runs, back only leaves it; a second back closes the activity.
        if (isSlideShowing) {
            exitSlideMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Dismisses any open more or rotate popup first, so each choice closes its menu.
        if (morePopup != null) {
            morePopup.dismiss();
        }
        if (rotatePopup != null) {
            rotatePopup.dismiss();
        }
        switch (view.getId()) {
            case R.id.imagePager_SlideView:
                exitSlideMode();
                break;
            case R.id.main_rotate:
                rotatePopup = new PhotoRotateMenu(PhotoPreviewActivity.this, this);
                rotatePopup.showAt(view);
                break;

            // Right, left and 180 map to 90, 270 and 180. Each menu id shares a case with its
            // main_ twin.
            case R.id.menu_rotate_right:
            case R.id.main_rotate_right:
                FileOperations.rotateEntity(previewList.get(currentPosition), 90);
                break;

            case R.id.menu_rotate_left:
            case R.id.main_rotate_left:
                FileOperations.rotateEntity(previewList.get(currentPosition), 270);
                break;
            case R.id.menu_rotate_180:
            case R.id.main_rotate_180:
                FileOperations.rotateEntity(previewList.get(currentPosition), 180);
                break;
            case R.id.main_favorite:
                MediaItem mediaItem = previewList.get(currentPosition);
                List<MediaItem> imageEntityList = new ArrayList<>(1);
                imageEntityList.add(mediaItem);
                // Hidden files are copied back to the folder saved by the other branch, keyed by
                // mediaId plus file name. With no saved folder the copy goes to DCIM/Camera on
                // external storage.
                if (mediaItem.isHiddenFile()) {
                    List<String> recoverPath = new ArrayList<>();
                    File file = new File(mediaItem.filePath);
                    String path = FavoritePathStore.getPath(mediaItem.mediaId + file.getName(), "");
                    if (path == null || path.equals("")) {
                        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
                    }
                    recoverPath.add(path);
                    FileOperations.copyEachWithNames(PhotoPreviewActivity.this, imageEntityList, null, recoverPath, false, true);
                } else {
                    imageEntityList = new ArrayList<>();
                    // Files already under DCIM/Favorite are left out, so addToFavorites receives
                    // an empty list. For other files, the parent folder is saved under the same
                    // key first so the item can later be restored there.
                    if (mediaItem.filePath != null && !mediaItem.filePath.contains("DCIM/Favorite")) {

                        File file = new File(mediaItem.filePath);
                        FavoritePathStore.putPath(mediaItem.mediaId + file.getName(), file.getParent());
                        imageEntityList.add(mediaItem);
                    }
                    FileOperations.addToFavorites(PhotoPreviewActivity.this, imageEntityList, !mediaItem.isHiddenFile());
                }
                break;
            case R.id.main_set_up_photos:
                FileOperations.attachImage(PhotoPreviewActivity.this, previewList.get(currentPosition));
                break;
            case R.id.main_slide:
                enterSlideMode();
                break;
            case R.id.main_rename:
                showRenameDialog();
                break;
            // Copy and move both open PasteActivity with request 120 and operation 3 or 4.
            // onActivityResult reads the chosen path and the operation back and runs it on the
            // current item.
            case R.id.main_copy:
                Intent i = new Intent(PhotoPreviewActivity.this, PasteActivity.class);
                i.putExtra("operation", 3);
                this.startActivityForResult(i, 120);
                break;
            case R.id.main_move:
                Intent moveIntent = new Intent(PhotoPreviewActivity.this, PasteActivity.class);
                moveIntent.putExtra("operation", 4);
                this.startActivityForResult(moveIntent, 120);
                break;
            case R.id.main_add_to://移动到其他相册
                List<MediaItem> mList = new ArrayList<>(1);
                mList.add(previewList.get(currentPosition));
                MoveActivity.startFromPreview(PhotoPreviewActivity.this, mList);
                break;
            case R.id.main_exif:
                DetailActivity.open(this, previewList.get(currentPosition));
                break;
            case R.id.main_delete_device:
                List<MediaItem> items = new ArrayList<>(1);
                items.add(previewList.get(currentPosition));
                FileOperations.deleteMedia(this, items, null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These request and result pairs trigger a fresh media load through MediaScanner.
        if ((requestCode == 3 && resultCode == RESULT_OK) ||
                (requestCode == 2 && resultCode == RESULT_OK) ||
                requestCode == 1 ||
                (requestCode == 4 && resultCode == 4)) {
            MediaScanner.getInstance().startLoad();
        }
        // For request 120 only RESULT_OK is handled. data must then carry path and operation, and
        // an operation other than 3 or 4 does nothing.
        if (requestCode == 120) {
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("path");
                int type = data.getIntExtra("operation", -1);
                MediaItem entity = previewList.get(currentPosition);
                List<MediaItem> list = new ArrayList<>();
                list.add(entity);
                if (type == 3)
                    FileOperations.startCopyDialog(PhotoPreviewActivity.this, list, null, path, false);
                else if (type == 4)
                    FileOperations.startCopyWithDialog(PhotoPreviewActivity.this, list, null, path, false, true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus, for example to a dialog or popup, cancels the auto-hide so the bars stay
        // up behind it.
        if (!hasFocus) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    /**
     * Toggles the bars. Visible and focused sends message 1, which hides them now; hidden sends
     * message 0, which shows them and restarts the 5000 ms hide. Visible without focus does
     * nothing.
     */
    public void refreshBarsTimer() {
        if (actionBarLayout.getVisibility() == View.VISIBLE) {
            if (hasWindowFocus()) {
                handler.sendEmptyMessage(1);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a pending automatic slideshow start once the activity is no longer visible.
        if (handler != null)
            handler.removeCallbacks(slideRunnable);
    }
}
