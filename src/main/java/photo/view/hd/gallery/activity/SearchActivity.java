/*
 * Provides a media search screen with two panels: a default panel of time, place and history
 * suggestions, and a grid of matching items once a keyword is entered. Typing or picking a chip
 * fills searchKeywords on the main thread, and searchRunnable queries MediaDbManager on the IO
 * executor and posts the groups back to showSearchResults. The activity's own run() loads the
 * default panel the same way and hands it to applySearchData. Entering edit mode, reported by
 * selectionListener, swaps the title and slides in a bottom menu whose buttons and popup items act
 * on the selection. Bus events re-run the search or rebuild the panel when media changes.
 */
package photo.view.hd.gallery.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.AnimationListenerAdapter;
import com.lb.library.KeyboardUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtil;

import app.gallery.adapter.AlbumAdapter;
import app.gallery.adapter.SearchHistoryAdapter;
import app.gallery.adapter.SelectableGroupAdapter;
import d.b.a.a.b.concurrent.ExecutorProvider;
import app.gallery.touch.Creator;
import app.gallery.touch.EntityListCarrier;
import app.gallery.touch.FlagSet;
import app.gallery.touch.Generator;
import app.gallery.touch.IndexedEntity;
import app.gallery.touch.MainThreadPoster;
import app.media.loader.MediaDbManager;
import app.gallery.media.MediaSetManager;
import app.gallery.media.SelectionManager;
import app.popupmenu.ListPopup;
import app.popupmenu.MenuItem2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.ImageGroup;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.NamedKey;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.tool.FavoritePathStore;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.tool.StringUtils;
import photo.view.hd.gallery.tool.SyncPreferences;
import photo.view.hd.gallery.tool.UiUtils;
import photo.view.hd.gallery.view.BottomSpaceDecoration;
import photo.view.hd.gallery.view.CustomToolbarLayout;
import photo.view.hd.gallery.view.GalleryRecyclerView;
import photo.view.hd.gallery.view.SlidingSelectLayout;
import photo.view.hd.gallery.view.SpaceItemDecoration;
import photo.view.hd.gallery.view.StickyHeaderDecoration;
import photo.view.hd.gallery.view.dialog.AddToAlbumDialog;
import photo.view.hd.gallery.view.dialog.ConfirmDialog2;
import photo.view.hd.gallery.view.dialog.PopupAnchorPosition;
import com.squareup.otto.Subscribe;

/**
 * Acts as its own Runnable (the default-panel loader), popup item listener and history chip
 * listener, so the same instance is passed to the executor, PopupAnchorPosition and
 * SearchHistoryAdapter.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
        ListPopup.ItemClickListener, Runnable, SearchHistoryAdapter.HistoryClickListener {
    private View searchLayout;
    private ViewFlipper titleSwitcher;
    private EditText searchEdit;
    private ImageView clearSearchButton;
    private View defaultLayout;
    private Group timeGroup;
    private Group placeGroup;
    private Group historyGroup;
    private FlexboxLayout historyFlexBox;
    private GalleryRecyclerView timeRecyclerView;
    private GalleryRecyclerView placeRecyclerView;
    private GalleryRecyclerView recommendRecyclerView;
    private GalleryRecyclerView resultRecyclerView;
    private SlidingSelectLayout slidingSelectLayout;
    private AlbumAdapter timeAdapter;
    private AlbumAdapter placeAdapter;
    private SelectableGroupAdapter selectionAdapter;
    private SearchHistoryAdapter recommendAdapter;
    private StickyHeaderDecoration headerDecoration;

    /**
     * Read on the IO thread by searchRunnable and changed on the main thread, hence the
     * synchronized wrapper. startSearch leaves one entry holding the typed text, and
     * onHistoryClick appends refinements after it, which onBackPressed removes one at a time.
     */
    private List<NamedKey> searchKeywords = Collections.synchronizedList(new ArrayList<NamedKey>());
    /**
     * Set by applySearchData to whether any time or place group exists. onBackPressed uses it to
     * decide between clearing the query and finishing.
     */
    private boolean hasResults = true;
    /**
     * Ensures the initial scroll in showSearchResults happens only for the first result set shown.
     */
    private boolean firstLoad = true;
    private ImageView selectAllView;
    private ImageView selectAllBgView;
    private TextView selectCountView;
    private ViewGroup bottomMenu;
    private Animation popupInAnim;
    private Animation popupOutAnim;
    /**
     * Cached from the selection on every count change; handleMenuItem uses it to choose between
     * moving items out of favorites and into them.
     */
    private boolean isFavorite;
    /**
     * Runs on the IO executor with a copy of the keywords in searchKeywords at that moment; the
     * main thread may change the list meanwhile. Only the posted runnable touches views.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Copying the synchronized list goes through its synchronized toArray, so the query
            // sees a consistent snapshot even if the main thread edits the keywords mid-search.
            final List<ImageGroup> results = MediaDbManager.getInstance().searchItems(new ArrayList<>(searchKeywords));
            // Grouping is also computed off the main thread; its result feeds the recommendation
            // row above the grid.
            final List<NamedKey> groups = MediaSetManager.getInstance().buildGroups(collectEntities(results));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSearchResults(results, groups);
                }
            });
        }
    };
    /**
     * Only the IME search action triggers a search. Returning false lets the editor keep its
     * default handling of the action.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                startSearch();
            }
            return false;
        }
    };

    /**
     * Keeps only items absent from the adapter's current entities. showSearchResults calls this
     * before setItems, so the comparison is against the previous result set. For example, with old
     * results {a,b} and new {b,c}, only c is posted.
     */
    private void postUnselectedEntities(List<MediaItem> entities) {
        List<MediaItem> newEntities = new ArrayList<>();
        List<MediaItem> allEntities = selectionAdapter.getAllEntities();
        for (MediaItem item : entities) {
            if (!allEntities.contains(item)) {
                newEntities.add(item);
            }
        }
        EntityListCarrier carrier = EntityListCarrier.create(newEntities);
        MainThreadPoster.getInstance().post(carrier);
    }

    /**
     * Starts the default-panel load first. Its result reaches the UI through runOnUiThread from a
     * background thread, which queues it behind this method, so the adapters below exist before
     * applySearchData uses them. It is also called again on data changes, creating fresh adapters
     * each time.
     */
    private void initRecyclerViews() {
        ExecutorProvider.getIoExecutor().execute(this);
        initLayoutManagers();

        timeAdapter = new AlbumAdapter(this);
        timeAdapter.setHasStableIds(false);
        timeRecyclerView.setHasFixedSize(false);
        timeRecyclerView.setAdapter(timeAdapter);

        placeAdapter = new AlbumAdapter(this);
        placeAdapter.setHasStableIds(false);
        placeRecyclerView.setHasFixedSize(false);
        placeRecyclerView.setAdapter(placeAdapter);

        recommendAdapter = new SearchHistoryAdapter(this, this);
        recommendRecyclerView.setAdapter(recommendAdapter);

        // The result grid's adapter owns the selection manager consulted by every menu and back
        // action, so the listener is attached right after it is created.
        selectionAdapter = new SelectableGroupAdapter(this, new GroupEntity(9, null));
        selectionAdapter.bindSlidingLayout(slidingSelectLayout);
        resultRecyclerView.setAdapter(selectionAdapter);
        selectionAdapter.getSelectionManager().setListener(selectionListener);
        // A rebuild replaces the header decoration of the previous adapter.
        if (headerDecoration != null) {
            resultRecyclerView.removeItemDecoration(headerDecoration);
        }
        headerDecoration = new StickyHeaderDecoration(this, selectionAdapter);
        resultRecyclerView.addItemDecoration(headerDecoration);
    }

    /**
     * Bridges selection state to the title bar and bottom menu. Every edit-mode change ends in
     * resetSelectionUi, so the count shows zero on entry and exit until onCountChanged reports
     * again.
     */
    private SelectionManager.SelectionListener selectionListener = new SelectionManager.SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            selectCountView.setText(getString(R.string.share_selected_count, count));
            // Select-all appears checked only when every item is selected, e.g. 12 of 12. At 11 of
            // 12 it is cleared and its background hidden.
            selectAllView.setSelected(count == selectionAdapter.countAllItems());
            selectAllBgView.setVisibility(selectAllView.isSelected() ? View.VISIBLE : View.GONE);
            isFavorite = selectionAdapter.getSelectionManager().isAllFavorite();
        }

        @Override
        public void onEditModeChanged(boolean inEditMode) {
            if (inEditMode) {
                // The flipper alternates between the search title and the selection title, so
                // enter and leave must pair up for the right child to show.
                titleSwitcher.showNext();
                // Cancels a running slide-out so its end listener cannot hide the menu that is
                // about to appear.
                bottomMenu.clearAnimation();
                KeyboardUtil.hideSoftInput(searchEdit,SearchActivity.this);
                // The menu is made visible before the slide-in starts. Hiding happens only in the
                // out-animation's end callback.
                bottomMenu.setVisibility(View.VISIBLE);
                bottomMenu.startAnimation(popupInAnim);

            } else {
                titleSwitcher.showPrevious();
                bottomMenu.clearAnimation();
                bottomMenu.startAnimation(popupOutAnim);

            }
            resetSelectionUi();
        }

        @Override
        public void onDataChanged() {
            selectionAdapter.refreshAll();
        }
    };

    private void initPopupInAnimation() {
        popupInAnim = AnimationUtils.loadAnimation(this, R.anim.popup_anim_in);
    }

    private void initPopupOutAnimation() {
        popupOutAnim = AnimationUtils.loadAnimation(this, R.anim.popup_anim_out);
        // Hiding on animation end keeps the menu on screen while it slides out. clearAnimation in
        // onEditModeChanged stops this from hiding a menu that re-entered edit mode mid-animation.
        popupOutAnim.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                bottomMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text searches immediately on each keystroke, replacing the keyword
            // list with the full current text.
            if (s.length() > 0) {
                clearSearchButton.setVisibility(View.VISIBLE);
                startSearch();
            } else {
                // Clearing the text drops the results and returns to the suggestion panel.
                // selectionAdapter must already exist, which initViews ensures by building the
                // adapters after the watcher is attached and before the user types.
                selectionAdapter.clearItems();
                searchLayout.setVisibility(View.GONE);
                defaultLayout.setVisibility(View.VISIBLE);
                clearSearchButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void setupViews() {
        titleSwitcher = findViewById(R.id.title_switcher);

        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, "", R.drawable.vector_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The search field lives in a custom title view inflated into the toolbar, which is why
        // searchEdit and the clear button are looked up on titleView and not on the activity.
        View titleView = getLayoutInflater().inflate(R.layout.layout_search_title, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.MATCH_PARENT);
        toolbarLayout.getToolbar().addView(titleView, params);
        findViewById(R.id.select_back).setOnClickListener(this);
        selectAllView = findViewById(R.id.select_all);
        selectAllBgView = findViewById(R.id.select_all_bg);
        selectAllView.setOnClickListener(this);
        selectCountView = findViewById(R.id.select_count);
        searchEdit = titleView.findViewById(R.id.search_edittext);
        searchEdit.setOnEditorActionListener(editorActionListener);
        searchEdit.addTextChangedListener(textWatcher);
        // Rejects characters not allowed in file names and leading blank input
        searchEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String filterStr = StringUtils.findInvalidFileChar(source.toString());
                String originStr = searchEdit.getText() == null ? "" : searchEdit.getText().toString();
                // Empty insert into an empty field is simply dropped, with no toast.
                if (TextUtils.isEmpty(originStr) && TextUtils.isEmpty(source.toString())) {
                    return "";
                }

                // Example: typing a single space into an empty field gives originStr "" and a
                // trimmed source "", so a toast shows and the space is discarded. Once the field
                // holds text, spaces pass unless findInvalidFileChar reports a character.
                if ((filterStr != null && !"".equals(filterStr)) || (TextUtils.isEmpty(originStr) && TextUtils.isEmpty(source.toString().trim()))) {
                    ToastUtil.show(SearchActivity.this, String.format(getString(R.string.rename_input_fliter), filterStr));
                    return "";
                }

                return null;
            }
        }});
        clearSearchButton = titleView.findViewById(R.id.search_emptyedit);
        clearSearchButton.setColorFilter(new LightingColorFilter(Color.parseColor("#FF999999"), 1));
        clearSearchButton.setOnClickListener(this);
        defaultLayout = findViewById(R.id.default_layout);
        searchLayout = findViewById(R.id.search_layout);
        timeGroup = findViewById(R.id.search_time_group);
        placeGroup = findViewById(R.id.search_place_group);
        historyGroup = findViewById(R.id.search_history_group);
        findViewById(R.id.history_delete).setOnClickListener(this);
        timeRecyclerView = findViewById(R.id.time_recyclerview);
        placeRecyclerView = findViewById(R.id.place_recyclerview);
        historyFlexBox = findViewById(R.id.history_flex_box);
        recommendRecyclerView = findViewById(R.id.recommend_recyclerview);
        slidingSelectLayout = findViewById(R.id.sliding_select_layout);
        resultRecyclerView = findViewById(R.id.recyclerview);
        // The grid gets spacing between cells and extra room at the bottom, presumably clearing
        // the bottom menu; the empty view below is shown by GalleryRecyclerView when there are no
        // results.
        resultRecyclerView.addItemDecoration(new SpaceItemDecoration(2));

        resultRecyclerView.addItemDecoration(new BottomSpaceDecoration());

        View emptyView = findViewById(R.id.empty_view);
        TextView emptyMessageView = emptyView.findViewById(R.id.empty_message_info);
        emptyView.findViewById(R.id.empty_message).setVisibility(View.GONE);
        emptyMessageView.setText(getString(R.string.search_before_noitem));
        // Bounds must be set explicitly because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, draws nothing without them.
        Drawable drawable = getResources().getDrawable(R.drawable.image_empty);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        emptyMessageView.setCompoundDrawables(null, drawable, null, null);
        resultRecyclerView.setEmptyView(emptyView);
        bottomMenu = findViewById(R.id.main_bottom);
        bottomMenu.findViewById(R.id.bottom_menu_private).setOnClickListener(this);
        // The public and set-as buttons are hidden on this screen. Only private, share, delete and
        // more are wired to onClick.
        bottomMenu.findViewById(R.id.bottom_menu_public).setVisibility(View.GONE);
        bottomMenu.findViewById(R.id.bottom_menu_setas).setVisibility(View.GONE);
        bottomMenu.findViewById(R.id.bottom_menu_share).setOnClickListener(this);
        bottomMenu.findViewById(R.id.bottom_menu_delete).setOnClickListener(this);
        bottomMenu.findViewById(R.id.bottom_menu_more).setOnClickListener(this);
        ((ImageView) bottomMenu.findViewById(R.id.img_encrypt)).setColorFilter(new LightingColorFilter(Color.parseColor("#FF1A1A1A"), 1));
        ((ImageView) bottomMenu.findViewById(R.id.img_decode)).setColorFilter(new LightingColorFilter(Color.parseColor("#FF1A1A1A"), 1));
        ((ImageView) bottomMenu.findViewById(R.id.img_share)).setColorFilter(new LightingColorFilter(Color.parseColor("#FF1A1A1A"), 1));
        ((ImageView) bottomMenu.findViewById(R.id.img_more)).setColorFilter(new LightingColorFilter(Color.parseColor("#FF1A1A1A"), 1));
        ((ImageView) bottomMenu.findViewById(R.id.img_delete)).setColorFilter(new LightingColorFilter(Color.parseColor("#FF1A1A1A"), 1));
    }

    /**
     * Runs on the main thread with the results of searchRunnable. The recommendation row is hidden
     * when grouping yields nothing, and its adapter is only updated when shown.
     */
    private void showSearchResults(List<ImageGroup> results, List<NamedKey> groups) {
        defaultLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        List<NamedKey> recommendList = groups;
        if (recommendList == null || recommendList.isEmpty()) {
            recommendRecyclerView.setVisibility(View.GONE);
        } else {
            recommendRecyclerView.setVisibility(View.VISIBLE);
            recommendAdapter.setHistory(groups);
        }
        // Must precede setItems so the unselected-entity check compares against the previous
        // results, not the ones being installed.
        postUnselectedEntities(collectEntities(results));
        selectionAdapter.setItems(results);

        if (firstLoad) {
            // Posted so the scroll happens after the grid lays out the new items. Example: with
            // showHidden set and 40 items it scrolls to position 39; otherwise to 0.
            resultRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    resultRecyclerView.scrollToPosition(AppConfig.showHidden ? selectionAdapter
                            .getItemCount() - 1 : 0);
                }
            });
            firstLoad = false;
        }
    }

    /**
     * Dispatches popup-menu choices by their title resource. Each branch that changes files clears
     * the selection only when the action is accepted or completes.
     */
    private void handleMenuItem(MenuItem2 popupItem) {
        switch (popupItem.getTitleResId()) {
            case R.string.main_exif:
                if (selectionAdapter.getSelectionManager().getSelected().isEmpty()) return;
                DetailActivity.start(this, selectionAdapter.getSelectionManager().getSelected().get(0));
                break;
            case R.string.favorite:
            case R.string.un_favorite:
                List<MediaItem> selected = selectionAdapter.getSelectionManager().getSelected();
                if (selected.isEmpty()) {
                    ToastUtil.show(SearchActivity.this, R.string.selected_picture);
                    return;
                }

                // isFavorite comes from the last onCountChanged, so true means every selected item
                // is already a favorite and this branch moves them back out.
                if (isFavorite) {
                    // Move items back to the folder remembered when they were favorited, or to the camera folder
                    List<MediaItem> mediaItems = new ArrayList<MediaItem>();
                    List<String> destPaths = new ArrayList<String>();
                    for (int i = 0; i < selected.size(); i++) {
                        MediaItem item = selected.get(i);
                        String destPath=null;

                        File file = new File(item.filePath);
                        // The lookup key is the media id followed by the file name, matching the
                        // key written when the item was favorited. Example: id 42 and
                        // /sdcard/DCIM/Favorite/a.jpg give key "42a.jpg".
                        String sourceParent = FavoritePathStore.getPath(item.mediaId + file.getName(), "");
                        if (sourceParent != null && !sourceParent.equals("")) {
                            destPath=sourceParent;
                            File favoritePathDest = new File(sourceParent);
                            if (!favoritePathDest.exists()) {
                                boolean mkdirs = favoritePathDest.mkdirs();
                            }
                        }
                        // Items with no remembered folder, or an empty one, go to DCIM/Camera on
                        // external storage.
                        if (destPath==null) {
                            destPath=Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "DCIM/Camera";
                        }
                        mediaItems.add(item);
                        destPaths.add(destPath);
                    }
                    // Destinations are passed per item, in the same order as mediaItems, so each
                    // file returns to its own folder.
                    FileOperations.copyEachWithNames(this, mediaItems, null, destPaths, false, true);
                    selectionAdapter.clearSelection();
                } else {
                    // Remember each item's original folder before it is moved to favorites
                    List<MediaItem> mediaItems = new ArrayList<>();
                    for (int i = 0; i < selected.size(); i++) {
                        MediaItem item = selected.get(i);
                        String itemPath = item.filePath;
                        // Items with no path or already under DCIM/Favorite are skipped, so their
                        // stored original folder is not overwritten with the favorites folder.
                        if (itemPath != null && !itemPath.contains("DCIM/Favorite")) {
                            File file = new File(item.filePath);
                            String fileName = file.getName();
                            String saveFilePath = file.getParent();
                            String saveKey = item.mediaId + fileName;
                            // Stores the parent folder under mediaId + name so the un-favorite
                            // branch can restore the item there later.
                            FavoritePathStore.putPath(saveKey, saveFilePath);
                            mediaItems.add(item);
                        }
                    }

                    String destDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "DCIM/Favorite";

                    // In this branch isFavorite is false, so the flag passed is true.
                    if (FileOperations.addToFavorites(this, mediaItems, !isFavorite)) {
                        selectionAdapter.clearSelection();
                    }
                }
                break;
            case R.string.main_add_to_album:
                // The selection is copied before it is cleared, so MoveActivity receives a list
                // unaffected by clearSelection.
                List<MediaItem> list = new ArrayList<>(selectionAdapter.getSelectionManager().getSelected());
                MoveActivity.start(this, list);
                selectionAdapter.clearSelection();
                break;
            case R.string.collage:
                if (FileOperations.makeCollage(this, new ArrayList<MediaItem>(selectionAdapter.getSelectionManager().getSelected()))) {
                    selectionAdapter.clearSelection();
                }
                break;
            case R.string.set_up_photos:
                List<MediaItem> items = selectionAdapter.getSelectionManager().getSelected();
                if (items.isEmpty()) return;
                FileOperations.attachImage(this, items.get(0));
                selectionAdapter.clearSelection();
                break;
        }
    }

    /**
     * Rebuilds all history chips from scratch. Each chip's listener captures its own text, so
     * tapping it later fills the field with that exact string.
     */
    private void refreshHistory(List<String> history) {
        historyFlexBox.removeAllViews();
        for (int i = 0; i < history.size(); i++) {
            String text = history.get(i);
            View historyItem = getLayoutInflater().inflate(R.layout.item_search_history, null);
            ((TextView) historyItem.findViewById(R.id.history_text)).setText(text);
            historyItem.setOnClickListener(new HistoryTextClickListener(history.get(i)));
            historyFlexBox.addView(historyItem);
        }
    }

    private void resetSelectionUi() {
        selectCountView.setText(getString(R.string.share_selected_count, 0));
        selectAllView.setSelected(false);
        selectAllBgView.setVisibility(View.GONE);
    }

    /**
     * Replaces any previous keywords, including refinements added from chips, with a single
     * NamedKey(0) holding the full text. Empty text does nothing here because the text watcher
     * already handles that case.
     */
    private void startSearch() {
        String keyword = searchEdit.getText().toString();
        if (keyword.length() > 0) {
            searchKeywords.clear();
            NamedKey namedKey = new NamedKey(0);
            namedKey.setName(keyword);
            searchKeywords.add(namedKey);
            ExecutorProvider.getIoExecutor().execute(searchRunnable);
        }
    }

    /**
     * Called on init and again after configuration changes, so the column count is recomputed from
     * current settings and screen.
     */
    private void initLayoutManagers() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        timeRecyclerView.setLayoutManager(layoutManager);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        placeRecyclerView.setLayoutManager(layoutManager2);
        recommendRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        GridLayoutManager layoutManager3 = new GridLayoutManager(this, UiUtils.getGridColumns(this, AppSettings.getInstance().getColumnsSize()));
        resultRecyclerView.setLayoutManager(layoutManager3);
        // Section headers span the whole row
        layoutManager3.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Section headers span the whole row. Example: with 4 columns a header takes span
                // 4 and each photo span 1.
                return selectionAdapter.isSectionHeader(position) ? layoutManager3.getSpanCount() : 1;
            }
        });
    }

    /**
     * Flattens the groups' items in group order. An empty group list yields an empty list.
     */
    public List<MediaItem> collectEntities(List<ImageGroup> groups) {
        List<MediaItem> results = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            results.addAll(groups.get(i).getItems());
        }
        return results;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        setupViews();
        initRecyclerViews();
        initPopupInAnimation();
        initPopupOutAnimation();
    }

    /**
     * Builds the popup for the selection in a fixed order: add to album, collage, a favorite
     * toggle, then single-item actions. Set-up-photos appears only for one selected item when
     * hasNonHiddenMedia reports none, and details only for one item.
     */
    @Override
    public List<MenuItem2> getFooterMenuItems() {
        List<MediaItem> list = selectionAdapter.getSelectionManager().getSelected();
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(MenuItem2.create(R.string.main_add_to_album));
        menuItems.add(MenuItem2.create(R.string.collage));
        // Computed afresh here rather than read from the cached field, so the label matches the
        // current selection.
        boolean isFavorite = selectionAdapter.getSelectionManager().isAllFavorite();
        menuItems.add(MenuItem2.create(isFavorite ? R.string.un_favorite : R.string.favorite));
        if (list.size() == 1 && !MediaSetManager.getInstance().hasNonHiddenMedia(list)) {
            menuItems.add(MenuItem2.create(R.string.set_up_photos));
        }
        if (list.size() == 1) {
            menuItems.add(MenuItem2.create(R.string.main_exif));
        }
        return menuItems;
    }

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        // Status bar styling is applied before delegating, so it takes effect whether or not the
        // base class decides to finish.
        makeStatusBarTranslucent();
        StatusBarUtil.apply(this, true);
        return super.shouldFinishOnCreate(savedInstanceState);
    }

    @Override
    public void onHistoryClick(NamedKey namedKey) {
        UiUtils.hideKeyboard(this);
        if (!searchKeywords.contains(namedKey)) {
            searchKeywords.add(namedKey);
            ExecutorProvider.getIoExecutor().execute(searchRunnable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result leaves edit mode; a cancelled child activity keeps the
        // selection.
        if (resultCode == RESULT_OK) {
            if (selectionAdapter.getSelectionManager().isEditMode()) {
                selectionAdapter.clearSelection();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (selectionAdapter.getSelectionManager().isEditMode()) {
            selectionAdapter.clearSelection();
        } else {
            if (searchKeywords.size() > 1) {
                searchKeywords.remove(searchKeywords.size() - 1);
                ExecutorProvider.getIoExecutor().execute(searchRunnable);
                return;
            }
            searchKeywords.clear();
            // With results on screen and suggestions available, back clears the text. The text
            // watcher then empties the grid and shows the default panel instead of finishing.
            if (hasResults && defaultLayout.getVisibility() != View.VISIBLE) {
                searchEdit.setText("");
            } else {
                AndroidUtil.end(this);
            }
        }
    }

    /**
     * One listener per history chip holding its text.
     */
    class HistoryTextClickListener implements View.OnClickListener {
        String keyword;

        HistoryTextClickListener(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void onClick(View v) {
            // Setting the text runs the watcher, which calls startSearch and puts the chip text in
            // searchKeywords. Only after that can onSaveSearchText move it to the front of the
            // history.
            searchEdit.setText(keyword);
            onSaveSearchText(null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_back:
                if (selectionAdapter.getSelectionManager().isEditMode()) {
                    selectionAdapter.clearSelection();
                }
                return;
            case R.id.select_all:
                // Passes the opposite of the current select-all state, so a checked box deselects
                // everything and an unchecked one selects all.
                selectionAdapter.setSelectionMode(!view.isSelected());
                break;
            case R.id.history_delete:
                // After confirmation the saved history list is replaced with an empty one and the
                // chips and their group are cleared.
                new ConfirmDialog2(this, 1, new AddToAlbumDialog.AddToAlbumListener() {
                    @Override
                    public void onConfirm(boolean create) {
                        List<String> excludedPaths = new ArrayList<>();
                        MediaSetManager.getInstance().saveExcludedPaths(excludedPaths);
                        refreshHistory(excludedPaths);
                        historyGroup.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
                break;
            case R.id.search_emptyedit:
                searchEdit.setText("");
                // setText("") already resets the results through the watcher. Clearing the
                // keywords also stops a later back press from unwinding old refinements.
                searchKeywords.clear();
                break;
            default:
                switch (view.getId()) {
                    case R.id.bottom_menu_private:
                        // Copied so clearing the selection on success cannot change the list being
                        // hidden. An empty selection only shows a toast.
                        List<MediaItem> selected = new ArrayList<>(selectionAdapter.getSelectionManager().getSelected());
                        if (selected.isEmpty()) {
                            ToastUtil.show(SearchActivity.this, R.string.selected_picture);
                            return;
                        }
                        FileOperations.hideFiles(this, selected, new FileOperations.ResultListener() {
                            @Override
                            public void onSuccess() {
                                selectionAdapter.clearSelection();
                            }

                            @Override
                            public void onFailure(List<MediaItem> failedItems) {

                            }
                        });
                        break;
                    case R.id.bottom_menu_share:
                        List<MediaItem> share = new ArrayList<>(selectionAdapter.getSelectionManager().getSelected());
                        if (share.isEmpty()) {
                            ToastUtil.show(SearchActivity.this, R.string.selected_picture);
                            return;
                        }
                        // Receives every result entity plus the selection manager, rather than
                        // just the copied list, so the share screen can work with the full set.
                        ShareActivity.start(this, selectionAdapter.getAllEntities(), selectionAdapter.getSelectionManager());
                        break;
                    case R.id.bottom_menu_delete:
                        final List<MediaItem> delete = new ArrayList<>(selectionAdapter.getSelectionManager().getSelected());
                        if (delete.isEmpty()) {
                            ToastUtil.show(SearchActivity.this, R.string.selected_picture);
                            return;
                        }
                        // The dialog confirms before deleting. On success the selection is cleared
                        // from the result listener as well as right after the call.
                        FileOperations.deleteWithDialog(this, delete, false, false, new FileOperations.ResultListener() {
                            @Override
                            public void onSuccess() {
                                selectionAdapter.clearSelection();
                            }

                            @Override
                            public void onFailure(List<MediaItem> failedItems) {
                            }
                        });
                        selectionAdapter.clearSelection();
                        break;
                    case R.id.puzzle_button:
                        FileOperations.makeCollage(this, new ArrayList<>(selectionAdapter.getSelectionManager().getSelected()));
                        break;
                    case R.id.bottom_menu_more:
                        if (selectionAdapter.getSelectionManager().getSelected().isEmpty()) {
                            ToastUtil.show(SearchActivity.this, R.string.selected_picture);
                            return;
                        }
                        // The popup's items come from getFooterMenuItems, and choices return
                        // through onItemClick to handleMenuItem.
                        new PopupAnchorPosition(this, this).show(view);
                        break;
                }
        }
    }

    /**
     * Receives the Creator event posted from onConfigurationChanged and rebuilds the layout
     * managers so the column count fits the new configuration.
     */
    @Subscribe
    public void onConfigChange(Creator creator) {
        initLayoutManagers();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MainThreadPoster.getInstance().post(Creator.create());
    }

    @Subscribe
    public void onDataChange(FlagSet flagSet) {
        // Ignore sync events arriving within a second of the previous one
        long lastSyncTime = SyncPreferences.getInstance().getLastSyncTime();
        if (Math.abs(System.currentTimeMillis() - lastSyncTime) < 1000) {
            SyncPreferences.getInstance().setLastSyncTime(System.currentTimeMillis());
            return;
        }
        SyncPreferences.getInstance().setLastSyncTime(System.currentTimeMillis());
        Log.d("searchActivity", "EventSourceSync");
        // With text present the current query is re-run; otherwise the default panel and all
        // adapters are rebuilt.
        if (searchEdit.getText().toString().length() > 0) {
            ExecutorProvider.getIoExecutor().execute(searchRunnable);
        } else {

            initRecyclerViews();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onSaveSearchText(Generator creator) {
        if (searchKeywords.isEmpty()) {
            return;
        }
        String searchText = searchKeywords.get(0).getName();
        List<String> excludedPaths = MediaSetManager.getInstance().getExcludedPaths();
        if (excludedPaths == null) return;
        if (!excludedPaths.contains(searchText)) {
            // The history group is made visible only when a new entry is added; an existing entry
            // is just moved to the front.
            historyGroup.setVisibility(View.VISIBLE);
            excludedPaths.add(0, searchText);
            MediaSetManager.getInstance().saveExcludedPaths(excludedPaths);
            refreshHistory(excludedPaths);
        } else if (excludedPaths.contains(searchText)) {
            excludedPaths.remove(searchText);
            excludedPaths.add(0, searchText);
            MediaSetManager.getInstance().saveExcludedPaths(excludedPaths);
            refreshHistory(excludedPaths);
        }
    }

    /**
     * Plain holder that carries the default-panel data from the IO thread to applySearchData on
     * the main thread.
     */
    static class SearchData {
        List<GroupEntity> timeGroups;
        List<GroupEntity> placeGroups;
        List<String> historyList;
    }
    @Override
    public void run() {
        final SearchData data = new SearchData();
        data.timeGroups = MediaDbManager.getInstance().getTimeGroups(this);
        data.placeGroups = MediaDbManager.getInstance().getAddressGroups();
        data.historyList = MediaSetManager.getInstance().getExcludedPaths();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applySearchData(data);
            }
        });
    }

    /**
     * Each section is hidden when its list is empty; all three lists are assumed non-null here.
     */
    protected void applySearchData(SearchData data) {
        hasResults = !data.timeGroups.isEmpty() || !data.placeGroups.isEmpty();
        if (data.timeGroups.isEmpty()) {
            timeGroup.setVisibility(View.GONE);
        } else {
            timeGroup.setVisibility(View.VISIBLE);
            timeAdapter.setAlbums(data.timeGroups);
        }
        if (data.placeGroups.isEmpty()) {
            placeGroup.setVisibility(View.GONE);
        } else {
            placeGroup.setVisibility(View.VISIBLE);
            placeAdapter.setAlbums(data.placeGroups);
        }
        if (data.historyList.isEmpty()) {
            historyGroup.setVisibility(View.GONE);
        } else {
            historyGroup.setVisibility(View.VISIBLE);
            refreshHistory(data.historyList);
        }
        // The default panel shows only when it has time or place content and no search is active.
        // Otherwise the search layout, with its empty view, takes its place.
        if (hasResults && searchKeywords.isEmpty()) {
            defaultLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        } else {
            defaultLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onDataChange(IndexedEntity listCarrier) {
        // Events with index 0 are ignored; any other index refreshes the search or the default
        // panel, as onDataChange(FlagSet) does, but without the one-second throttle.
        if (listCarrier.index == 0) return;
        if (searchEdit.getText().toString().length() > 0) {
            ExecutorProvider.getIoExecutor().execute(searchRunnable);
        } else {
            initRecyclerViews();
        }
    }
    @Override
    public void onItemClick(MenuItem2 popupItem, View anchor) {
        handleMenuItem(popupItem);
    }
}
