/*
 * Picker for photos to hand to FileOperations.startMoveDialog together with the "key_path" folder.
 * Two pager tabs show all photos grouped by date and the album list. Opening an album swaps the
 * album tab to that album's date-grouped photos until back is pressed. One SelectionManager is
 * shared by both photo adapters, and its onCountChanged callback redraws the header text, the
 * buttons and the select-all state for the active tab. Media scans run on the IO executor, with
 * the activity itself as the scan Runnable, and results are applied on the UI thread.
 */
package photo.view.hd.gallery.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.lb.library.FileUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtil;

import app.gallery.adapter.AlbumListAdapter;
import app.gallery.adapter.GalleryPagerAdapter;
import app.gallery.adapter.GroupedPhotoAdapter;
import app.gallery.browser.GridScene;
import d.b.a.a.b.concurrent.ExecutorProvider;
import app.gallery.media.MediaSetLoader;
import app.gallery.media.SelectionManager;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.ImageGroup;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.tool.UiUtils;
import photo.view.hd.gallery.tool.WindowUtils;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.view.GalleryRecyclerView;
import photo.view.hd.gallery.view.MyViewPager;
import photo.view.hd.gallery.view.PagerSlidingTabStrip;
import photo.view.hd.gallery.view.StickyHeaderDecoration;

public class SelectActivity extends BaseActivity
        implements View.OnClickListener, SelectionManager.SelectionListener, Runnable {
    private ImageView backButton;
    private ImageView selectAllButton;
    private ImageView completeButton;
    private TextView selectedText;
    private MyViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * List order fixes tab indexes: 0 is the picture tab and 1 the album tab, which the code tests
     * with getCurrentItem() == 1.
     */
    private List<GalleryRecyclerView> recyclerViews;
    private GalleryRecyclerView pictureRecycler;
    private GalleryRecyclerView albumRecycler;
    private SelectionManager selectionManager;
    private GroupedPhotoAdapter pictureAdapter;
    /**
     * Adapter for the album list shown on tab 1 when no album is open.
     */
    private AlbumListAdapter groupAdapter;
    /**
     * Adapter for the photos of the opened album; it shares selectionManager with pictureAdapter,
     * so one selection spans both tabs.
     */
    private GroupedPhotoAdapter albumAdapter;
    /**
     * Grid and linear managers are kept so the album tab can swap between them without rebuilding.
     */
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager albumGridLayoutManager;
    private String sourcePath;
    /**
     * True while tab 1 shows an opened album's photos instead of the album list; showAlbumPhotos
     * sets it and onBackPressed clears it.
     */
    private boolean inAlbumMode;
    /**
     * Written by openGroup before scanTask is queued; scanTask reads it on the IO thread.
     */
    private GroupEntity currentGroup;
    private StickyHeaderDecoration itemDecoration;
    // Loads the photos of the opened album in the background
    private Runnable scanTask =
            new Runnable() {
                @Override
                public void run() {
                    // Date grouping runs off the UI thread; only the adapter update is posted back
                    // with runOnUiThread.
                    List<ImageGroup> imageGroups = MediaSetLoader.getInstance().groupImagesByDate(currentGroup.getMediaItems());
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    showAlbumPhotos(imageGroups);
                                }
                            });
                }
            };

    private void setSelectAllChecked(boolean checked) {
        selectAllButton.setSelected(checked);
    }

    private void bindViews() {
        backButton = findViewById(R.id.back);
        selectAllButton = findViewById(R.id.image_to_select_all);
        completeButton = findViewById(R.id.image_to_complete);
        selectedText = findViewById(R.id.image_to_selected_text);
        tabStrip = findViewById(R.id.main_tab_title);
        viewPager = findViewById(R.id.main_viewpager);
    }

    private void setupAdapters() {
        // The header names the target folder only when a path was passed.
        sourcePath = getIntent().getStringExtra("key_path");
        if (!TextUtils.isEmpty(sourcePath)) {
            selectedText.setText(
                    getString(R.string.add_photos_to, FileUtil.getFileName(sourcePath)));
        }
        pictureRecycler = new GalleryRecyclerView(SelectActivity.this);
        albumRecycler = new GalleryRecyclerView(SelectActivity.this);
        recyclerViews = new ArrayList<>(2);
        recyclerViews.add(pictureRecycler);
        recyclerViews.add(albumRecycler);
        // Titles are added in the same order as the recyclers so each tab label matches its page.
        List<String> headers = new ArrayList<>(2);
        headers.add(getString(R.string.picture));
        headers.add(getString(R.string.album));
        viewPager.setAdapter(new GalleryPagerAdapter(recyclerViews, headers));
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The select-all state depends on which tab is active, so each page change
                        // recomputes it. The null check matters because this listener is
                        // registered before selectionManager is created.
                        if (selectionManager != null) {
                            onCountChanged(selectionManager.getSelected().size());
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

        selectionManager = new SelectionManager();
        selectionManager.setListener(this);
        pictureAdapter = new GroupedPhotoAdapter(this, selectionManager);

        // Section headers span the whole row and photos take one cell; with 4 columns a header
        // gets span 4 and each photo span 1.
        final GridLayoutManager manager3 =
                new GridLayoutManager(
                        this, UiUtils.getGridColumns(this, AppSettings.getInstance().getColumnsSize()));
        manager3.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return pictureAdapter.isSectionHeader(position) ? manager3.getSpanCount() : 1;
                    }
                });
        pictureRecycler.setLayoutManager(manager3);
        pictureRecycler.setAdapter(pictureAdapter);
        pictureRecycler.addItemDecoration(new StickyHeaderDecoration(this, pictureAdapter));

        groupAdapter = new AlbumListAdapter(this);
        // Album grid uses 3 columns on tablets and 2 otherwise; the list or grid choice follows
        // the view-as-list setting.
        gridLayoutManager = new GridLayoutManager(this, ScreenUtil.isTablet(this) ? 3 : 2);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        if (AppSettings.getInstance().isViewAsList()) albumRecycler.setLayoutManager(linearLayoutManager);
        else {
            albumRecycler.setLayoutManager(gridLayoutManager);
        }
        albumRecycler.setAdapter(groupAdapter);
        albumRecycler.setFastScrollVisibility(false);

        // Built now but attached to albumRecycler only when an album is opened.
        albumAdapter = new GroupedPhotoAdapter(this, selectionManager);

        itemDecoration = new StickyHeaderDecoration(this, albumAdapter);

        // Same header-spanning rule as the picture grid, used only while an album is open.
        albumGridLayoutManager =
                new GridLayoutManager(
                        this, UiUtils.getGridColumns(this, AppSettings.getInstance().getColumnsSize()));
        albumGridLayoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return albumAdapter.isSectionHeader(position)
                                ? albumGridLayoutManager.getSpanCount()
                                : 1;
                    }
                });

        // Starts the scan in run() on the IO executor; the adapters stay empty until
        // applyScanResult runs.
        ExecutorProvider.getIoExecutor().execute(this);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    private void showAlbumPhotos(List<ImageGroup> list) {
        // The decoration is removed before it is added, so opening albums repeatedly never stacks
        // it; the album recycler then gets the grid manager and album adapter.
        inAlbumMode = true;
        albumAdapter.setItems(list);
        albumRecycler.removeItemDecoration(itemDecoration);
        albumRecycler.addItemDecoration(itemDecoration);
        albumRecycler.setFastScrollVisibility(true);
        albumRecycler.setLayoutManager(albumGridLayoutManager);
        albumRecycler.setAdapter(albumAdapter);
        if (selectionManager != null)
            onCountChanged(selectionManager.getSelected().size());
    }

    private void applyScanResult(ScanResult result) {
        // Scrolling is posted so it runs after the new items are laid out. With showHidden it goes
        // to the last item (index 119 for 120 items), otherwise to the top.
        pictureAdapter.setItems(result.photos);
        groupAdapter.setAlbums(result.groups);
        pictureRecycler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        pictureRecycler.scrollToPosition(
                                AppConfig.showHidden ? pictureAdapter.getItemCount() - 1 : 0);
                    }
                });
    }

    public void openGroup(GroupEntity entity) {
        // Stored before the scan is queued, so scanTask reads the album that was just chosen.
        this.currentGroup = entity;
        ExecutorProvider.getIoExecutor().execute(scanTask);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        bindViews();
        setupAdapters();
        setClickListeners();
        adjustActionBarMargin();
    }

    @Override
    public void onCountChanged(int count) {
        // With nothing selected, the header goes back to the target-folder text and both action
        // buttons are hidden.
        if (count == 0) {
            selectedText.setText(
                    getString(R.string.add_photos_to, FileUtil.getFileName(sourcePath)));
            selectAllButton.setVisibility(View.GONE);
            completeButton.setVisibility(View.GONE);
        } else {
            selectedText.setText(
                    getString(R.string.selected_count, count));
            selectAllButton.setVisibility(View.VISIBLE);
            completeButton.setVisibility(View.VISIBLE);
        }
        // Select-all is checked only when the count reaches the tab's item total and every item is
        // contained. For example, 30 selected in a 30-photo album with 5 of them from elsewhere
        // fails containsAll and stays unchecked.
        if (inAlbumMode && viewPager.getCurrentItem() == 1) {
            setSelectAllChecked(
                    count >= albumAdapter.countAllItems()
                            && selectionManager.containsAll(albumAdapter.getAllEntities()));
        } else if (viewPager.getCurrentItem() == 1) {
            setSelectAllChecked(
                    count >= groupAdapter.getSelectedEntities().size()
                            && selectionManager.containsAll(groupAdapter.getSelectedEntities()));
        } else {
            setSelectAllChecked(
                    count >= pictureAdapter.countAllItems()
                            && selectionManager.containsAll(pictureAdapter.getAllEntities()));
        }
        // Both photo adapters redraw so check marks match the shared selection.
        pictureAdapter.refreshAll();
        albumAdapter.refreshAll();
    }

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        // Window and status bar setup runs before the base check decides whether to finish.
        WindowUtils.applyNotchMode(this);
        StatusBarUtil.apply(this, true);
        return super.shouldFinishOnCreate(savedInstanceState);
    }

    @Override
    public void onEditModeChanged(boolean editing) {
        // Leaving or entering edit mode resets the header text and unchecks select-all.
        selectedText.setText(
                getString(R.string.add_photos_to, FileUtil.getFileName(sourcePath)));
        selectAllButton.setSelected(false);
    }

    @Override
    public void onBackPressed() {
        // Leave an opened album and return to the album list first
        if (inAlbumMode && viewPager.getCurrentItem() == 1) {
            inAlbumMode = false;
            // Restores the album list exactly as set up: no sticky headers, no fast scroll, and
            // list or grid per the setting.
            albumRecycler.removeItemDecoration(itemDecoration);
            albumRecycler.setFastScrollVisibility(false);
            if (AppSettings.getInstance().isViewAsList()) {
                albumRecycler.setLayoutManager(linearLayoutManager);
            } else {
                albumRecycler.setLayoutManager(gridLayoutManager);
            }
            albumRecycler.setAdapter(groupAdapter);
            if (selectionManager != null)
                onCountChanged(selectionManager.getSelected().size());
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.image_to_select_all:
                // In an opened album this toggles: if all its photos are already selected they are
                // deselected, otherwise all are selected; only albumAdapter redraws.
                if (inAlbumMode && viewPager.getCurrentItem() == 1) {
                    selectionManager.selectItems(
                            albumAdapter.getAllEntities(),
                            !selectionManager.containsAll(albumAdapter.getAllEntities()));
                    albumAdapter.refreshAll();
                } else {
                    // Elsewhere the whole selection is cleared when the tab's items are all
                    // contained, or otherwise set to that list via replaceSelected. The album tab
                    // uses groupAdapter.getSelectedEntities and the picture tab uses every photo.
                    if (viewPager.getCurrentItem() == 1
                            && selectionManager.containsAll(groupAdapter.getSelectedEntities())) {
                        selectionManager.clearSelection();
                    } else if (viewPager.getCurrentItem() == 1
                            && !selectionManager.containsAll(groupAdapter.getSelectedEntities())) {
                        selectionManager.replaceSelected(groupAdapter.getSelectedEntities());
                    } else if (selectionManager.containsAll(pictureAdapter.getAllEntities())) {
                        selectionManager.clearSelection();
                    } else {
                        selectionManager.replaceSelected(pictureAdapter.getAllEntities());
                    }
                    pictureAdapter.refreshAll();
                }
                break;
            case R.id.image_to_complete:
                // An empty selection shows a toast and does not open the move dialog.
                if (selectionManager.getSelected().isEmpty()) {
                    ToastUtil.show(this, getString(R.string.selected_picture));
                    return;
                }
                FileOperations.startMoveDialog(
                        this, selectionManager.getSelected(), null, sourcePath, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void run() {
        // On the IO thread, reuses the current loader's media sets when a loader and feed exist,
        // then builds both the album list and the date groups from the collected images.
        ScanResult result = new ScanResult();
        GridScene loader = MediaSetLoader.getInstance().getLoader();
        if (loader != null && loader.getFeed() != null) {
            MediaSetLoader.getInstance().setMediaSets(loader.getFeed().getMediaSets());
        }
        MediaSetLoader.getInstance().collectImages();
        result.groups = MediaSetLoader.getInstance().buildGroupEntities();
        result.photos = MediaSetLoader.getInstance().buildDateGroups();
        for (int i1=0; i1<result.photos.size(); i1++){
            Log.d("photoList", "photoList===i"+i1+", "+result.groups.size());
        }
        // Adapters are only touched on the UI thread, so the result is posted back.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        applyScanResult(result);
                    }
                });
    }

    @Override
    public void onDataChanged() {
        // Redraws both photo adapters when the selection data changes.
        pictureAdapter.refreshAll();
        albumAdapter.refreshAll();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select;
    }

    /**
     * Carries both scan lists from the background thread to applyScanResult in one object.
     */
    class ScanResult {
        List<ImageGroup> photos;
        List<GroupEntity> groups;
    }
}
