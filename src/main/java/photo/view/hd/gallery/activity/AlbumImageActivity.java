/*
 * Shows the media of one album in a sectioned grid and lets the user select items to share,
 * delete, hide, favorite, collage or move. The album arrives as the "group_entity" extra, and
 * initViews wires the views and adapter and then hands the activity itself to the IO executor. Its
 * run() queries grouped items from MediaDbManager and posts them back to showAlbumItems on the UI
 * thread. Methods marked with Otto's @Subscribe re-run that load or resize the grid when data,
 * configuration or view-size events arrive. The adapter's SelectionManager drives the edit-mode
 * title and bottom bar through onEditModeChanged and onCountChanged, and popup menu choices come
 * back through onItemClick and handlePhotoAction.
 */
package photo.view.hd.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lb.library.AndroidUtil;
import com.lb.library.AnimationListenerAdapter;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtil;

import app.gallery.adapter.SelectableGroupAdapter;
import d.b.a.a.b.concurrent.ExecutorProvider;
import app.gallery.touch.Creator;
import app.gallery.touch.FlagSet;
import app.gallery.touch.IndexedEntity;
import app.gallery.touch.MainThreadPoster;
import app.gallery.touch.PositionHolder;
import app.media.loader.MediaDbManager;
import app.media.loader.MediaScanner;
import app.gallery.media.MediaSetManager;
import app.gallery.media.SelectionManager;
import app.popupmenu.CategoryPopup;
import app.popupmenu.ListPopup;
import app.popupmenu.MenuItem2;
import app.popupmenu.SortPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.ImageGroup;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.FavoritePathStore;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.tool.UiUtils;
import photo.view.hd.gallery.tool.WindowUtils;
import photo.view.hd.gallery.view.BottomSpaceDecoration;
import photo.view.hd.gallery.view.CustomToolbarLayout;
import photo.view.hd.gallery.view.GalleryRecyclerView;
import photo.view.hd.gallery.view.SlidingSelectLayout;
import photo.view.hd.gallery.view.SpaceItemDecoration;
import photo.view.hd.gallery.view.StickyHeaderDecoration;
import photo.view.hd.gallery.view.dialog.PopupAnchorPosition;
import com.squareup.otto.Subscribe;

/**
 * Implements Runnable so the same instance can be submitted to the IO executor as the album
 * loader. SelectionListener delivers the count and edit-mode callbacks, and ItemClickListener
 * receives clicks from the popups this class creates.
 */
public class AlbumImageActivity extends BaseActivity
        implements View.OnClickListener, Runnable, SelectionManager.SelectionListener, ListPopup.ItemClickListener {

    /**
     * Album being shown. Its group id chooses the empty-state text, whether the add_photos entry
     * appears, whether an empty result closes the screen, and whether the puzzle button is shown.
     */
    private GroupEntity groupEntity;
    private SelectableGroupAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private CustomToolbarLayout toolbarLayout;
    private ViewFlipper titleSwitcher;
    private ImageView selectBackButton, selectAllButton, selectAllBackground, puzzleButton;
    private TextView selectCountText;
    private GalleryRecyclerView recyclerView;
    private SlidingSelectLayout slidingSelectLayout;
    private ViewGroup bottomMenuBar;
    /**
     * animOut has an end listener that hides the bottom bar, because onEditModeChanged makes the
     * bar visible before starting either animation.
     */
    private Animation animIn, animOut;
    private View emptyView;
    /**
     * Kept as a field so onConfigChange can dismiss a more-menu that is still open.
     */
    private PopupAnchorPosition moreMenu;
    /**
     * initialLoad stays true until the first result has been scrolled into place. favoriteMode
     * mirrors isAllFavorite from the last count change and picks whether the favorite action
     * restores items or adds them.
     */
    private boolean initialLoad, favoriteMode;

    /**
     * Start activity to view images
     */

    public static void start(Context context, GroupEntity entity) {
        // The extra key must match the one read in initViews, or groupEntity comes back null
        // there.
        Intent intent = new Intent(context, AlbumImageActivity.class);
        intent.putExtra("group_entity", entity);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_image;
    }

    /**
     * Order matters here. groupEntity has to be read before initToolbarAndViews because the
     * empty-view text depends on it. setupAdapter builds the grid and starts the first background
     * load, so setting initialLoad beforehand makes that first result scroll into position.
     */
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        WindowUtils.applyNotchMode(this);
        StatusBarUtil.apply(this, true);
        initialLoad = true;
        groupEntity = getIntent().getParcelableExtra("group_entity");
        Log.d("ssaasasaa", "AlbumImageActivity-----groupEntity===" + groupEntity.toString());

        initToolbarAndViews();
        setupAdapter();
        bindClickListeners();
        initAnimations();
    }

    /**
     * Zeroes the count text, unselects select-all and hides its background. onEditModeChanged
     * calls this on every mode switch, so each selection session starts from a blank bar.
     */
    private void resetSelectionBar() {
        selectCountText.setText(getString(R.string.share_selected_count, 0));
        selectAllButton.setSelected(false);
        selectAllBackground.setVisibility(View.GONE);
    }

    /**
     * The column count comes from UiUtils using the stored column-size mode. The span lookup makes
     * every section header fill a whole row while each item takes one cell; with 4 columns a
     * header spans 4. The lookup reads the adapter field lazily, so the adapter must be set before
     * the first layout pass, which setupAdapter does right after this call.
     */
    private void setupLayoutManager() {
        int columns = UiUtils.getGridColumns(this, AppSettings.getInstance().getColumnsSize());
        gridLayoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isSectionHeader(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
    }

    private void initToolbarAndViews() {
        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, "", R.drawable.vector_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleSwitcher = findViewById(R.id.title_switcher);
        selectBackButton = findViewById(R.id.select_back);
        selectAllButton = findViewById(R.id.select_all);
        selectAllBackground = findViewById(R.id.select_all_bg);
        selectCountText = findViewById(R.id.select_count);
        puzzleButton = findViewById(R.id.puzzle_button);
        bottomMenuBar = findViewById(R.id.main_bottom);
        slidingSelectLayout = findViewById(R.id.sliding_select_layout);
        recyclerView = findViewById(R.id.recyclerview);

        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.addItemDecoration(new BottomSpaceDecoration());
        recyclerView.setVisibility(View.GONE);

        emptyView = findViewById(R.id.empty_view);
        TextView emptyMessage = emptyView.findViewById(R.id.empty_message);
        TextView emptyMessageInfo = emptyView.findViewById(R.id.empty_message_info);

        if (groupEntity != null) {
            Drawable drawable = null;
            // Group ids 3, 4 and 2 each get their own empty-state strings and drawable, and every
            // other id falls to the last branch. Only id 4 also reveals the puzzle button
            // container.
            if (groupEntity.getGroupId() == 3) {
                emptyMessage.setText(getString(R.string.video_album_no_item));
                emptyMessageInfo.setText(getString(R.string.video_album_no_item_info));
                drawable = getResources().getDrawable(R.drawable.video_not_items);
            } else if (groupEntity.getGroupId() == 4) {
                emptyMessage.setText(getString(R.string.collage_album_no_item));
                emptyMessageInfo.setText(getString(R.string.collage_album_no_item_info));
                drawable = getResources().getDrawable(R.drawable.collage_not_items);
                findViewById(R.id.puzzle_button_view).setVisibility(View.VISIBLE);
            } else if (groupEntity.getGroupId() == 2) {
                emptyMessage.setText(getString(R.string.favorite_album_no_item));
                emptyMessageInfo.setText(getString(R.string.favorite_album_no_item_info));
                drawable = getResources().getDrawable(R.drawable.favorite_not_items);
            } else {
                emptyMessage.setText(getString(R.string.trash_no_item));
                emptyMessageInfo.setText(getString(R.string.image_no_items_info));
                drawable = getResources().getDrawable(R.drawable.image_empty);
            }
            if (drawable != null) {
                // setCompoundDrawables uses the drawable's bounds as they are, unlike the
                // WithIntrinsicBounds variant. The drawable therefore needs explicit bounds here,
                // or it would draw at zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                emptyMessage.setCompoundDrawables(null, drawable, null, null);
            }
        }

        // Private, share, delete and more are routed to onClick. The public and set-as entries of
        // the shared bottom layout are hidden on this screen.
        bottomMenuBar.findViewById(R.id.bottom_menu_private).setOnClickListener(this);
        bottomMenuBar.findViewById(R.id.bottom_menu_public).setVisibility(View.GONE);
        bottomMenuBar.findViewById(R.id.bottom_menu_setas).setVisibility(View.GONE);
        bottomMenuBar.findViewById(R.id.bottom_menu_share).setOnClickListener(this);
        bottomMenuBar.findViewById(R.id.bottom_menu_delete).setOnClickListener(this);
        bottomMenuBar.findViewById(R.id.bottom_menu_more).setOnClickListener(this);

        ((ImageView) bottomMenuBar.findViewById(R.id.img_encrypt)).setColorFilter(new LightingColorFilter(Color.parseColor("#FF1A1A1A"), 1));
        ((ImageView) bottomMenuBar.findViewById(R.id.img_decode)).setColorFilter(new LightingColorFilter(Color.parseColor("#FF1A1A1A"), 1));
        ((ImageView) bottomMenuBar.findViewById(R.id.img_share)).setColorFilter(new LightingColorFilter(Color.parseColor("#FF1A1A1A"), 1));
        ((ImageView) bottomMenuBar.findViewById(R.id.img_more)).setColorFilter(new LightingColorFilter(Color.parseColor("#FF1A1A1A"), 1));
        ((ImageView) bottomMenuBar.findViewById(R.id.img_delete)).setColorFilter(new LightingColorFilter(Color.parseColor("#FF1A1A1A"), 1));
    }

    /**
     * animIn and animOut are loaded once and reused on every edit-mode switch. Only animOut's end
     * is handled, where it sets the bar to GONE after its exit plays.
     */
    private void initAnimations() {
        animIn = AnimationUtils.loadAnimation(this, R.anim.popup_anim_in);
        animOut = AnimationUtils.loadAnimation(this, R.anim.popup_anim_out);
        animOut.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                bottomMenuBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

    }

    /**
     * Creates the adapter only if it is null, then registers this activity for selection callbacks
     * and adds the sticky-header decoration. It ends by queuing run() on the IO executor, whose
     * result reaches showAlbumItems.
     */
    private void setupAdapter() {
        setupLayoutManager();
        if (adapter == null) {
            adapter = new SelectableGroupAdapter(this, groupEntity);
            adapter.bindSlidingLayout(slidingSelectLayout);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionManager().setListener(this);
        }
        recyclerView.addItemDecoration(new StickyHeaderDecoration(this, adapter));
        ExecutorProvider.getIoExecutor().execute(this);
    }

    private void bindClickListeners() {
        selectBackButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        puzzleButton.setOnClickListener(this);
    }



    /**
     * Handles footer actions that onItemClick does not catch. main_exif and set_up_photos read
     * get(0); getFooterMenuItems offers them only when exactly one item is selected. Collage and
     * favorite clear the selection only when FileOperations reports success, and move passes a
     * copy of the selection.
     */
    private void handlePhotoAction(MenuItem2 item) {
        switch (item.getTitleResId()) {
            case R.string.main_exif:
                DetailActivity.start(this, adapter.getSelectionManager().getSelected().get(0));
                break;
            case R.string.set_up_photos:
                FileOperations.attachImage(this, adapter.getSelectionManager().getSelected().get(0));
                adapter.clearSelection();
                break;
            case R.string.collage:
                if (FileOperations.makeCollage(this, new ArrayList<>(adapter.getSelectionManager().getSelected()))) {
                    adapter.clearSelection();
                }
                break;
            case R.string.main_add_to_album:
                MoveActivity.start(this, new ArrayList<>(adapter.getSelectionManager().getSelected()));
                adapter.clearSelection();
                break;
            case R.string.un_favorite:
            case R.string.favorite:
                // An empty selection only shows a toast. Otherwise favoriteMode picks the
                // direction: restore when every selected item is already a favorite, add when not.
                List<MediaItem> list = adapter.getSelectionManager().getSelected();
                if (list.isEmpty()) {
                    ToastUtil.show(this, R.string.selected_picture);
                    return;
                }

                // Restore path. Each item's earlier folder is looked up under the key mediaId plus
                // file name; for example, id 42 with IMG_1.jpg uses "42IMG_1.jpg". A null or empty
                // result falls back to DCIM/Camera on external storage, and a stored folder that
                // no longer exists is recreated. selectedFiles and pathList stay index-aligned for
                // copyEachWithNames.
                if (favoriteMode) {
                    List<MediaItem> selectedFiles = new ArrayList<>();
                    List<String> pathList = new ArrayList<>();

                    for (int i = 0; i < list.size(); i++) {
                        MediaItem entity = list.get(i);
                        File file = new File(entity.filePath);
                        String oldPath = FavoritePathStore.getPath(entity.mediaId + file.getName(),"");
                        String folderPath;
                        if (oldPath == null || oldPath.equals("")) {
                            folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
                        } else {
                            folderPath = oldPath;
                            File dirFile = new File(oldPath);
                            if (!dirFile.exists()) {
                                dirFile.mkdirs();
                            }
                        }
                        selectedFiles.add(entity);
                        pathList.add(folderPath);
                    }

                    FileOperations.copyEachWithNames(this, selectedFiles, null, pathList, false, true);
                    adapter.clearSelection();
                } else {
                    // Add path. Items with a null path or one already under DCIM/Favorite are
                    // skipped. For the rest, the parent folder is stored under the same
                    // mediaId-plus-name key that the restore path reads, so /sdcard/Pictures/a.jpg
                    // with id 7 saves "7a.jpg" → "/sdcard/Pictures".
                    List<MediaItem> absolutePathList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        MediaItem entity = list.get(i);
                        String path = entity.filePath;
                        if (path != null && !path.contains("DCIM/Favorite")) {
                            File file = new File(entity.filePath);
                            FavoritePathStore.putPath(entity.mediaId + file.getName(), file.getParent());
                            absolutePathList.add(entity);
                        }
                    }
                    if (FileOperations.addToFavorites(this,
                            absolutePathList, !favoriteMode)) {
                        adapter.clearSelection();
                    }
                }
                break;
        }
    }

    /**
     * Groups 0 and 5 close the screen when the load returns nothing, while every other group shows
     * the empty view. The title is reset from the bucket name after every load.
     */
    private void showAlbumItems(List<ImageGroup> items) {
        if (items.size() == 0 && (groupEntity.getGroupId() == 0
                || groupEntity.getGroupId() == 5)) {

            finish();
            return;
        }

        adapter.setItems(items);
        toolbarLayout.setTitle(groupEntity.getBucketName());
        // On the first load the scroll is posted so it runs after the adapter's new items are laid
        // out. It goes to the last position when AppConfig.showHidden is set and to the top
        // otherwise, and the empty view is attached afterwards. Later reloads attach the empty
        // view at once and leave the scroll position alone.
        if (initialLoad) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(AppConfig.showHidden ? adapter.getItemCount() - 1 : 0);
                    initialLoad = false;
                    recyclerView.setEmptyView(emptyView);
                }
            });
        } else {
            recyclerView.setEmptyView(emptyView);
        }
    }

    @Override
    public List<MenuItem2> getDefaultMenuItems() {
        // A disabled header followed by the three sizes. onItemClick maps these sizes to
        // modeFirst, modeSecond and modeThird.
        List<MenuItem2> mDefaultList = new ArrayList<>();
        mDefaultList.add(MenuItem2.createDisabled(R.string.main_pop_view_size));
        mDefaultList.add(MenuItem2.create(R.string.view_size_large));
        mDefaultList.add(MenuItem2.create(R.string.view_size_medium));
        mDefaultList.add(MenuItem2.create(R.string.view_size_small));
        return mDefaultList;
    }

    /**
     * @return 返回弹出菜单中的 菜单选项
     */
    @Override
    public List<MenuItem2> getPopupMenuItems() {
        // add_photos is offered only when MediaSetManager rejects the group type and the id is not
        // 8. The other four entries are always present, and the view-size entry opens a
        // CategoryPopup.
        List<MenuItem2> mPopupList = new ArrayList<>();
        if (!MediaSetManager.isValidGroupType(this.groupEntity) && this.groupEntity.getGroupId() != 8) {
            mPopupList.add(MenuItem2.create(R.string.add_photos));
        }

        mPopupList.add(MenuItem2.create(R.string.main_edit));
        mPopupList.add(MenuItem2.createHighlighted(R.string.main_pop_view_size));
        mPopupList.add(MenuItem2.create(R.string.play_slide_show));
        mPopupList.add(MenuItem2.create(R.string.setting));
        return mPopupList;
    }

    /**
     * 底部弹出的菜单导航栏 的内容
     */
    @Override
    public List<MenuItem2> getFooterMenuItems() {
        // Built from the current selection each time it is asked for. The favorite label flips to
        // un_favorite when isAllFavorite holds, matching the favoriteMode test in
        // handlePhotoAction. set_up_photos needs exactly one selected item with hasNonHiddenMedia
        // false, and main_exif needs exactly one item.
        List<MediaItem> list = adapter.getSelectionManager().getSelected();

        List<MenuItem2> footerList = new ArrayList<>();
        footerList.add(MenuItem2.create(R.string.main_add_to_album));
        footerList.add(MenuItem2.create(R.string.collage));
        footerList.add(MenuItem2.create(adapter.getSelectionManager().isAllFavorite() ? R.string.un_favorite : R.string.favorite));


        if (list.size() == 1 && !MediaSetManager.getInstance().hasNonHiddenMedia(list)) {
            footerList.add(MenuItem2.create(R.string.set_up_photos));
        }

        if (list.size() == 1) {
            footerList.add(MenuItem2.create(R.string.main_exif));
        }
        return footerList;
    }

    /**
     * Select-all shows as selected only when the count equals countAllItems, so 12 of 12 turns it
     * on and 11 of 12 turns it off. favoriteMode is refreshed here so the favorite action always
     * reflects the current selection.
     */
    @Override
    public void onCountChanged(int count) {
        selectCountText.setText(getString(R.string.share_selected_count, count));
        selectAllButton.setSelected(count == adapter.countAllItems());
        selectAllBackground.setVisibility(selectAllButton.isSelected() ? View.VISIBLE : View.GONE);
        favoriteMode = adapter.getSelectionManager().isAllFavorite();
    }

    /**
     * Both branches make the bar VISIBLE and clear any running animation before starting the next
     * one, so the exit animation is actually drawn. animOut's listener then hides the bar. The
     * title switcher steps to the selection header and back, and for group 4 the puzzle button is
     * shown only outside edit mode.
     */
    @Override
    public void onEditModeChanged(boolean editMode) {
        if (editMode) {
            titleSwitcher.showNext();
            bottomMenuBar.clearAnimation();
            bottomMenuBar.setVisibility(View.VISIBLE);
            bottomMenuBar.startAnimation(animIn);
        } else {
            titleSwitcher.showPrevious();
            bottomMenuBar.clearAnimation();
            bottomMenuBar.setVisibility(View.VISIBLE);
            bottomMenuBar.startAnimation(animOut);
        }

        if (groupEntity != null && groupEntity.getGroupId() == 4) {
            findViewById(R.id.puzzle_button_view).setVisibility(editMode ? View.GONE : View.VISIBLE);
        }

        resetSelectionBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2 and 3 trigger a media rescan only with RESULT_OK, while code 1 rescans
        // on any result. Code 6 just drops the selection.
        if (((requestCode == 3 || requestCode == 2) && resultCode == RESULT_OK) || requestCode == 1) {
            MediaScanner.getInstance().startLoad();
        } else if (requestCode == 6) {
            adapter.clearSelection();
        }
    }

    /**
     * A back press while selecting only leaves edit mode; a second one ends the activity through
     * AndroidUtil.end.
     */
    @Override
    public void onBackPressed() {
        if (adapter.getSelectionManager().isEditMode()) {
            adapter.clearSelection();
        } else {
            AndroidUtil.end(this);
        }
    }

    /**
     * select_all passes the inverse of the button's current state, so a selected button deselects
     * everything. Share, delete, more and private each show a toast and stop when nothing is
     * selected. Share hands over every entity along with the selection manager, and hiding clears
     * the selection only from onSuccess.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all:
                adapter.setSelectionMode(!v.isSelected());
                break;
            case R.id.select_back:
                if (adapter.getSelectionManager().isEditMode()) {
                    adapter.clearSelection();
                }
                break;
            case R.id.puzzle_button:
                FileOperations.makeCollage(this, new ArrayList<>(adapter.getSelectionManager().getSelected()));
                break;
            case R.id.bottom_menu_share:
                List list = new ArrayList<>(adapter.getSelectionManager().getSelected());
                if (list.isEmpty()) {
                    ToastUtil.show(this, R.string.selected_picture);
                    return;
                }
                ShareActivity.start(this, adapter.getAllEntities(), adapter.getSelectionManager());
                break;
            case R.id.bottom_menu_delete:
                list = new ArrayList(adapter.getSelectionManager().getSelected());
                if (list.isEmpty()) {
                    ToastUtil.show(this, R.string.selected_picture);
                    return;
                }
                FileOperations.deleteWithDialog(AlbumImageActivity.this, list, false, false, new FileOperations.ResultListener() {
                    @Override
                    public void onSuccess() {
                        adapter.clearSelection();
                    }

                    @Override
                    public void onFailure(List<MediaItem> pathList) {

                    }
                });
                adapter.clearSelection();
                break;
            case R.id.bottom_menu_more:
                if (adapter.getSelectionManager().getSelected().isEmpty()) {
                    ToastUtil.show(this, R.string.selected_picture);
                    return;
                }
                moreMenu = new PopupAnchorPosition(this, this);
                moreMenu.show(v);
                break;
            case R.id.bottom_menu_private:
                List list1 = new ArrayList(adapter.getSelectionManager().getSelected());
                if (list1.isEmpty()) {
                    ToastUtil.show(this, R.string.selected_picture);
                    return;
                }
                FileOperations.hideFiles(AlbumImageActivity.this, list1, new FileOperations.ResultListener() {
                    @Override
                    public void onSuccess() {
                        adapter.clearSelection();
                    }

                    @Override
                    public void onFailure(List<MediaItem> pathList) {

                    }
                });
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onConfigChange(Creator creator) {
        gridLayoutManager.setSpanCount(UiUtils.getGridColumns(this, AppSettings.getInstance().getColumnsSize()));
        if(moreMenu != null){
            moreMenu.onDismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MainThreadPoster.getInstance().post(Creator.create());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        Drawable icon = menu.findItem(R.id.menu_camere).getIcon();
        icon.setColorFilter(new LightingColorFilter(Color.parseColor("#FF000000"), 1));
        menu.findItem(R.id.menu_camere).setIcon(icon);
        menu.findItem(R.id.menu_search).setVisible(false);
        Drawable icon2 = menu.findItem(R.id.menu_more).getIcon();
        icon2.setColorFilter(new LightingColorFilter(Color.parseColor("#FF000000"), 1));
        menu.findItem(R.id.menu_more).setIcon(icon2);
        return true;
    }

    @Subscribe
    public void onDataChange(FlagSet flagSet) {
        ExecutorProvider.getIoExecutor().execute(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_more) {
            View menuView = toolbarLayout.getToolbar().findViewById(R.id.menu_more);
            if (menuView != null) {
                SortPopup sortPopup = new SortPopup(this, this);
                sortPopup.show(menuView);
            }
        } else if (item.getItemId() == R.id.menu_camere) {
            requestCameraPermission();
        }
        return true;
    }


    @Override
    public void onDataChanged() {
        adapter.clearItems();
    }

    @Subscribe
    public void onDataChange(IndexedEntity entity) {
        ExecutorProvider.getIoExecutor().execute(this);
    }

    @Subscribe
    public void onViewSizeChange(PositionHolder holder) {
        int windowSdHd = holder.position;
        int columns = UiUtils.getGridColumns(this, windowSdHd);
        gridLayoutManager.setSpanCount(columns);
        adapter.invalidateCache();
    }

    @Override
    public void run() {
        final List groups = MediaDbManager.getInstance().getGroupedItems(groupEntity);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlbumItems(groups);
            }
        });
    }

    @Override
    public void onItemClick(MenuItem2 item, View view) {
        switch (item.getTitleResId()) {
            case R.string.setting:
                SettingActivity.start(this);
                break;
            case R.string.play_slide_show:
                if (adapter.getAllEntities().size() == 0) {
                    ToastUtil.show(this, R.string.not_play_slide);
                    return;
                }
                PhotoPreviewActivity.startSlideShow(this, adapter.getAllEntities(), groupEntity);
                break;
            case R.string.main_edit:
                if (adapter.getAllEntities().size() == 0) {
                    ToastUtil.show(this, R.string.not_play_slide);
                    return;
                }
                adapter.selectAll();
                break;
            case R.string.add_photos:
                Intent intent = new Intent(this, SelectActivity.class);
                intent.putExtra("key_path", groupEntity.getAlbumPath());
                startActivity(intent);
                break;
            case R.string.main_pop_view_size:
                new CategoryPopup(this, this).show(view);
                break;
            case R.string.view_size_large:
                if (AppSettings.getInstance().getColumnsSize() != AppConfig.modeFirst) {
                    AppSettings.getInstance().setColumnsSize(AppConfig.modeFirst);
                    MainThreadPoster.getInstance().post(PositionHolder.create(AppConfig.modeFirst));
                }
                break;
            case R.string.view_size_medium:
                if (AppSettings.getInstance().getColumnsSize() != AppConfig.modeSecond) {
                    AppSettings.getInstance().setColumnsSize(AppConfig.modeSecond);
                    MainThreadPoster.getInstance().post(PositionHolder.create(AppConfig.modeSecond));
                }
                break;
            case R.string.view_size_small:
                if (AppSettings.getInstance().getColumnsSize() != AppConfig.modeThird) {
                    AppSettings.getInstance().setColumnsSize(AppConfig.modeThird);
                    MainThreadPoster.getInstance().post(PositionHolder.create(AppConfig.modeThird));
                }
                break;
            default:
                handlePhotoAction(item);
                break;
        }
    }
}
