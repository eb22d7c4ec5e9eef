/*
 * Hosts the collage editor. It reads photos from the launching intent, picks a template for their
 * count, and lays them out in a square frame as wide as the screen. The bottom option buttons open
 * panels, each created on first use and reused after that. The top bar slides in and out through
 * two animators that change its top margin. Back presses and touches first close the open overlays
 * in a fixed order before any exit. Saving draws the frame into a bitmap, writes it on a pool
 * thread, and finishes on the UI thread; child activities send results back by request code to
 * change the layout.
 */
package com.prisario.photoeditor.activity;

import app.photo.editor.R;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import android.support.graphics.drawable.VectorDrawableCompat;

import app.photo.editor.panel.collage.BackgroundPanel;
import app.collage.adjust.CollageOptionsPanel;
import app.collage.adjust.CollagePhotoPanel;
import app.collage.adjust.CollageToolPanel;
import app.photo.editor.panel.collage.ColorPanel;
import app.collage.adjust.FolderPanel;
import app.photo.editor.panel.collage.GridMenu;
import app.collage.adjust.PanelContainer;
import app.collage.adjust.TextStickerPanel;

import app.photoeditor.media.store.MediaObserver;

import photoeditor.collage.anim.AnimatedPanel;

import app.photoeditor.util.ActivityNavigator;
import app.photoeditor.util.BitmapCache;
import app.photoeditor.util.KeyboardVisibilityHelper;
import app.photoeditor.util.ViewUtils;

import photo.view.hd.gallery.activity.base.BaseActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelView;
import com.prisario.photoeditor.myview.sticker.DeleteIconEvent;
import com.prisario.photoeditor.myview.sticker.StickerIcon;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.prisario.photoeditor.myview.sticker.ZoomIconEvent;
import com.prisario.photoeditor.myview.template.util.TemplatePicker;
import com.prisario.photoeditor.myview.template.entity.TemplateItem;
import com.lb.library.DensityUtil;
import com.lb.library.FileUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;
import d.b.a.a.b.concurrent.ExecutorProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 拼图的主Activity，主要功能：1.图片加载 2.保存拼图 3.顶部栏的收起与显示。
 * 返回时将拼图中的图片通过结果传回调用方。
 */
public class GridCollageActivity extends BaseActivity
        implements View.OnClickListener, View.OnTouchListener, ValueAnimator.AnimatorUpdateListener {

    /**
     * Taken from the "OPEN_KEY" extra. The value 0 opens grid menu tab 3 and selects groupName
     * there. The value 1 opens the folder panel and selects groupName as a folder. Any other
     * value, including the default -1, opens neither.
     */
    private int openKey = -1;
    private String groupName;
    /**
     * Becomes true at the end of initViews, and every option button sets it again. While it is
     * true, back asks through a dialog. Only SaveCollageCallback clears it, after a save has
     * finished.
     */
    boolean hasChanges;

    // 该类分为多个功能类，该类保证将所有的功能整合在一起
    private JigsawModelLayout jigsawLayout;
    /**
     * Package-private because SaveCollageTask draws this frame into the saved bitmap, on the main
     * thread, and SaveCollageCallback restores its foreground.
     */
    FrameLayout collageFrame;
    private StickerView stickerView;
    private FrameLayout topContainer;
    /**
     * Shared by both animators and by the show/hide checks. A topMargin of 0 means the bar is
     * fully shown, and a topMargin of minus the bar's height means it is fully hidden.
     */
    private LinearLayout.LayoutParams topParams;
    /**
     * Built with a dummy 0..0 range. hideTopPanel and showTopPanel set the real range just before
     * each start.
     */
    private ValueAnimator hideAnimator;
    private ValueAnimator showAnimator;
    private GridMenu gridMenu;
    /**
     * The panel opened most recently from the bottom bar. Back, touch dismissal and showTopPanel
     * ask it whether it is still visible.
     */
    private AnimatedPanel currentPanel;
    private CollagePhotoPanel borderPanel;
    private CollageOptionsPanel ratioPanel;
    private BackgroundPanel backgroundPanel;
    private ColorPanel colorPanel;
    private FolderPanel photoPanel;
    private TextStickerPanel stickerPanel;
    private PanelContainer popupPanel;
    /**
     * Stays null until the first request-code-6 result, which creates the list and adds to it.
     */
    private ArrayList<String> usedPaths;
    private BitmapCache templateLoader;

    private CircularProgressDrawable progressDrawable;
    private MediaObserver mediaObserver;
    /**
     * The overlay for a selected photo. Its show and hide callbacks slide the top bar out and back
     * in.
     */
    private CollageToolPanel boundaryController;

    /**
     * Returns the live list itself, which may still be null.
     */
    public ArrayList<String> getUsedPaths() {
        return usedPaths;
    }

    /**
     * Can return null until the thread pool task in getLayoutId has run.
     */
    public BitmapCache getTemplateLoader() {
        return templateLoader;
    }

    @Override
    protected int getLayoutId() {
        // Builds the cache off the main thread, so the method returns the layout id without
        // waiting. The field is written from a pool thread, which is why onDestroy checks it for
        // null.
        ExecutorProvider.getCpuExecutor().execute(new Runnable() {
            @Override
            public void run() {
                templateLoader = new BitmapCache(GridCollageActivity.this);
            }
        });
        return R.layout.activity_grid_collage;
    }

    @Override
    protected void initViews(View containerView, Bundle savedInstanceState) {
        Intent intent = getIntent();
        // loadPhotos calls size() on this list, so the launching intent must supply the extra.
        ArrayList<Photo> photoData = intent.getParcelableArrayListExtra("PHOTO_DATUM");
        openKey = intent.getIntExtra("OPEN_KEY", -1);
        groupName = intent.getStringExtra("OPEN_GROUP_NAME");

        // 保存时显示的loading样式背景
        progressDrawable = ViewUtils.createLoadingIndicator(this);
        findViewById(R.id.progress_view).setBackground(progressDrawable);
        containerView.setOnTouchListener(this);

        // 设置收起顶部的按钮后滑动的动画效果
        topContainer = (FrameLayout) findViewById(R.id.top_bar);
        topParams = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
        // The placeholder range 0..0 is replaced before each start.
        showAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);
        hideAnimator.addUpdateListener(this);

        jigsawLayout = (JigsawModelLayout) findViewById(R.id.jigsaw_layout);
        collageFrame = (FrameLayout) findViewById(R.id.collage_frame);

        // 将该类传入的图片加载到jigsawlayout中，并且宽度占满屏幕。
        loadPhotos(photoData);
        int width = ScreenUtil.getScreenWidth(this);
        // Starts as a square with the width of the screen. With animate set to true, the size goes
        // through jigsawLayout.setLayoutSize.
        resizeCollage(width, width, true);

        // 保存和返回按钮的监听器
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        // 贴纸视图，设置了显示的drawable图标，以及各自对应的动作。
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        // Converts 10dp to pixels and uses it as the touch padding around both sticker handles.
        int iconSize = DensityUtil.dp2px(this, 10F);
        StickerIcon delete = new StickerIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_sticker_delete, null), 0);
        delete.setIconPadding(iconSize);
        delete.setIconEvent(new DeleteIconEvent());
        StickerIcon zoom = new StickerIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_sticker_zoom, null), 3);
        zoom.setIconPadding(iconSize);
        zoom.setIconEvent(new ZoomIconEvent());
        stickerView.setIcons(Arrays.asList(delete, zoom));
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        // 绑定下面的几个子功能选项的点击事件，并且显示图标
        LinearLayout layoutItem = (LinearLayout) findViewById(R.id.layout_item);
        layoutItem.setOnClickListener(this);
        ViewUtils.showEmptyState(layoutItem, R.drawable.ic_item, R.string.layout);
        LinearLayout layoutMargin = (LinearLayout) findViewById(R.id.layout_margin);
        layoutMargin.setOnClickListener(this);
        ViewUtils.showEmptyState(layoutMargin, R.drawable.ic_margin, R.string.margin);

        LinearLayout layoutOption = (LinearLayout) findViewById(R.id.layout_option);
        layoutOption.setOnClickListener(this);
        ViewUtils.showEmptyState(layoutOption, R.drawable.ic_option, R.string.option);

        LinearLayout layoutColor = (LinearLayout) findViewById(R.id.layout_color);
        layoutColor.setOnClickListener(this);
        ViewUtils.showEmptyState(layoutColor, R.drawable.ic_color, R.string.color);

        LinearLayout layoutPhoto = (LinearLayout) findViewById(R.id.layout_photo);
        layoutPhoto.setOnClickListener(this);
        ViewUtils.showEmptyState(layoutPhoto, R.drawable.ic_photo, R.string.photo);
        LinearLayout layoutPhotoRatio = (LinearLayout) findViewById(R.id.layout_photo_ratio);
        layoutPhotoRatio.setOnClickListener(this);
        ViewUtils.showEmptyState(layoutPhotoRatio, R.drawable.ic_photo_ratio, R.string.photo_ratio);
        LinearLayout layoutSticker = (LinearLayout) findViewById(R.id.layout_sticker);
        layoutSticker.setOnClickListener(this);
        ViewUtils.showEmptyState(layoutSticker, R.drawable.ic_sticker, R.string.sticker);

        LinearLayout layoutBackground = (LinearLayout) findViewById(R.id.layout_background);
        layoutBackground.setOnClickListener(this);
        ViewUtils.showEmptyState(layoutBackground, R.drawable.ic_background, R.string.background);
        LinearLayout layoutText = (LinearLayout) findViewById(R.id.layout_text);
        layoutText.setOnClickListener(this);
        ViewUtils.showEmptyState(layoutText, R.drawable.ic_text, R.string.text);

        LinearLayout layoutImage = (LinearLayout) findViewById(R.id.layout_image);
        layoutImage.setOnClickListener(this);
        ViewUtils.showEmptyState(layoutImage, R.drawable.ic_image, R.string.image);

        LinearLayout layoutAdd = (LinearLayout) findViewById(R.id.layout_add);
        layoutAdd.setOnClickListener(this);
        ViewUtils.showEmptyState(layoutAdd, R.drawable.ic_add, R.string.add);

        findViewById(R.id.template_change).setOnClickListener(this);
        // Must exist before GridMenu and FolderPanel are built, because both receive this
        // container.
        popupPanel = new PanelContainer(this);
        // 底部菜单对应的Panel
        gridMenu = new GridMenu(this, popupPanel, jigsawLayout);

        // 选中拼图中某张图片时显示的操作面板
        boundaryController = new CollageToolPanel(this, jigsawLayout, new CollageToolPanel.PanelListener() {
            @Override
            public void onShow() {
                hideTopPanel();
            }

            @Override
            public void onHide() {
                showTopPanel();
                JigsawModelView selectedView = jigsawLayout.getCurrentSelectedView();
                if (selectedView != null) {
                    selectedView.setNeedDrawBoundary(false);
                }
            }
        });

        // Runs after gridMenu and popupPanel exist, because both branches use them to open the
        // screen the caller asked for.
        if (openKey == 0) {
            gridMenu.showTab(3);
            gridMenu.selectGroup(groupName);
        }
        if (openKey == 1) {
            // Uses the same lazy-creation pattern as the sticker button, so later taps reuse this
            // instance.
            if (photoPanel == null) {
                photoPanel = new FolderPanel(this, popupPanel, stickerView);
                photoPanel.attachView(true);
            } else {
                photoPanel.attachView(false);
            }
            photoPanel.selectFolder(groupName);
            currentPanel = photoPanel;
        }
        // Starts as true, so a back press asks through a dialog until a save has finished.
        hasChanges = true;
        mediaObserver = new MediaObserver();
        // The second argument, true, also delivers changes for URIs below the images URI.
        // onDestroy unregisters the observer.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
    }

    // 保存文件
    private void saveCollage() {
        // Refuses to save unless getAvailableStorage reports more than 50,000,000.
        if (ViewUtils.getAvailableStorage() <= 50000000) {
            ToastUtil.show(this, R.string.storage_insufficient);
            return;
        }
        // Blocks touches and starts the spinner. It also hides the selection state and the sticker
        // handles so they are not drawn into the output.
        setSavingState(true);
        jigsawLayout.setShowSelectedState(false);
        stickerView.setHandlingSticker(null);

        // 保存时暂时移除前景，保存完成后再恢复
        boolean noForeground = collageFrame.getForeground() == null;
        if (!noForeground) {
            collageFrame.setForeground(null);
        }
        // The task's constructor runs here on the main thread and renders the frame at once. Only
        // the file write and the media scan run on the executor.
        ExecutorProvider.getCpuExecutor().execute(new SaveCollageTask(this, noForeground));
    }

    /**
     * Turns each collage photo's original path into a Photo and stores the list as the RESULT_OK
     * data. The activity itself finishes later, through super.onBackPressed.
     */
    private void returnPhotosResult() {
        List<CollagePhoto> inPhotoList = jigsawLayout.getImagePaths();
        ArrayList<Photo> outPhotoList = new ArrayList<>();
        for (CollagePhoto photo : inPhotoList) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photo.getOriginalPath(), options);
            Photo resultEntity = new Photo(photo.getOriginalPath());
            outPhotoList.add(resultEntity);
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("PHOTO_DATUM", outPhotoList);
        setResult(RESULT_OK, intent);
    }

    /**
     * Checks getPath, not the original path. If every photo is gone, the screen closes. If only
     * some are gone, the layout drops just those.
     */
    private void removeMissingPhotos() {
        List<CollagePhoto> listPhoto = jigsawLayout.getImagePaths();
        ArrayList<Photo> missingPhotos = new ArrayList<>();
        for (CollagePhoto photo : listPhoto) {
            if (!FileUtil.exists(photo.getPath())) {
                missingPhotos.add(photo);
            }
        }
        if (missingPhotos.size() > 0) {
            if (missingPhotos.size() == listPhoto.size()) {
                finish();
            } else {
                jigsawLayout.removePhotos(missingPhotos);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes overlays in a fixed order: boundary panel, popup, grid menu, then the current
        // panel. The first one that hides uses up the press. Only when none is open does the exit
        // logic run.
        if (boundaryController.hidePanel(true)) {
            return;
        }
        if (popupPanel != null && popupPanel.dismissTopPanel()) {
            return;
        }
        if (gridMenu.hideMenu()) {
            return;
        }
        if (currentPanel != null && currentPanel.hideIfVisible()) {
            return;
        }
        if (hasChanges) {
            // The first listener saves and stays on the screen. The second returns the photos and
            // exits without saving.
            ViewUtils.showConfirmDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveCollage();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    returnPhotosResult();
                    GridCollageActivity.super.onBackPressed();
                }
            });
        } else {
            returnPhotosResult();
            super.onBackPressed();
        }
    }

    /**
     * Every option button marks the collage as changed. Panel buttons create their panel on first
     * use and reattach it after that.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.save) {
            saveCollage();
            // Set after the save has started. SaveCollageCallback runs later on this same UI
            // thread and clears the flag, so the clear is the last write.
            hasChanges = true;
        } else if (id == R.id.layout_item) {
            gridMenu.showTab(0);
            hasChanges = true;
        } else if (id == R.id.layout_margin) {
            gridMenu.showTab(1);
            hasChanges = true;
        } else if (id == R.id.layout_option) {
            gridMenu.showTab(2);
            hasChanges = true;
        } else if (id == R.id.layout_color) {
            gridMenu.showTab(3);
            hasChanges = true;
        } else if (id == R.id.layout_photo) {
            // On the first tap the panel is built and attachView(true) is called. Later taps call
            // attachView(false) on the same instance.
            if (borderPanel == null) {
                borderPanel = new CollagePhotoPanel(this, jigsawLayout);
                borderPanel.attachView(true);
            } else {
                borderPanel.attachView(false);
            }
            currentPanel = borderPanel;
            hasChanges = true;
        } else if (id == R.id.layout_photo_ratio) {
            if (ratioPanel == null) {
                ratioPanel = new CollageOptionsPanel(this, jigsawLayout);
                ratioPanel.attachView(true);
            } else {
                ratioPanel.attachView(false);
            }
            currentPanel = ratioPanel;
            hasChanges = true;
        } else if (id == R.id.layout_background) {
            if (backgroundPanel == null) {
                backgroundPanel = new BackgroundPanel(this);
                backgroundPanel.attachView(true);
            } else {
                backgroundPanel.attachView(false);
            }
            currentPanel = backgroundPanel;
            hasChanges = true;
        } else if (id == R.id.layout_image) {
            if (colorPanel == null) {
                colorPanel = new ColorPanel(this, jigsawLayout);
                colorPanel.attachView(true);
            } else {
                colorPanel.attachView(false);
            }
            currentPanel = colorPanel;
            hasChanges = true;
        } else if (id == R.id.layout_sticker) {
            // Opens the same FolderPanel instance that openKey 1 creates in initViews.
            if (photoPanel == null) {
                photoPanel = new FolderPanel(this, popupPanel, stickerView);
                photoPanel.attachView(true);
            } else {
                photoPanel.attachView(false);
            }
            currentPanel = photoPanel;
            hasChanges = true;
        } else if (id == R.id.layout_text) {
            if (stickerPanel == null) {
                stickerPanel = new TextStickerPanel(this, stickerView);
                // TextStickerPanel attaches through attachPanel instead of attachView.
                stickerPanel.attachPanel(true);
            } else {
                stickerPanel.attachPanel(false);
            }
            currentPanel = stickerPanel;
            hasChanges = true;
        } else if (id == R.id.layout_add) {
            // Limits the collage to 9 photos. With 9 already placed, a toast shows the limit
            // instead of opening the picker. The picker's result returns under request code 2.
            int maxPhotos = 9;
            if (jigsawLayout.getItemCount() < maxPhotos) {
                ActivityNavigator.openSelector(this, 2);
            } else {
                ToastUtil.show(this, getString(R.string.max_photo_count, maxPhotos));
            }
            hasChanges = true;
        } else if (id == R.id.template_change) {
            // Picks a template for the current photo count and applies it at the layout's present
            // size. updateLayoutSize is used here, not the animated setLayoutSize. gridMenu is
            // notified afterwards.
            TemplateItem model = TemplatePicker.pickTemplate(this,
                    TemplatePicker.photoCountOf(jigsawLayout.getItemCount()), -1);
            jigsawLayout.setTemplateEntity(model);
            jigsawLayout.updateLayoutSize(jigsawLayout.getWidth(), jigsawLayout.getHeight());
            hasChanges = true;
            gridMenu.onTemplateChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels downloads, clears temporary files and unregisters the observer before the base
        // class runs its onDestroy. The menu, the keyboard helper and the cache are released after
        // it.
        DownloadManager2.cancelAll();
        ViewUtils.clearTempFiles();
        if (mediaObserver != null) {
            getContentResolver().unregisterContentObserver(mediaObserver);
        }
        super.onDestroy();
        if (gridMenu != null) {
            gridMenu.release();
        }
        KeyboardVisibilityHelper.unregister(this);
        if (templateLoader != null) {
            templateLoader.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Adds the newly picked photo and picks a template for the new count. If the layout has
        // not been measured yet, for example when the width is 0, it falls back to a square as
        // wide as the screen.
        if (requestCode == 2 && RESULT_OK == resultCode) {
            Photo entity = data.getParcelableExtra("PHOTO_DATUM");
            List<CollagePhoto> paths = jigsawLayout.getImagePaths();
            paths.add(new CollagePhoto(this, entity));
            TemplateItem paper = TemplatePicker.pickTemplate(this, TemplatePicker.photoCountOf(paths.size()),
                    0);
            jigsawLayout.setTemplateEntity(paper);
            int width = jigsawLayout.getWidth();
            int height = jigsawLayout.getHeight();
            if (width == 0 || height == 0) {
                width = ScreenUtil.getScreenWidth(this);
                height = width;
            }
            resizeCollage(width, height, true);
        } else if (requestCode == 3 && RESULT_OK == resultCode) {
            Photo entity = data.getParcelableExtra("PHOTO_DATUM");
            CollagePhoto photo = new CollagePhoto(this, entity);
            jigsawLayout.replaceSelectedPhoto(photo);
        } else if (requestCode == 4 && RESULT_OK == resultCode) {
            String path = data.getStringExtra("CROP_PATH");
            jigsawLayout.replaceSelectedPath(path);
        } else if (requestCode == 5 && RESULT_OK == resultCode) {
            String path = data.getStringExtra("MOSAIC_PATH");
            jigsawLayout.replaceSelectedPath(path);
        } else if (requestCode == 6 && RESULT_OK == resultCode) {
            // Resolves the DATA column for the chosen image. It falls back to the URI's own path
            // when there is no cursor, the cursor is empty, or the column is missing. The path is
            // recorded in usedPaths and passed to the grid menu.
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA },
                            null, null,
                            null);
                    String path;
                    if (cursor == null) {
                        path = uri.getPath();
                    } else {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        path = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : uri.getPath();
                        cursor.close();
                    }
                    if (usedPaths == null) {
                        usedPaths = new ArrayList<>();
                    }
                    usedPaths.add(path);
                    gridMenu.addPhotoPath(path);
                }
            }
        } else if (requestCode == 7 && RESULT_OK == resultCode) {
            if (gridMenu != null) {
                if (data.getBooleanExtra("LOCAL_DATA_CHANGE", false)) {
                    gridMenu.reloadGroups();
                }
                String groupName = data.getStringExtra("USE_GROUP");
                if (groupName != null) {
                    gridMenu.selectGroup(groupName);
                }
            }
        } else if (requestCode == 8 && RESULT_OK == resultCode) {
            if (photoPanel != null) {
                if (data.getBooleanExtra("LOCAL_DATA_CHANGE", false)) {
                    photoPanel.reloadFolders();
                }
                String groupName = data.getStringExtra("USE_GROUP");
                if (groupName != null) {
                    photoPanel.selectFolder(groupName);
                }
            }
        } else if (resultCode == 17) {
            setResult(17);
            finish();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animated value becomes the bar's top margin. For example, hiding a bar 120 px tall
        // moves the margin from 0 to -120.
        topParams.topMargin = (Integer) animator.getAnimatedValue();
        topContainer.setLayoutParams(topParams);
    }

    @Override
    protected void onPause() {
        // Pauses the observer while the screen is in the background.
        super.onPause();
        if (mediaObserver != null) {
            mediaObserver.pause();
        }
    }

    /**
     * Sets the frame to the exact size. The flag decides how the jigsaw layout follows:
     * setLayoutSize when true, updateLayoutSize when false.
     */
    public void resizeCollage(int width, int height, boolean animate) {
        FrameLayout.LayoutParams collageParams = (FrameLayout.LayoutParams) collageFrame.getLayoutParams();
        collageParams.width = width;
        collageParams.height = height;
        collageFrame.setLayoutParams(collageParams);
        if (animate) {
            jigsawLayout.setLayoutSize(width, height);
        } else {
            jigsawLayout.updateLayoutSize(width, height);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If images changed while the screen was paused, photos whose files are gone are removed
        // from the collage.
        if (mediaObserver != null) {
            mediaObserver.resume();
            if (mediaObserver.isChanged()) {
                mediaObserver.resume();
                removeMissingPhotos();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a touch-down closes overlays, in the same order as onBackPressed. Returning true
        // uses up the gesture, so a tap that closes an overlay does nothing else.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // hide overlay view
            if (boundaryController.hidePanel(true)) {
                return true;
            }
            // dismiss top popup
            if (popupPanel != null && popupPanel.dismissTopPanel()) {
                return true;
            }
            if (gridMenu.hideMenu()) {
                return true;
            }
            // hide current panel
            if (currentPanel != null && currentPanel.hideIfVisible()) {
                return true;
            }
        }
        return false;
    }

    // slide the top bar out of view
    public void hideTopPanel() {
        // Starts only when the bar is fully shown, with a margin of 0. A bar that is hidden or
        // partly moved is left alone.
        if (topParams == null || topParams.topMargin != 0) {
            return;
        }
        hideAnimator.setIntValues(0, -topContainer.getHeight());
        hideAnimator.start();
    }

    public void selectBoundaryView(JigsawModelView view) {
        boundaryController.attachModel(view);
    }

    public void hideBoundary() {
        boundaryController.hidePanel(false);
    }

    /**
     * FLAG_NOT_TOUCHABLE stops the window from taking any touch while saving. SaveCollageCallback
     * clears the flag by passing false.
     */
    public void setSavingState(boolean enabled) {
        if (enabled) {
            progressDrawable.start();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            progressDrawable.stop();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Chooses the template from the photo count. For example, 3 photos give photoCountOf(3). The
     * photo list is set before the template is applied.
     */
    public void loadPhotos(ArrayList<Photo> entityList) {
        int photoNums = entityList.size();
        TemplateItem paper = TemplatePicker.pickTemplate(this,
                TemplatePicker.photoCountOf(photoNums), 0);
        ArrayList<CollagePhoto> rawCollageList = new ArrayList<>();
        for (int i = 0; i < photoNums; i++) {
            Photo entity = entityList.get(i);
            rawCollageList.add(new CollagePhoto(this, entity));
        }
        jigsawLayout.setImagePathList(rawCollageList);
        jigsawLayout.setTemplateEntity(paper);
    }

    // 显示topbar，即改变拼图的大小
    public void showTopPanel() {
        // When the boundary panel is hidden, the bar slides back and the collage is then fitted to
        // its container. Otherwise the bar returns only when the grid menu is hidden and no
        // current panel is visible.
        if (boundaryController.isHidden()) {
            if (topParams == null || topParams.topMargin != -topContainer.getHeight()) {
                return;
            }
            showAnimator.setIntValues(-topContainer.getHeight(), 0);
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removes every listener after one run. Each call adds a new listener, so each
                    // one fires once.
                    showAnimator.removeAllListeners();
                    View frame = findViewById(R.id.collage_container);
                    float frame_ratio = (float) frame.getWidth() / frame.getHeight();
                    float collage_ratio = (float) jigsawLayout.getWidth() / jigsawLayout.getHeight();
                    // Shrinks the collage only when the container is wider in ratio. For example,
                    // a 1200x900 container (ratio 1.33) and a 1080x1080 collage (ratio 1) give a
                    // height of 900 and a width of (int)(900 × 1 + 0.5) = 900. A 1080x1500
                    // container keeps the collage's size.
                    if (frame_ratio <= collage_ratio) {
                        return;
                    }
                    int targetHeight = frame.getHeight();
                    int targetWidth = (int) (frame.getHeight() * collage_ratio + 0.5F);
                    resizeCollage(targetWidth, targetHeight, false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            showAnimator.start();
        } else if (gridMenu.isMenuHidden()) {
            if (currentPanel == null || currentPanel.isHidden()) {
                if (topParams == null || topParams.topMargin != -topContainer.getHeight()) {
                    return;
                }
                showAnimator.setIntValues(-topContainer.getHeight(), 0);
                showAnimator.start();
            }
        }
    }
}
