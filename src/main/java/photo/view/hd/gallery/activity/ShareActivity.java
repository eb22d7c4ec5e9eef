/*
 * Shows a horizontal strip of media items and lets the user toggle which ones are selected. Below
 * it, two grids list the apps that accept an ACTION_SEND or ACTION_SEND_MULTIPLE intent for the
 * current selection. start and startFromBase hand the item list and a SelectionManager over
 * through TempStore. onCreate builds the views, then loadShareData takes that data back and queues
 * run() on the IO executor. run() queries the PackageManager, splits the apps into two rows, and
 * applies them on the UI thread. Tapping an app resolves content URIs off the main thread and
 * launches that exact activity. Any activity result then finishes this screen with RESULT_OK.
 */
package photo.view.hd.gallery.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.adapter.HeaderAdapter;
import d.b.a.a.b.concurrent.ExecutorProvider;
import app.gallery.media.MediaSetManager;
import app.gallery.media.SelectionManager;

import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.activity.base.BaseGalleryPrivateActivity;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.TempStore;
import photo.view.hd.gallery.view.ImageLoaders;
import photo.view.hd.gallery.view.MeasurerFactory;
import photo.view.hd.gallery.view.SpaceItemDecoration;
import photo.view.hd.gallery.view.SquareFrameLayout;

public class ShareActivity extends BaseGalleryPrivateActivity implements Runnable {

    /**
     * Every item shown in the strip, in display order; the selector records which of them are
     * chosen, and the strip scrolls to its last item.
     */
    private List<MediaItem> shareList;
    private SelectionManager selector;

    private RecyclerView imageRecycler;
    private RecyclerView primaryAppRecycler;
    private RecyclerView secondaryAppRecycler;
    private TextView selectCountView;

    private GridLayoutManager primaryLayoutManager;
    private GridLayoutManager secondaryLayoutManager;
    private LinearLayoutManager imageLayoutManager;

    private AppAdapter primaryAppAdapter;
    private AppAdapter secondaryAppAdapter;

    /**
     * Cached selection size. updateSelectedCount compares it with the live count to spot crossings
     * of exactly one; queryShareApps and launchShare read it to choose single or multiple sending.
     */
    private int selectedCount;

    private void updateSelectedCount() {
        // The app list is re-queried only when the count moves onto or off exactly one, because
        // that switches the intent between ACTION_SEND with a per-item type and
        // ACTION_SEND_MULTIPLE. Going from 1 to 2 re-queries; going from 2 to 3 does not. The
        // field is assigned before run() because queryShareApps reads it, and run() here executes
        // on the calling thread rather than the IO executor.
        if ((selectedCount != 1 && selector.getSelected().size() == 1) ||
                (selectedCount == 1 && selector.getSelected().size() != 1)) {
            selectedCount = selector.getSelected().size();
            run();
        }

        selectedCount = selector.getSelected().size();
        selectCountView.setText(getString(R.string.share_selected_count, selectedCount));
    }

    private void applyResolveInfos(ResolveSplit split) {
        if (split.firstHalf != null) {
            // Each grid gets one column per app so that its whole list sits in a single row. The
            // count is clamped to 1 because GridLayoutManager rejects a span count below 1, which
            // an empty list would otherwise give.
            primaryLayoutManager.setSpanCount(Math.max(split.firstHalf.size(), 1));
            primaryAppAdapter.setItems(split.firstHalf);
        }
        if (split.secondHalf != null) {
            secondaryLayoutManager.setSpanCount(Math.max(split.secondHalf.size(), 1));
            secondaryAppAdapter.setItems(split.secondHalf);
        }
    }

    // Apps that don't fit in one row are spread over two rows.
    private List<ResolveInfo> takeFirstPart(List<ResolveInfo> resolves) {
        // If every app fits in one row of 80dp cells, or the screen is landscape, the whole list
        // is returned and the second row stays empty. Otherwise maxCount is the number of cells
        // that fit across the screen. For example, a 1080px-wide screen at density 3 gives 240px
        // cells and a maxCount of 4.
        int resolveCount = resolves == null ? 0 : resolves.size();
        if (shouldShowAll(resolveCount)) {
            return resolves;
        }
        List<ResolveInfo> selectedResolves = new ArrayList<>();

        int itemWidth = DensityUtil.dp2px(this, 80.0f);
        int maxCount = ScreenUtil.getScreenWidth(this) / itemWidth;
        if (resolves != null && !resolves.isEmpty()) {
            // Here shouldShowAll was false, so resolveCount * itemWidth >= screen width, and
            // therefore resolveCount >= maxCount. The loop therefore stays in range. With 6 apps
            // and a maxCount of 4, the first row takes 4 and the second row takes 2.
            if (resolveCount < maxCount * 2) {
                for (int i = 0; i < maxCount; ++i) {
                    selectedResolves.add(resolves.get(i));
                }
            } else {
                // When there are at least two rows' worth of apps, the first row takes the larger
                // half, which is the ceiling of count/2. For example, 9 apps gives 4 + 1 = 5,
                // leaving 4 for the second row.
                for (int i = 0, length = resolveCount / 2 + resolveCount % 2; i < length; ++i) {
                    selectedResolves.add(resolves.get(i));
                }
            }
        }
        return selectedResolves;
    }

    private List<ResolveInfo> takeRemainingPart(List<ResolveInfo> resolves, List<ResolveInfo> firstPart) {
        List<ResolveInfo> selectedResolves = new ArrayList<>();
        // This relies on firstPart being a prefix of resolves, which takeFirstPart guarantees.
        // When firstPart is the whole list, the result is empty.
        for (int i = firstPart.size(); i < resolves.size(); ++i) {
            selectedResolves.add(resolves.get(i));
        }
        return selectedResolves;
    }

    private float getAspectRatio(MediaItem entity) {
        // The ratio is width over height, with 0.75 used when either dimension is unknown. It is
        // capped at 1, so 1920x1080 gives 1 while 1080x1920 gives 0.5625.
        float ratio = entity.getHeight() == 0 || entity.getWidth() == 0
                ? 0.75f
                : entity.getWidth() / (float) entity.getHeight();
        return Math.min(ratio, 1);
    }

    @SuppressLint("WrongConstant")
    private List<ResolveInfo> queryShareApps() {
        Intent intent = new Intent();
        if (selectedCount == 1) {
            intent.setAction(Intent.ACTION_SEND);
            if (selector.getSelected().get(0).isImage()) {
                intent.setType("image/*");
            } else {
                intent.setType("video/*");
            }
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
        }

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager packageManager = getPackageManager();
        return packageManager.queryIntentActivities(intent, 0);
    }

    private void loadShareData() {
        shareList = (List<MediaItem>) TempStore.take("share_data", false);
        selector = (SelectionManager) TempStore.take("share_selector", false);
        // Without both handed-over objects nothing can be shown, so the screen shows a toast and
        // closes. These keys are filled by start or startFromBase.
        if (shareList == null || selector == null) {
            ToastUtil.show(this, R.string.data_error);
            AndroidUtil.end(this);
            return;
        }
        selectedCount = selector.getSelected().size();
        imageRecycler.setAdapter(new ImageAdapter());

        // This centres the last selected item in the strip. The item's width is estimated as strip
        // height times aspect ratio, and it is offset by half the leftover screen width. The delay
        // lets the recycler be laid out first, since its height is 0 before layout.
        imageRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MediaItem filterItem = selector.getLastItem();
                int selectWidth = (int) (imageRecycler.getHeight() * getAspectRatio(filterItem));
                imageLayoutManager.scrollToPositionWithOffset(shareList.indexOf(filterItem),
                        (ScreenUtil.getScreenWidth(ShareActivity.this) - selectWidth) / 2);
            }
        }, 500);

        selectCountView.setText(getString(R.string.share_selected_count, selectedCount));

        // The grids start with a span of 1 and take their real column count in applyResolveInfos,
        // once the query has finished.
        primaryLayoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
        secondaryLayoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
        primaryAppRecycler.setLayoutManager(primaryLayoutManager);
        secondaryAppRecycler.setLayoutManager(secondaryLayoutManager);

        primaryAppAdapter = new AppAdapter();
        secondaryAppAdapter = new AppAdapter();
        primaryAppRecycler.setAdapter(primaryAppAdapter);
        secondaryAppRecycler.setAdapter(secondaryAppAdapter);
        // This is queued only after both adapters and layout managers exist, because the UI half
        // of run() writes into them.
        ExecutorProvider.getIoExecutor().execute(this);
    }

    private void initViews() {
        imageRecycler = (RecyclerView) findViewById(R.id.image_recyclerview);
        primaryAppRecycler = (RecyclerView) findViewById(R.id.app_recyclerview1);
        secondaryAppRecycler = (RecyclerView) findViewById(R.id.app_recyclerview2);
        selectCountView = (TextView) findViewById(R.id.select_count);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupImageList();
    }

    private boolean shouldShowAll(int count) {
        // Landscape always keeps every app on one row. In portrait, everything stays on one row
        // only while the apps' total 80dp width is under the screen width.
        return ScreenUtil.isLandscape(this) || count * DensityUtil.dp2px(this, 80.0f) < ScreenUtil.getScreenWidth(this);
    }

    private void setupImageList() {
        imageLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        imageRecycler.setLayoutManager(imageLayoutManager);
        imageRecycler.addItemDecoration(new SpaceItemDecoration(4));
    }

    public static void start(Activity activity, List<MediaItem> shareList, SelectionManager selectionManager) {

        // Without a given selection, a SelectionManager is built over the list itself so the share
        // screen still has something to select from.
        if (selectionManager == null) {
            selectionManager = new SelectionManager();
            selectionManager.retainItems(shareList);

        }
        Intent intent = new Intent(activity, ShareActivity.class);
        TempStore.put("share_data", shareList);
        TempStore.put("share_selector", selectionManager);
        // Request code 6 lets the caller get the RESULT_OK that onActivityResult sets here.
        activity.startActivityForResult(intent, 6);
    }

    public static void startFromBase(BaseActivity activity, List<MediaItem> shareList, SelectionManager selectionManager, MediaItem image){

        if (selectionManager == null) {
            selectionManager = new SelectionManager();
            selectionManager.retainItems(shareList);
            // Unlike start, this marks the given image as selected and launches without a request
            // code, so no result goes back to the caller.
            selectionManager.selectItemAndRefresh(image, true);

        }
        Intent intent = new Intent(activity, ShareActivity.class);
        TempStore.put("share_data", shareList);
        TempStore.put("share_selector", selectionManager);
        activity.startActivity(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result, whatever its request or result code, marks the share as done and
        // closes this screen.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_share);

        initViews();

        loadShareData();
    }

    @Override
    public void run() {

        // This runs on the IO executor from loadShareData and directly from updateSelectedCount.
        // Only the adapter update is forced onto the UI thread.
        List<ResolveInfo> resolves = queryShareApps();
        final ResolveSplit split = new ResolveSplit();
        split.firstHalf = takeFirstPart(resolves);
        // The second row is computed from the size of the first, so both lists come from the same
        // query result.
        split.secondHalf = takeRemainingPart(resolves, split.firstHalf);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyResolveInfos(split);
            }
        });
    }

    /**
     * Holder for a strip tile. Tapping it toggles that item in the shared selector and refreshes
     * the counter.
     */
    private class ImageViewHolder extends HeaderAdapter.HeaderHolder implements View.OnClickListener {

        private MediaItem entity;

        private SquareFrameLayout squareLayout;
        private ImageView imageView;
        private ImageView selectIcon;
        private ImageView videoIcon;

        ImageViewHolder(View itemView) {
            super(itemView);
            squareLayout = (SquareFrameLayout) itemView.findViewById(R.id.square_layout);
            imageView = (ImageView) itemView.findViewById(R.id.item_image_view);
            selectIcon = (ImageView) itemView.findViewById(R.id.item_image_select);
            videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);
            itemView.setOnClickListener(this);
        }

        void bind(MediaItem entity) {
            this.entity = entity;
            // The tile uses the same capped ratio that loadShareData uses to centre the strip.
            squareLayout.setSquare(MeasurerFactory.create(1, getAspectRatio(entity)));

            selectIcon.setSelected(selector.containsItem(this.entity));

            videoIcon.setVisibility(this.entity.isImage() ? View.GONE : View.VISIBLE);

            ImageLoaders.GlideLoader.load(ShareActivity.this, this.entity, imageView);
        }

        @Override
        public void onClick(View v) {
            // The icon's current selected state decides the toggle direction, so the icon and the
            // selector must stay in step. bind sets the icon from the selector for that reason.
            boolean shouldSelect = !selectIcon.isSelected();
            selector.selectItemAndRefresh(entity, shouldSelect);
            selectIcon.setSelected(shouldSelect);
            // This may re-query the app list if the count crossed one.
            updateSelectedCount();
        }
    }

    private class ImageAdapter extends HeaderAdapter {

        @Override
        protected int getContentCount() {
            return shareList == null ? 0 : shareList.size();
        }

        @Override
        public void bindContent(HeaderHolder holder, int position, List<Object> payloads) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.bind(shareList.get(position));
        }

        @Override
        public HeaderHolder createContentHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(getLayoutInflater().inflate(R.layout.share_image_item, parent, false));
        }
    }

    private class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView icon;
        private TextView label;
        private String packageName;
        private String className;


        AppViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.item_puzzle_popup_image);
            label = (TextView) itemView.findViewById(R.id.item_puzzle_popup_name);

            itemView.setOnClickListener(this);
        }

        /**
         * The intent targets the chosen activity explicitly. Its action and type match
         * queryShareApps for the same count: a single URI goes in EXTRA_STREAM for one item, and
         * an ArrayList goes there for several.
         */
        private void launchShare(ArrayList<Uri> uris) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(this.packageName, this.className));

            if (selectedCount == 1) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                if (selector.getSelected().get(0).isImage()) {
                    intent.setType("image/*");
                } else {
                    intent.setType("video/*");
                }
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_STREAM, uris);
                intent.setType("image/*");
            }

            // Read and write grants on the URIs are added only on Android N (API 24) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 2018);
        }

        void bind(Drawable appIcon, String name, String packageName, String className) {
            this.icon.setImageDrawable(appIcon);
            this.label.setText(name);
            this.packageName = packageName;
            this.className = className;
        }

        @Override
        public void onClick(View v) {
            // Nothing is launched with an empty selection.
            if (selector.getSelected().isEmpty()) {
                ToastUtil.show(ShareActivity.this, R.string.selected_picture);
                return;
            }
            // The try only guards handing the task to the executor. Exceptions thrown inside the
            // task itself are not caught here.
            try {
                ExecutorProvider.getIoExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Uri> uris = MediaSetManager.getFileUris(ShareActivity.this, selector.getSelected());
                        // File URIs are preferred; thumbnail URIs are used only when no file URI
                        // could be produced.
                        if (uris.isEmpty()) {
                            uris = MediaSetManager.getThumbnailUris(ShareActivity.this, selector.getSelected());
                        }
                        final ArrayList<Uri> masterUris = uris;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                launchShare(masterUris);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class AppAdapter extends RecyclerView.Adapter<AppViewHolder> {

        /**
         * This starts as an empty list, so getItemCount is 0 until setItems is called from
         * applyResolveInfos.
         */
        private List<ResolveInfo> items = new ArrayList<>();
        private PackageManager packageManager;

        AppAdapter() {
            packageManager = getPackageManager();
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            ResolveInfo resolveInfo = items.get(position);
            // The icon and label are loaded from the PackageManager at bind time. The activity's
            // package and class names are kept for the explicit launch in launchShare.
            holder.bind(resolveInfo.loadIcon(packageManager),
                    resolveInfo.loadLabel(packageManager).toString(),
                    resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name);
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.share_app_item, parent, false);
            return new AppViewHolder(itemView);
        }

        public void setItems(List<ResolveInfo> items) {
            // The list is replaced wholesale and the whole grid is redrawn.
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Carries both rows from the background query to the UI thread in a single object.
     */
    private class ResolveSplit{
        List<ResolveInfo> firstHalf;
        List<ResolveInfo> secondHalf;
    }
}
