/*
 * Shows a swipeable full-screen preview of media items handed over through TempStore, with the
 * current item's date and address, and either a trash menu or a select toggle. The static start
 * methods put the list and selector into TempStore and the start index into the intent. onCreate
 * binds views first, then loadData takes that data back out. Without a selector, the action bar
 * hides itself after five seconds without touch and the info layout shows in its place; every
 * touch restarts that countdown. Events from MainThreadPoster with index 8 or 9 drop the current
 * item, and the screen closes once the list is empty.
 */
package photo.view.hd.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;

import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtil;
import com.lb.library.ToastUtil;

import app.gallery.adapter.PhotoPreviewAdapter;
import app.gallery.media.SelectionManager;
import app.gallery.touch.IndexedEntity;
import app.gallery.touch.MainThreadPoster;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseGalleryPrivateActivity;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.tool.TempStore;
import photo.view.hd.gallery.tool.TimeFormatter;
import photo.view.hd.gallery.tool.UiUtils;
import photo.view.hd.gallery.view.dialog.BasePopup;
import photo.view.hd.gallery.view.dialog.TrashMenu;

public class PhotoPreviewSimilarPhotoActivity extends BaseGalleryPrivateActivity
    implements ViewPager.OnPageChangeListener, View.OnClickListener {
  private ViewPager viewPager;
  private ViewGroup actionBarLayout;
  private ImageView selectImage;
  private ViewGroup infoLayout;
  private BasePopup popupMenu;
  private TextView timeText;
  private TextView addressText;
  private PhotoPreviewAdapter adapter;
  /**
   * Index into previewList of the page on screen; onPageSelected keeps it in step, and it stays 0
   * unless loadData sets it.
   */
  private int currentIndex;
  /**
   * Non-null means select mode: the action bar stays visible, the menu is hidden, the select icon
   * shows, and showActionBar/hideActionBar return early.
   */
  private SelectionManager pictureSelector;

  /**
   * Replaced in loadData by the list from TempStore; this empty list only guards updateInfo until
   * then.
   */
  private ArrayList<MediaItem> previewList = new ArrayList<>();
  // Hides the action bar after a period without touches
  private Runnable hideBarTask =
      new Runnable() {
        @Override
        public void run() {
          if (actionBarLayout.getVisibility() == View.VISIBLE) {
            hideActionBar();
          }
        }
      };

  @Override
  public void onPageScrolled(int i, float v, int i1) {}

  @Override
  public void onPageSelected(int i) {
    adapter.pauseVideoAt(i);
    // Stored before updateInfo, which reads currentIndex to pick the entity whose date and address
    // are shown.
    PhotoPreviewSimilarPhotoActivity.this.currentIndex = i;
    updateInfo();
  }

  @Override
  public void onPageScrollStateChanged(int i) {}

  private void updateInfo() {
    // Returns before get() so an empty list or an index of -1 or less never throws here.
    if (previewList.size() == 0 || currentIndex <= -1) return;
    MediaItem entity = previewList.get(currentIndex);
    // A dateTaken of 0 counts as no date and blanks the field rather than formatting the epoch.
    if (entity.getDateTaken() == 0) {
      timeText.setText("");
    } else {
      String date = TimeFormatter.formatDate(entity.dateTaken);
      timeText.setText(date);
    }
    // The literal "unknow address" marker is treated like a missing address and shows as empty
    // text.
    if (entity.getFullAddress() == null || entity.getFullAddress().equals("unknow address")) {
      addressText.setText("");
    } else {
      addressText.setText(entity.getFullAddress());
    }
    // In select mode the icon mirrors whether the selector already holds this item, so it is
    // correct after each swipe.
    if (pictureSelector != null) selectImage.setSelected(pictureSelector.containsItem(entity));
  }

  private void hideActionBar() {
    // In select mode the bar must stay, so the hide task does nothing.
    if (pictureSelector != null) return;
    actionBarLayout.setVisibility(View.GONE);
    infoLayout.setVisibility(View.VISIBLE);
  }

  private void loadData() {
    // The list must have been stored by a start method; if TempStore gives null, a toast is shown
    // and the activity ends before any view uses the list.
    previewList = (ArrayList<MediaItem>) TempStore.take("preview_data", false);
    if (previewList == null) {
      ToastUtil.show(this, R.string.data_error);
      AndroidUtil.end(this);
      return;
    }
    // May be null, as start() stores null here; only startWithSelector stores a real selector.
    pictureSelector =
        (SelectionManager) TempStore.take("picture_selector", false);
    MediaItem selectedEntity =
        (MediaItem) getIntent().getSerializableExtra("preview_position");
    // With showHidden and no entity extra, the pager opens on the last item. With an entity extra
    // it uses the "position" extra, which both start methods set.
    if (AppConfig.showHidden && selectedEntity == null) {
      currentIndex = previewList.size() - 1;
    } else if (selectedEntity != null) {
      currentIndex = getIntent().getIntExtra("position", 0);
    }

    // setCurrentItem comes after setAdapter so the pager has pages to move to. The listener is
    // attached afterwards, so the first page gets no onPageSelected call; the updateInfo call at
    // the end covers it.
    adapter = new PhotoPreviewAdapter(this, previewList);
    viewPager.setAdapter(adapter);
    viewPager.setCurrentItem(currentIndex);
    viewPager.setOnPageChangeListener(this);
    if (pictureSelector != null) {
      actionBarLayout.setVisibility(View.VISIBLE);
      findViewById(R.id.imagePager_menu).setVisibility(View.GONE);
      selectImage.setVisibility(View.VISIBLE);
    } else {
      // showActionBar also starts the five-second hide countdown.
      showActionBar();
      findViewById(R.id.imagePager_menu).setVisibility(View.VISIBLE);
    }
    updateInfo();
  }

  private void initViews() {
    viewPager = findViewById(R.id.preview_view_pager);
    // Leaves a 10 dp gap between neighbouring pages.
    viewPager.setPageMargin(DensityUtil.dp2px(this, 10.0F));
    actionBarLayout = findViewById(R.id.actionbar_layout);
    View bottomBar = findViewById(R.id.bottombar_layotu);
    // The bottom bar is never used on this screen.
    bottomBar.setVisibility(View.GONE);
    infoLayout = findViewById(R.id.preview_info);
    selectImage = findViewById(R.id.select_image);
    timeText = findViewById(R.id.preview_time);
    // Time and address views become visible only when AppConfig enables them; otherwise they keep
    // the visibility set in the layout.
    if (AppConfig.showPicTime) timeText.setVisibility(View.VISIBLE);
    addressText = findViewById(R.id.preview_addr);
    if (AppConfig.showPicAddr) addressText.setVisibility(View.VISIBLE);
    // Back and menu both go through onStartClick, which drops rapid repeated taps.
    findViewById(R.id.imagePager_back)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                onStartClick(v);
              }
            });
    findViewById(R.id.imagePager_menu)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                onStartClick(v);
              }
            });
  }

  /**
   * Clears the selector slot, so a selector left from an earlier picker launch is not picked up.
   * dataList.get(position) throws if position is outside the list. Position is passed as an int,
   * so the pager opens on that item.
   */
  public static void start(
      BaseGalleryPrivateActivity activity,
      List<MediaItem> dataList,
      int position,
      GroupEntity group) {
    Intent intent = new Intent(activity, PhotoPreviewSimilarPhotoActivity.class);
    // The list travels through TempStore rather than the intent; only the entity and its int
    // position go into extras.
    TempStore.put("preview_data", dataList);
    TempStore.put("picture_selector", null);
    // The presence of this extra makes loadData read the "position" extra instead of falling back.
    intent.putExtra("preview_position", dataList.get(position));
    intent.putExtra("position", position);
    activity.startActivity(intent);
  }

  /**
   * Like start, but stores a selector so the preview opens in select mode. It also accepts any
   * Context, and dataList.get(position) throws for an out-of-range position.
   */
  public static void startWithSelector(
      Context context,
      List<MediaItem> dataList,
      SelectionManager selector,
      int position) {
    Intent intent = new Intent(context, PhotoPreviewSimilarPhotoActivity.class);
    TempStore.put("preview_data", dataList);
    TempStore.put("picture_selector", selector);
    intent.putExtra("preview_position", dataList.get(position));
    intent.putExtra("position", position);
    context.startActivity(intent);
  }

  private void showActionBar() {
    if (pictureSelector != null) return;
    actionBarLayout.setVisibility(View.VISIBLE);
    infoLayout.setVisibility(View.GONE);
    // Each time the bar is shown, the countdown starts again from 5000 ms.
    resetHideTimer();
  }

  private void resetHideTimer() {
    // Removing before posting leaves at most one pending hide task. Without it, every touch would
    // queue another task.
    actionBarLayout.removeCallbacks(hideBarTask);
    actionBarLayout.postDelayed(hideBarTask, 5000);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Every touch restarts the countdown, so the bar only hides after five seconds without
    // contact.
    resetHideTimer();
    // Any exception thrown while dispatching is swallowed and the event is reported as not
    // handled.
    try {
      return super.dispatchTouchEvent(ev);
    } catch (Exception ex) {
      return false;
    }
  }

  @Override
  public void onClick(View view) {
    // Any click in the popup closes it first.
    if (popupMenu != null) popupMenu.dismiss();
    switch (view.getId()) {
      case R.id.popup_tarsh_empty:
        // The current item is wrapped in a one-element list for deleteMedia; previewList itself is
        // not changed here.
        List<MediaItem> obj = new ArrayList<>(1);
        obj.add(previewList.get(currentIndex));
        FileOperations.deleteMedia(this, obj, null);
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photo_smillar_preview);
    // Registered before loadData and unregistered in onDestroy, so onDataChange can only run while
    // the activity lives.
    MainThreadPoster.getInstance().register(this);
    // initViews must run first because loadData uses viewPager, actionBarLayout, selectImage and
    // the text views.
    initViews();
    loadData();
  }

  @Subscribe
  public void onDataChange(IndexedEntity entity) {
    // Only indexes 8 and 9 remove the item at currentIndex; when that empties the list the
    // activity ends, otherwise the pager and info text are refreshed.
    if (entity.index == 8 || entity.index == 9) {
      previewList.remove(currentIndex);
      if (previewList.size() == 0) {
        AndroidUtil.end(this);
        return;
      }
      adapter.notifyDataSetChanged();
      updateInfo();
    }
  }

  @Override
  protected void onDestroy() {
    // Cancels a pending hide task so it cannot touch views after destroy.
    actionBarLayout.removeCallbacks(hideBarTask);
    MainThreadPoster.getInstance().unregister(this);
    super.onDestroy();
  }

  public void onStartClick(View view) {
    if (UiUtils.isFastClick()) return;
    switch (view.getId()) {
      case R.id.imagePager_back:
        onBackPressed();
        break;
      case R.id.imagePager_menu:
        // The menu opens only outside select mode and only while the bar is visible.
        if (pictureSelector != null) return;
        if (actionBarLayout.getVisibility() != View.VISIBLE) return;
        // This activity is passed as the click listener, so taps on menu items arrive in onClick.
        popupMenu = new TrashMenu(this, this);
        popupMenu.show(view);
        // Hiding the edit item and relabelling the other as delete leaves a single delete action.
        popupMenu.popupWindow.getContentView().findViewById(R.id.popup_tarsh_edit).setVisibility(View.GONE);
        TextView cursorView = popupMenu.popupWindow.getContentView().findViewById(R.id.popup_tarsh_empty);
        cursorView.setText(R.string.delete);
        break;
      case R.id.select_image:
        // The selector gets the opposite of the icon's current state, read before the icon itself
        // is flipped on the next line.
        if (pictureSelector != null)
          pictureSelector.selectItemAndRefresh(
              previewList.get(currentIndex), !selectImage.isSelected());
        selectImage.setSelected(!selectImage.isSelected());
        break;
      default:
        break;
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Regaining focus restarts the countdown; losing it cancels the task so the bar does not hide
    // while the window is unfocused.
    if (hasFocus) {
      resetHideTimer();
    } else {
      actionBarLayout.removeCallbacks(hideBarTask);
    }
  }
}
