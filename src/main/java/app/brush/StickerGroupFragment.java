/*
 * Lets the user place stickers over the current edit bitmap and export the combined image.
 * onCreateView stacks a StickerView over the background, builds a horizontal group list and a
 * hidden sticker-image panel, and then calls loadFolders and fetchStickerGroups. loadFolders
 * rebuilds the shared folders list as the add entry, then the built-in groups, then one entry per
 * downloaded group or fixed placeholders. Tapping a group points imagePaths at that folder's
 * images and shows the panel, and tapping an image decodes it and adds it as a sticker. Saving
 * renders the stickers at the bitmap's full size on a background executor and returns the result
 * to the host activity.
 */
package app.brush;

import app.photo.editor.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import android.support.graphics.drawable.VectorDrawableCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.entity.GroupFolder;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.myview.EditFrameLayout;
import com.prisario.photoeditor.myview.sticker.DeleteIconEvent;
import com.prisario.photoeditor.myview.sticker.DrawableSticker;
import com.prisario.photoeditor.myview.sticker.StickerIcon;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.prisario.photoeditor.myview.sticker.ZoomIconEvent;
import com.lb.library.DensityUtil;
import com.lb.library.ToastUtil;
import d.b.a.a.b.concurrent.ExecutorProvider;

import app.preview.decor.SpacingItemDecoration;
import app.preview.dialog.GroupDownloadDialog;
import app.photo.editor.edit.EditSession;
import app.photoeditor.util.AppPrefs;
import app.photoeditor.util.DownloadCache;
import app.photoeditor.util.ImageLoader;
import app.photoeditor.util.StickerTitles;
import app.photoeditor.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class StickerGroupFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    private PhotoEditorActivity activity;
    /**
     * Taken from EditSession in onCreateView; it is both the displayed image and the size
     * reference for export and layout.
     */
    Bitmap background;
    EditFrameLayout editFrame;
    StickerView stickerView;

    private RecyclerView groupList;
    private GroupAdapter groupAdapter;

    private RecyclerView imageList;
    private StickerImageAdapter imageAdapter;
    private LinearLayout imagePanel;
    private List<GroupFolder> folders;
    private List<String> imagePaths;
    /**
     * Pixel padding (13dp) used only for the add entry's thumbnail at position 0; it is assigned
     * at the end of onCreateView.
     */
    private int thumbPadding;

    /**
     * Parallel to imageCounts: built-in group i is named by folderNameIds[i] and has
     * imageCounts[i] stickers, so both arrays must keep the same length.
     */
    private int[] folderNameIds = {R.string.sticker_group_builtin};
    private int[] imageCounts = {15};
    /**
     * Names for placeholder groups used only when no group data JSON has been saved; the array
     * index becomes each placeholder's needDownloadIndex.
     */
    private int[] downloadNameIds = {R.string.more_stickers, R.string.more_borders, R.string.more_backgrounds};
    /**
     * Parsed from the saved JSON in loadFolders and null until then; download callbacks index its
     * getStickers() list by a folder's needDownloadIndex.
     */
    private DownloadBean downloadBean;

    /**
     * Returns true only when the panel was visible and has now been hidden, so a caller can tell
     * whether anything changed.
     */
    public boolean hideImagePanel()
    {
        if(imagePanel.getVisibility() == View.VISIBLE)
        {
            imagePanel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Matches str, mapped through StickerTitles to its display title, against each folder's name.
     * On the first match it loads that folder's images into the panel, shows the panel and scrolls
     * the group list to it. Returns false when no folder matches.
     */
    private boolean selectFolderByName(String str)
    {
        for(GroupFolder f : folders)
        {
            if(!f.getFolderName().equals(StickerTitles.getStickerTitle(activity,str)))
            {
                continue;
            }
            int index = folders.indexOf(f);
            imagePaths = folders.get(index).getImagePaths();
            imageAdapter.notifyDataSetChanged();
            imagePanel.setVisibility(View.VISIBLE);
            groupList.scrollToPosition(index);
            return true;
        }
        return false;
    }

    /**
     * Does nothing before onCreateView has built the lists. It tries the current folders first,
     * and only on a miss rebuilds them with loadFolders, which may now include newly saved groups,
     * and retries once; a second miss is silent.
     */
    public void reloadAndSelect(String str)
    {
        if(folders == null || groupList ==null)
        {
            return;
        }
        if(selectFolderByName(str))
        {
          return;
        }
        loadFolders();
        selectFolderByName(str);
    }

    private class StickerImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;

        public StickerImageHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.sticker_image);
            view.setOnClickListener(this);
        }

        public void bindImage(int i) {
            ImageLoader.loadThumbnail(activity, imagePaths.get(i), this.imageView);
        }

        @Override
        public void onClick(View view) {
            // Caps the canvas at 7 stickers; at 7 or more a notice dialog is shown instead of
            // adding one.
            if (stickerView.getStickerCount() >= 7) {
                ViewUtils.showNoticeDialog(activity);
            } else {
                // Decodes the file at the tapped position while bypassing Glide's memory and disk
                // caches, and adds the sticker only when the drawable arrives in onResourceReady.
                Glide.with(activity).asDrawable().load(imagePaths.get(getAdapterPosition())).dontAnimate().skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        stickerView.addSticker(new DrawableSticker(drawable));
                    }
                });
            }
        }
    }

    private class StickerImageAdapter extends RecyclerView.Adapter<StickerImageHolder> {
        private StickerImageAdapter() {
        }

        @Override
        public void onBindViewHolder(StickerImageHolder stickerImageHolder, int i) {
            stickerImageHolder.bindImage(i);
        }

        @Override
        public StickerImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new StickerImageHolder(LayoutInflater.from(activity).inflate(R.layout.item_sticker_image, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            // Reports zero items until a group has been chosen and imagePaths set.
            return imagePaths == null ? 0 : imagePaths.size();
        }
    }

    private class GroupAdapter extends RecyclerView.Adapter<GroupHolder> {
        private GroupAdapter() {
        }

        @Override
        public void onBindViewHolder(GroupHolder groupHolder, int i) {
            groupHolder.bindGroup(i);
        }

        @Override
        public GroupHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new GroupHolder(LayoutInflater.from(activity).inflate(R.layout.item_sticker_group, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            // Empty until loadFolders has built the list.
            return folders == null ? 0 : folders.size();
        }
    }

    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView downloadIcon;
        private ImageView thumbView;
        private TextView titleView;

        public GroupHolder(View view) {
            super(view);
            this.thumbView = (ImageView) view.findViewById(R.id.group_thumb);
            this.downloadIcon = (ImageView) view.findViewById(R.id.group_download);
            this.titleView = (TextView) view.findViewById(R.id.group_name);
            view.setOnClickListener(this);
        }

        public void bindGroup(final int i) {
            this.titleView.setText(folders.get(i).getFolderName());
            if (folders.get(i).isNeedDownload()) {
                this.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                this.downloadIcon.setVisibility(View.GONE);
            }
            // The position is stored as a tag under R.id.group_thumb and passed, with the same
            // key, to the tagged loaders below.
            this.thumbView.setTag(R.id.group_thumb, Integer.valueOf(i));
            // Position 0 is always the add entry created first by loadFolders, so it gets padding
            // and a local icon. Other rows reset padding to 0 because a recycled holder may still
            // carry the add entry's padding.
            if (i == 0) {
                this.thumbView.setPadding(thumbPadding, thumbPadding, thumbPadding, thumbPadding);
                ImageLoader.loadResourceTagged(activity, R.drawable.ic_add_sticker, this.thumbView, R.id.group_thumb, i);
                return;
            }
            this.thumbView.setPadding(0, 0, 0, 0);
            ImageLoader.loadUriTagged(activity, folders.get(i).getBgPath(), R.drawable.default_group_bg, this.thumbView, R.id.group_thumb, i);
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // The add entry opens MoreActivity with request code 1; its result is handled in
            // onActivityResult.
            if (adapterPosition == 0) {
                Intent intent = new Intent(activity, MoreActivity.class);
                intent.putExtra("INDEX_KEY", 1);
                intent.putExtra("SOURCE_KEY", 1);
                startActivityForResult(intent, 1);
            } else if (folders.get(adapterPosition).isNeedDownload()) {
                // Placeholder folders, built when no JSON is saved, have no image paths, so a tap
                // starts a manual fetch instead of a dialog. On success loadFolders replaces the
                // placeholders with real groups.
                if (folders.get(adapterPosition).getImagePaths() == null) {
                    fetchStickerGroups(true);
                    return;
                }
                // The dialog receives the parsed bean and this group's index into its stickers
                // list, the same index set in loadFolders.
                new GroupDownloadDialog(StickerGroupFragment.this.activity, 1, StickerGroupFragment.this.downloadBean, folders.get(adapterPosition).getNeedDownloadIndex(), new GroupDownloadDialog.DownloadStateListener() {
                    @Override
                    public void onDownloaded() {
                        // After download the remote URLs are replaced with local paths built from
                        // the same stickers entry. The download flag is then cleared, and only
                        // this row is rebound so its download icon hides.
                        int needDownloadIndex = folders.get(adapterPosition).getNeedDownloadIndex();
                        folders.get(adapterPosition).setImagePaths(DownloadCache.buildDownloadPaths(downloadBean.getStickers().get(needDownloadIndex).getDataList(), StickerGroupFragment.this.downloadBean.getStickers().get(needDownloadIndex).getGroup_name(), 1));
                        folders.get(adapterPosition).setNeedDownload(false);
                        groupAdapter.notifyItemChanged(adapterPosition);
                    }

                    @Override
                    public void onUse() {
                        imagePaths = folders.get(adapterPosition).getImagePaths();
                        imageAdapter.notifyDataSetChanged();
                        imagePanel.setVisibility(View.VISIBLE);
                    }
                }).show();
            } else {
                // Already available group: show its images and reset the panel's scroll, since it
                // may still be scrolled from another group.
                imagePaths = folders.get(adapterPosition).getImagePaths();
                imageAdapter.notifyDataSetChanged();
                imagePanel.setVisibility(View.VISIBLE);
                imageList.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Handles only request code 1 with RESULT_OK (-1). LOCAL_DATA_CHANGE forces a rebuild, and
        // USE_GROUP names a group to open. Both can apply, and reloadAndSelect rebuilds again only
        // if the name is not found.
        if (i == 1 && -1 == i2) {
            boolean booleanExtra = intent.getBooleanExtra("LOCAL_DATA_CHANGE", false);
            if (booleanExtra) {
                loadFolders();
            }
            String stringExtra = intent.getStringExtra("USE_GROUP");
            if (stringExtra != null) {
                reloadAndSelect(stringExtra);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires a PhotoEditorActivity host; any other host makes this cast throw
        // ClassCastException.
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // With stickers present, export runs on the CPU executor while the activity is marked
        // busy. Scale factors are bitmap size over view size, for example a 2000x1500 bitmap in a
        // 1000x750 view gives 2.0 on both axes, with height passed before width. Results are
        // applied on the UI thread, which then leaves the screen through onBackPressed.
        if (id == R.id.save_image) {
            if (this.stickerView.getStickerCount() > 0) {
                this.activity.setBusy(true);
                ExecutorProvider.getCpuExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap exportBitmap = stickerView.exportBitmap(((float) background.getWidth()) / ((float) stickerView.getWidth()), ((float) background.getHeight()) / ((float) stickerView.getHeight()), background.getHeight(), background.getWidth());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.setBusy(false);
                                activity.setEditedBitmap(exportBitmap);
                                hideImagePanel();
                                activity.onBackPressed();
                            }
                        });
                    }
                });
                return;
            }
            // With no stickers the background is handed back unchanged, with no background work.
            this.activity.setEditedBitmap(this.background);
            hideImagePanel();
            this.activity.onBackPressed();
        } else if (id == R.id.crop_back) {
            this.activity.onBackPressed();
        } else if (id == R.id.hide_image_panel) {
            this.imagePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so it holds the fragment explicitly. On each frame size change it posts a
     * LayoutSizeUpdater to the sticker view, and the runnable reads the frame's size when it runs.
     */
    static class ViewSizeListener implements EditFrameLayout.OnViewSizeChangeListener {
        final ImageView imageView;
        final StickerGroupFragment fragment;

        static class LayoutSizeUpdater implements Runnable {
            final ViewSizeListener owner;
            LayoutSizeUpdater(ViewSizeListener s)
            {
                owner = s;
            }

            // Fits the sticker view to the bitmap's aspect ratio inside the frame.
            @Override
            public void run() {
                // Example: a 1000x2000 bitmap (ratio 2.0) in a 1080x1500 frame (about 1.39) is
                // taller, so width becomes 1500 / 2 = 750. A 2000x1000 bitmap (0.5) instead gets
                // height 1080 * 0.5 = 540. Only one dimension is changed, and equal ratios leave
                // the params as they are.
                float f = ((float) owner.fragment.background.getHeight()) / ((float) owner.fragment.background.getWidth());
                float width = (float) owner.fragment.editFrame.getWidth();
                float height = (float) owner.fragment.editFrame.getHeight();
                float frameRatio = height / width;
                ViewGroup.LayoutParams layoutParams = owner.fragment.stickerView.getLayoutParams();
                if (f > frameRatio) {
                    layoutParams.width = (int) (height / f);
                } else if (f < frameRatio) {
                    layoutParams.height = (int) (width * f);
                }
                owner.fragment.stickerView.setLayoutParams(layoutParams);
                owner.imageView.setImageBitmap(owner.fragment.background);
            }
        }

        ViewSizeListener(StickerGroupFragment stickerGroupFragment, ImageView imageView) {
            this.fragment = stickerGroupFragment;
            this.imageView = imageView;
        }

        @Override
        public void onViewSizeChanged(int i, int i2) {
            // The passed sizes are ignored; the runnable reads the frame's size itself when it
            // runs.
            this.fragment.stickerView.post(new LayoutSizeUpdater(this));
        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_sticker_group, null);
        // Together with onTouch returning true, the root consumes every touch, so touches don't
        // reach views behind the fragment.
        inflate.setOnTouchListener(this);
        this.background = EditSession.getInstance().getBitmap();
        this.editFrame = (EditFrameLayout) inflate.findViewById(R.id.img_layout);
        this.stickerView = (StickerView) inflate.findViewById(R.id.sticker_view);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.image_view);
        this.editFrame.setOnViewSizeChangeListener(new ViewSizeListener(this, imageView));
        // 10dp padding shared by the delete and zoom handles; the second StickerIcon argument (0
        // and 3) is passed as given.
        int iconSize = DensityUtil.dp2px(this.activity, 10.0f);
        StickerIcon stickerIcon = new StickerIcon(VectorDrawableCompat.create(this.activity.getResources(), R.drawable.ic_sticker_delete, null), 0);
        stickerIcon.setIconPadding(iconSize);
        stickerIcon.setIconEvent(new DeleteIconEvent());
        StickerIcon stickerIcon2 = new StickerIcon(VectorDrawableCompat.create(this.activity.getResources(), R.drawable.ic_sticker_zoom, null), 3);
        stickerIcon2.setIconPadding(iconSize);
        stickerIcon2.setIconEvent(new ZoomIconEvent());
        this.stickerView.setIcons(Arrays.asList(new StickerIcon[] { stickerIcon, stickerIcon2 }));
        this.stickerView.setBorderVisible(false);
        this.stickerView.setHandleEnabled(true);
        this.groupList = (RecyclerView) inflate.findViewById(R.id.group_list);
        this.groupList.setHasFixedSize(true);
        this.groupList.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
        this.groupAdapter = new GroupAdapter();
        this.groupList.setAdapter(this.groupAdapter);
        // groupAdapter must exist first because loadFolders ends by notifying it. The fetch then
        // refreshes the saved data and rebuilds the list on success.
        loadFolders();
        fetchStickerGroups(false);
        this.imagePanel = (LinearLayout) inflate.findViewById(R.id.image_panel);
        this.imageList = (RecyclerView) inflate.findViewById(R.id.image_list);
        this.imageList.addItemDecoration(new SpacingItemDecoration(this.activity.getResources().getDimensionPixelSize(R.dimen.margin_group), true, false));
        this.imageList.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
        this.imageAdapter = new StickerImageAdapter();
        this.imageList.setAdapter(this.imageAdapter);
        inflate.findViewById(R.id.crop_back).setOnClickListener(this);
        inflate.findViewById(R.id.save_image).setOnClickListener(this);
        inflate.findViewById(R.id.hide_image_panel).setOnClickListener(this);
        this.thumbPadding = DensityUtil.dp2px(this.activity, 13.0f);
        return inflate;
    }

    private void fetchStickerGroups(boolean manual) {
        // manual is forwarded unchanged: false from onCreateView, true when a placeholder group is
        // tapped. Failure passes its int code to ToastUtil, and success rebuilds the folders from
        // the newly saved data.
        DownloadManager.requestData(this.activity, new DownloadManager.DownloadListener() {
            @Override
            public void onFailure(int i) {
                ToastUtil.show(activity, i);
            }

            @Override
            public void onSuccess() {
                loadFolders();
            }
        }, manual);
    }

    private void loadFolders() {
        // Replaces the list with a new one on every call rather than editing it, so holders and
        // callbacks re-read folders by position each time.
        this.folders = new ArrayList();
        GroupFolder groupFolder = new GroupFolder();
        groupFolder.setFolderName(this.activity.getString(R.string.add_sticker));
        this.folders.add(groupFolder);
        int i = 0;

        int i2;
        for(i2 = 0; i2 < this.folderNameIds.length; ++i2) {
            GroupFolder groupFolder2 = new GroupFolder();
            groupFolder2.setFolderName(this.activity.getString(this.folderNameIds[i2]));
            // The built-in group's thumbnail uses index i2 while its stickers use group number i2
            // + 1: group 0 gets stickerGroupUrl(0) and stickerUrl(1, 0) through stickerUrl(1, 14).
            groupFolder2.setBgPath(ImageLoader.stickerGroupUrl(i2));
            List<String> list = new ArrayList();

            for(int j = 0; j < this.imageCounts[i2]; ++j) {
                list.add(ImageLoader.stickerUrl(i2 + 1, j));
            }

            groupFolder2.setImagePaths(list);
            this.folders.add(groupFolder2);
        }

        String dataJson = AppPrefs.getInstance().getDataJson();
        // A saved value of "0" means no group data has been stored, which falls through to the
        // placeholders.
        if (!dataJson.equals("0")) {
            this.downloadBean = new Gson().fromJson(dataJson, DownloadBean.class);
            List<DownloadBean.GroupBean> stickers = this.downloadBean.getStickers();

            for(i2 = 0; i2 < stickers.size(); ++i2) {
                DownloadBean.GroupBean groupBean = stickers.get(i2);
                // Local directory used to check whether all of this group's images are already on
                // disk.
                String groupDirPath = DownloadUrls.altPathPrefix + groupBean.getGroup_name();
                GroupFolder groupFolder3 = new GroupFolder();
                groupFolder3.setFolderName(StickerTitles.getStickerTitle(this.activity, groupBean.getGroup_name()));
                // The cached background is named by the hash code of its relative URL and is used
                // directly when the file exists.
                String str = DownloadUrls.bgCacheDir + groupBean.getGroup_bg_url().hashCode() + "";
                if (new File(str).exists()) {
                    groupFolder3.setBgPath(str);
                } else {
                    // Show the remote background for now and cache it for later loads.
                    groupFolder3.setBgPath(DownloadUrls.baseUrl + groupBean.getGroup_bg_url());
                    DownloadManager2.download(DownloadUrls.baseUrl + groupBean.getGroup_bg_url(), str, true, null);
                }

                // A fully downloaded group gets local paths and is ready to use. Otherwise it
                // lists remote URLs, is flagged for download and records i2, its index in
                // stickers, for the download dialog.
                if (DownloadCache.allDownloaded(groupBean.getDataList(), groupDirPath)) {
                    groupFolder3.setImagePaths(DownloadCache.buildDownloadPaths(groupBean.getDataList(), groupBean.getGroup_name(), 1));
                    groupFolder3.setNeedDownload(false);
                } else {
                    List<String> list2 = new ArrayList();
                    Iterator dataIterator = groupBean.getDataList().iterator();

                    while(dataIterator.hasNext()) {
                        DownloadBean.GroupBean.DataListBean dataListBean = (DownloadBean.GroupBean.DataListBean)dataIterator.next();
                        list2.add(DownloadUrls.baseUrl + dataListBean.getUrl());
                    }

                    groupFolder3.setImagePaths(list2);
                    groupFolder3.setNeedDownload(true);
                    groupFolder3.setNeedDownloadIndex(i2);
                }

                this.folders.add(groupFolder3);
            }
        } else {
            // i is 0, so every placeholder is added. Their image paths stay unset, which
            // GroupHolder.onClick treats as a cue to fetch data.
            for(i2 = i; i2 < this.downloadNameIds.length; ++i2) {
                GroupFolder groupFolder4 = new GroupFolder();
                groupFolder4.setFolderName(this.activity.getResources().getString(this.downloadNameIds[i2]));
                groupFolder4.setBgPath(ImageLoader.groupUrl(1, i2));
                groupFolder4.setNeedDownload(true);
                groupFolder4.setNeedDownloadIndex(i2);
                this.folders.add(groupFolder4);
            }
        }

        // A full refresh is needed because the whole list object was replaced.
        this.groupAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consumes every touch delivered to the root view.
        return true;
    }
}
