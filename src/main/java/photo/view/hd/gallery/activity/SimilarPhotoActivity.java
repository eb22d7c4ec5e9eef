/*
 * Shows lists of ImageGroup items as a sectioned grid with sticky headers, plus a selection mode
 * offering delete, hide and a more-menu. The groups list arrives through TempStore and is the
 * shared state. run() on the IO executor snapshots every item under a lock on groups and checks
 * which files no longer exist. Then, on the UI thread, it removes those items, drops groups that
 * became empty, renumbers titles and calls showGroups. run() is triggered by loadData at creation
 * and by onDataChange bus events. Selection changes return through SelectionListener callbacks,
 * which update the counter, the select-all icon and the title flipper.
 */
package photo.view.hd.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;

import d.b.a.a.b.concurrent.ExecutorProvider;
import app.gallery.media.SelectionManager;
import app.gallery.touch.Creator;
import app.gallery.touch.IndexedEntity;
import app.gallery.touch.MainThreadPoster;

import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseGalleryPrivateActivity;
import photo.view.hd.gallery.entity.ImageGroup;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.FavoritePathStore;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.tool.TempStore;
import photo.view.hd.gallery.tool.UiUtils;
import photo.view.hd.gallery.view.GalleryRecyclerView;
import photo.view.hd.gallery.view.ImageGroupAdapter;
import photo.view.hd.gallery.view.SlidingSelectLayout;
import photo.view.hd.gallery.view.SpaceItemDecoration;
import photo.view.hd.gallery.view.StickyHeaderDecoration;
import photo.view.hd.gallery.view.dialog.SimilarSelectedMenu;
import com.squareup.otto.Subscribe;

public class SimilarPhotoActivity extends BaseGalleryPrivateActivity implements
        SelectionManager.SelectionListener, View.OnClickListener, Runnable {

    /**
     * Used as the lock in run(), so onCreate makes sure it is never null.
     */
    private List<ImageGroup> groups;

    private ViewFlipper titleSwitcher;

    private ImageView selectAllView;
    private TextView selectCountView;

    private SlidingSelectLayout slidingLayout;
    private GalleryRecyclerView recyclerView;

    private View emptyView;
    private GridLayoutManager layoutManager;
    private ImageGroupAdapter adapter;
    private boolean allFavorite;
    /**
     * Set by loadData so that only the first showGroups after it scrolls; later refreshes keep the
     * scroll position.
     */
    private boolean scrollToTopPending;
    private SimilarSelectedMenu popupMenu;

    private void initViews() {
        titleSwitcher = (ViewFlipper) findViewById(R.id.title_switcher);
        findViewById(R.id.back).setOnClickListener(this);

        selectAllView = (ImageView) findViewById(R.id.select_all);
        selectAllView.setOnClickListener(this);
        selectCountView = (TextView) findViewById(R.id.select_count);
        findViewById(R.id.select_delete).setOnClickListener(this);
        findViewById(R.id.select_hide).setOnClickListener(this);
        findViewById(R.id.select_menu).setOnClickListener(this);

        slidingLayout = (SlidingSelectLayout) findViewById(R.id.sliding_select_layout);

        recyclerView = (GalleryRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // The recycler starts hidden; showGroups hands it the empty view once data has been
        // loaded.
        recyclerView.setVisibility(View.GONE);

        emptyView = findViewById(R.id.empty_view);
        TextView noItem = (TextView) emptyView.findViewById(R.id.empty_message);
        TextView info = (TextView) emptyView.findViewById(R.id.empty_message_info);
        noItem.setText(getString(R.string.similar_photo_no_items));
        info.setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.image_empty);
        // Bounds are set by hand because setCompoundDrawables, unlike its intrinsic-bounds
        // variant, draws nothing for a drawable without bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        noItem.setCompoundDrawables(null, drawable, null, null);
    }

    private void loadData() {
        setupLayoutManager();
        // The adapter is built only once, and this activity registers as its selection listener so
        // count and mode changes reach onCountChanged and onEditModeChanged.
        if (adapter == null) {
            adapter = new ImageGroupAdapter(this, null);
            adapter.setSelectLayout(slidingLayout);
            recyclerView.setAdapter(adapter);
            adapter.getSelection().setListener(this);
        }
        recyclerView.addItemDecoration(new StickyHeaderDecoration(this, adapter));

        scrollToTopPending = true;
        ExecutorProvider.getIoExecutor().execute(this);
    }

    private void showGroups(List<ImageGroup> groups) {
        adapter.setGroups(groups);
        if (scrollToTopPending) {
            scrollToTopPending = false;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // This is posted so it runs after the new groups are laid out. With hidden
                    // items shown it jumps to the last position, otherwise to the top.
                    recyclerView.scrollToPosition(AppConfig.showHidden ? adapter.getItemCount() - 1 : 0);
                }
            });
        }
        selectCountView.setText(getString(R.string.selected_count, adapter.getSelection().getSelected().size()));
        recyclerView.setEmptyView(emptyView);


        // An empty result leaves selection mode. A non-empty result outside selection mode selects
        // every photo but the first of each group, so a fresh load starts with the copies picked.
        if (groups.isEmpty() && adapter.getSelection().isEditMode()){
            adapter.deselectAll();
        } else if ( !groups.isEmpty() && !adapter.getSelection().isEditMode()){
            adapter.setAllSelected(false);
        }

    }

    private void handleMoreMenu(View target) {
        // The popup is dismissed before acting, but it is still read below for isAllFavorite.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        switch (target.getId()) {
            case R.id.select_more_details:
                DetailActivity.start(this, adapter.getSelection().getSelected().get(0));
                break;
            case R.id.select_more_share:
                // The share screen gets every image together with this screen's selection manager,
                // so selections made there act on the same selector.
                ShareActivity.start(this, adapter.getAllImages(), adapter.getSelection());
                break;
            case R.id.select_more_favorite:
                List<MediaItem> imageItems = adapter.getSelection().getSelected();

                if (popupMenu.isAllFavorite()) {
                    List<String> paths = new ArrayList<>();
                    for (int i = 0; i < imageItems.size(); i++) {
                        MediaItem item = imageItems.get(i);
                        File file = new File(item.filePath);
                        // Each item's original folder is keyed by mediaId plus file name. For
                        // example, id 42 with /sdcard/DCIM/x.jpg gives key "42x.jpg". When no
                        // folder was recorded, the camera folder under external storage is used as
                        // the destination.
                        String path = FavoritePathStore.getPath(item.mediaId + file.getName(), "");
                        if(path == null || path.equals("")){
                            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
                        }
                        paths.add(path);
                    }
                    FileOperations.copyEachWithNames(this, imageItems, null, paths, false, true);
                } else {
                    List<MediaItem> items = new ArrayList<>();
                    for (int i = 0; i < imageItems.size(); i++) {
                        MediaItem item = imageItems.get(i);
                        // Items already under DCIM/Favorite are skipped. Each other item has its
                        // parent folder stored under the same key that the copy-back branch reads.
                        if (item.filePath != null && !item.filePath.contains("DCIM/Favorite")) {
                            File file = new File(item.filePath);
                            FavoritePathStore.putPath(item.mediaId + file.getName(), file.getParent());
                            items.add(item);
                        }
                    }
                    FileOperations.addToFavorites(this, items, !allFavorite);
                }
                break;
            case R.id.select_more_add_to:
                List<MediaItem> selected = adapter.getSelection().getSelected();
                // Copied lists are passed on here, so later changes to the selection do not alter
                // what these operations receive.
                MoveActivity.start(this, new ArrayList<>(selected));
                break;
            case R.id.select_more_puzzle:
                FileOperations.makeCollage(this, new ArrayList<>(adapter.getSelection().getSelected()));
                break;
            default:
                break;
        }
    }

    public static void start(Context context, List<ImageGroup> groups) {
        Intent intent = new Intent(context, SimilarPhotoActivity.class);
        TempStore.put("group_entity", groups);
        context.startActivity(intent);
    }

    private void setSelectAllState(boolean selected) {
        selectAllView.setSelected(selected);
    }

    private void resetSelection() {
        selectCountView.setText("0");
        setSelectAllState(false);
    }

    private void setupLayoutManager() {
        // The column count comes from the user's column setting; onConfigChange recomputes it the
        // same way.
        layoutManager = new GridLayoutManager(this, UiUtils.getGridColumns(this, AppSettings.getInstance().getColumnsSize()));
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Section headers take the full row, so each group starts on a new line.
                return adapter.isSectionHeader(i) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public void onCountChanged(int count) {
        selectCountView.setText(getString(R.string.selected_count, count));
        // The select-all icon shows selected only when every selectable item is chosen.
        // allFavorite is cached for the favorite action in handleMoreMenu.
        setSelectAllState(count == adapter.getSelectableCount());
        allFavorite = adapter.getSelection().isAllFavorite();
    }

    @Override
    public void onEditModeChanged(boolean isEnterEdit) {
        if (isEnterEdit) {
            // The flipper switches between the normal title and the selection title. The counter
            // then resets to a bare "0", not the formatted string.
            titleSwitcher.showNext();
        } else {
            titleSwitcher.showPrevious();
        }
        resetSelection();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                AndroidUtil.end(this);
                break;
            case R.id.select_all:
                adapter.setAllSelected(view.isSelected());
                break;
            case R.id.select_delete:
                // This copies the selection so that the list handed to the confirm dialog is not
                // changed by later selection changes.
                List<MediaItem> selFilesToDelete = new ArrayList<>(adapter.getSelection().getSelected());
                if (selFilesToDelete.isEmpty()) {
                    ToastUtil.show(this, R.string.selected_picture);
                    return;
                }
                FileOperations.showDeleteConfirm(this, selFilesToDelete,
                        new FileOperations.ResultListener() {
                            @Override
                            public void onSuccess() {
                                Log.d("delete_finnish","sssss");
                                // A successful delete empties the selection, which reaches
                                // onCountChanged through the listener.
                                adapter.getSelection().clearSelection();
                            }

                            @Override
                            public void onFailure(List<MediaItem> fails) {

                            }
                        });

                break;

            case R.id.select_hide:
                List<MediaItem> selFilesToHide = new ArrayList<>(adapter.getSelection().getSelected());
                if (selFilesToHide.isEmpty()) {
                    ToastUtil.show(this, R.string.selected_picture);
                    return;
                }
                FileOperations.hideFiles(this, selFilesToHide, new FileOperations.ResultListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(List<MediaItem> fails) {

                    }
                });
                break;
            case R.id.select_menu:
                List<MediaItem> selFiles = adapter.getSelection().getSelected();
                if (selFiles.isEmpty()) {
                    ToastUtil.show(this, R.string.selected_picture);
                    return;
                }
                popupMenu = new SimilarSelectedMenu(this, this, adapter.getSelection(), selFiles);
                popupMenu.show(view);
                break;
            default:
                // Ids not handled above, such as the more-menu entries, go to handleMoreMenu.
                handleMoreMenu(view);
                break;
        }
    }

    @Subscribe
    public void onConfigChange(final Creator event) {
        // A Creator event recomputes the grid's column count; onConfigurationChanged posts such an
        // event through MainThreadPoster.
        layoutManager.setSpanCount(UiUtils.getGridColumns(this, AppSettings.getInstance().getColumnsSize()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MainThreadPoster.getInstance().post(Creator.create());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similarphoto);

        // Registration happens before loadData so bus events posted during loading reach
        // onDataChange; onDestroy unregisters.
        MainThreadPoster.getInstance().register(this);
        this.groups = (List<ImageGroup>) TempStore.take("group_entity", false);

        if (null == groups){
            groups = new ArrayList<>();
        }

        initViews();
        loadData();
    }

    @Subscribe
    public void onDataChange(IndexedEntity event) {
        Log.d("notifyrefreh","onDataChange");
        // Events with index 11 are ignored; any other index re-runs the missing-file check.
        if (event.index == 11){
            return;
        }
        ExecutorProvider.getIoExecutor().execute(this);
    }

    @Override
    protected void onDestroy() {
        MainThreadPoster.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void run() {

        List<Object> snapshot = new ArrayList<>();
        // Items are copied out under the lock, so the file existence checks below run without
        // holding it.
        synchronized (groups) {
            for (int i = 0; i < groups.size(); i++){
                snapshot.addAll(groups.get(i).getItems());
            }
        }
        final List<Object> missing = new ArrayList<>();
        for (int j = 0; j < snapshot.size(); j++){
            MediaItem item = (MediaItem) snapshot.get(j);
            if (item.getFilePath() != null && !new File(item.getFilePath()).exists()){
                missing.add(item);
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (groups) {
                    for (int i = 0; i < groups.size(); i++){
                        // Only a group that lost items in this pass and ended up empty is dropped.
                        // Stepping i back keeps the next group from being skipped: with groups [A,
                        // B] and A emptied at i=0, the loop runs again at i=0 on B.
                        if (groups.get(i).getItems().removeAll(missing)
                                && groups.get(i).getItems().size() <= 0){
                            groups.remove(i);    // Remove groups of zero item
                            i--;
                        }
                    }

                    for (int i = 0; i < groups.size(); i++){
                        ImageGroup group = groups.get(i);
                        // Titles are renumbered from 1 after removals, so they stay consecutive.
                        group.setTitle(getString(R.string.set_index, i + 1));
                    }
                }
                showGroups(groups);
            }
        });
    }



    @Override
    public void onDataChanged() {
        // Selection callback that redraws check marks from the current selection state.
        adapter.refreshCheckState();
    }
}
