/*
 * Builds the horizontal strip of sticker folders for the collage screen and opens a sticker panel
 * for the folder the user taps. Every rebuild fills the shared folders list in a fixed order: a
 * "more" entry at index 0, then the built-in folders, then the downloadable groups. The groups
 * come either from placeholder titles or from JSON kept in AppPrefs. The adapter and view holders
 * read that list by position, and tapping a group that is not downloaded opens a download dialog.
 * refreshDownloads fetches the group data and rebuilds the list when the fetch succeeds.
 */
package app.collage.adjust;

import app.photoeditor.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.entity.GroupFolder;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.lb.library.DensityUtil;
import com.lb.library.ToastUtil;

import photoeditor.collage.anim.AnimatedPanel;
import app.preview.dialog.GroupDownloadDialog;
import app.photoeditor.util.AppPrefs;
import app.photoeditor.util.DownloadCache;
import app.photoeditor.util.ImageLoader;
import app.photoeditor.util.StickerTitles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderPanel extends AnimatedPanel {
    private GridCollageActivity activity2;
    private FolderAdapter adapter;
    private List<GroupFolder> folders;
    private DownloadBean groupBean;
    private PanelContainer imageSelector;
    private StickerView stickerView2;
    /**
     * Padding in pixels, applied only to the thumbnail of row 0.
     */
    private int thumbPadding;
    private View viewGroupRoot;
    private RecyclerView recyclerView;

    /**
     * folderNames and folderImageCounts are parallel arrays, so entry i pairs a title with an
     * image count; one entry of 15 yields one folder with 15 sticker paths.
     */
    private int[] folderNames = new int[] {R.string.sticker_group_builtin};
    private int[] folderImageCounts = new int[] {15};
    /**
     * Titles for the placeholder groups shown while the stored JSON is "0"; each index becomes
     * that folder's needDownloadIndex.
     */
    private int[] groupNames = new int[] {R.string.sticker_group_download_first,R.string.sticker_group_download_second,R.string.sticker_group_download_third};

    public FolderPanel(GridCollageActivity activity, PanelContainer imageSelector, StickerView stickerView2) {
        super(activity);
        this.activity2 = activity;
        this.imageSelector = imageSelector;
        this.stickerView2 = stickerView2;
        // 13dp is converted to pixels once and reused by every bind.
        this.thumbPadding = DensityUtil.dp2px(activity, 13.0f);

        // Inflated without a parent; attachView adds it to the panel later.
        this.viewGroupRoot = activity.getLayoutInflater().inflate(R.layout.sticker_folder_panel, null);
        this.viewGroupRoot.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderPanel.this.activity2.onBackPressed();
            }
        });
        this.recyclerView = (RecyclerView) this.viewGroupRoot.findViewById(R.id.folder_recycler_view);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity2, LinearLayoutManager.HORIZONTAL, false));
        // The adapter must exist before reloadFolders runs, because reloadFolders ends with
        // notifyDataSetChanged on it.
        this.adapter = new FolderAdapter();
        this.recyclerView.setAdapter(this.adapter);
        // The list is filled from local data first, and refreshDownloads may then rebuild it again
        // when its request succeeds.
        reloadFolders();
        refreshDownloads(false);
    }

    /**
     * Scans the folders in order and compares each title with the localized title for the given
     * type name. The first match opens a StickerPanel and scrolls the strip to it, and the method
     * returns true; with no match it returns false and changes nothing.
     */
    private boolean gotoFloder(String crossTypeName) {
        int i = 0;
        for (GroupFolder folder : this.folders) {
            if (folder.getFolderName().equals(StickerTitles.getStickerTitle(this.activity2, crossTypeName))) {
                i = this.folders.indexOf(folder);
                new StickerPanel(this.activity2, this.stickerView2, this.folders.get(i).getImagePaths(), this.folders.get(i).getFolderName()).showIn(this.imageSelector);
                this.recyclerView.scrollToPosition(i);
                return true;
            }
        }
        return false;
    }

    /**
     * force is passed straight to DownloadManager. A failure shows the given message resource as a
     * toast, and a success rebuilds the folder list.
     */
    private void refreshDownloads(boolean force) {
        DownloadManager.requestData(this.activity2, new DownloadManager.DownloadListener() {
            @Override
            public void onFailure(int messageId) {
                ToastUtil.show(FolderPanel.this.activity2, messageId);
            }

            @Override
            public void onSuccess() {
                FolderPanel.this.reloadFolders();
            }
        }, force);
    }

    /**
     * Does nothing until the list and the RecyclerView exist. If the folder is not found, the list
     * is rebuilt once and the lookup is retried, and the result of that second try is ignored.
     */
    public void selectFolder(String folderName) {
        if (this.folders != null && this.recyclerView != null && !gotoFloder(folderName)) {
            reloadFolders();
            gotoFloder(folderName);
        }
    }

    /**
     * Replaces the list with a new one instead of editing it in place. Row 0 gets only a title,
     * and bind and onClick rely on position 0 being this "more" entry.
     */
    public void reloadFolders() {
        int j;
        this.folders = new ArrayList();
        GroupFolder addFolder = new GroupFolder();
        addFolder.setFolderName(this.activity2.getResources().getString(R.string.more));
        this.folders.add(addFolder);
        for (int i = 0; i < this.folderNames.length; i++) {
            GroupFolder folder = new GroupFolder();
            folder.setFolderName(this.activity2.getResources().getString(this.folderNames[i]));
            folder.setBgPath(ImageLoader.stickerGroupUrl(i));
            List<String> paths = new ArrayList();
            for (j = 0; j < this.folderImageCounts[i]; j++) {
                // stickerUrl takes i + 1, so built-in folder 0 reads sticker set 1, with images j
                // = 0 to count - 1.
                paths.add(ImageLoader.stickerUrl(i + 1, j));
            }
            folder.setImagePaths(paths);
            this.folders.add(folder);
        }
        String sticker = AppPrefs.getInstance().getDataJson();
        // "0" marks that no group JSON is stored. The placeholder folders then get no image paths,
        // and onClick forces a refresh when a tapped folder's image paths are null.
        if (sticker.equals("0")) {
            for (j = 0; j < this.groupNames.length; j++) {
                GroupFolder downloadFolder = new GroupFolder();
                downloadFolder.setFolderName(this.activity2.getResources().getString(this.groupNames[j]));
                downloadFolder.setBgPath(ImageLoader.groupUrl(1, j));
                downloadFolder.setNeedDownload(true);
                downloadFolder.setNeedDownloadIndex(j);
                this.folders.add(downloadFolder);
            }
        } else {
            // Kept in a field so the download dialog receives the same parsed data.
            this.groupBean = new Gson().fromJson(sticker, DownloadBean.class);
            List<DownloadBean.GroupBean> dataList = this.groupBean.getStickers();
            for (int i = 0; i < dataList.size(); i++) {
                DownloadBean.GroupBean downloadGroupBean = dataList.get(i);
                String localPath = DownloadUrls.altPathPrefix + downloadGroupBean.getGroup_name();
                GroupFolder downloadFolder = new GroupFolder();
                downloadFolder.setFolderName(StickerTitles.getStickerTitle(this.activity2, downloadGroupBean.getGroup_name()));
                // The cached background is named after the hash of its URL. If the file is
                // missing, the remote URL is shown for now and the file is downloaded to that
                // path, so a later rebuild finds it locally.
                String bgPath = DownloadUrls.bgCacheDir + downloadGroupBean.getGroup_bg_url().hashCode();
                if (new File(bgPath).exists()) {
                    downloadFolder.setBgPath(bgPath);
                } else {
                    downloadFolder.setBgPath(DownloadUrls.baseUrl + downloadGroupBean.getGroup_bg_url());
                    DownloadManager2.download(DownloadUrls.baseUrl + downloadGroupBean.getGroup_bg_url(), bgPath, true, null);
                }
                // A fully downloaded group gets local file paths. Otherwise it gets remote URLs
                // and is marked for download, with i as its index into groupBean's stickers list.
                if (DownloadCache.allDownloaded(downloadGroupBean.getDataList(), localPath)) {
                    downloadFolder.setImagePaths(DownloadCache.buildDownloadPaths(downloadGroupBean.getDataList(), downloadGroupBean.getGroup_name(), 1));
                    downloadFolder.setNeedDownload(false);
                } else {
                    List<String> downloadPaths = new ArrayList();
                    for (DownloadBean.GroupBean.DataListBean downloadDataListBean : downloadGroupBean.getDataList()) {
                        downloadPaths.add(DownloadUrls.baseUrl + downloadDataListBean.getUrl());
                    }
                    downloadFolder.setImagePaths(downloadPaths);
                    downloadFolder.setNeedDownload(true);
                    downloadFolder.setNeedDownloadIndex(i);
                }
                this.folders.add(downloadFolder);
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Pass true to add the root view to the panel; pass false to bring the already added root back
     * to the front.
     */
    public void attachView(boolean addView) {
        super.show();
        if (addView) {
            this.panel.addView(this.viewGroupRoot);
        } else {
            this.panel.bringChildToFront(this.viewGroupRoot);
        }
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbIv;
        private ImageView loadIv;
        private TextView textCard;

        public FolderViewHolder(View view) {
            super(view);
            this.thumbIv = (ImageView) view.findViewById(R.id.folder_thumb);
            this.loadIv = (ImageView) view.findViewById(R.id.folder_download_flag);
            this.textCard = (TextView) view.findViewById(R.id.folder_name);
            view.setOnClickListener(this);
        }

        /**
         * Reads the folder at position from the shared list. The badge is shown only for folders
         * still marked for download.
         */
        public void bind(int position) {
            this.textCard.setText(FolderPanel.this.folders.get(position).getFolderName());
            if (FolderPanel.this.folders.get(position).isNeedDownload()) {
                this.loadIv.setVisibility(View.VISIBLE);
            } else {
                this.loadIv.setVisibility(View.GONE);
            }
            // The position is stored on the thumbnail under the folder_thumb key, and the same key
            // and position are passed to each loader call.
            this.thumbIv.setTag(R.id.folder_thumb, Integer.valueOf(position));
            if (position == 0) {
                this.thumbIv.setPadding(FolderPanel.this.thumbPadding, FolderPanel.this.thumbPadding, FolderPanel.this.thumbPadding, FolderPanel.this.thumbPadding);
                ImageLoader.loadResourceTagged(FolderPanel.this.activity2, R.drawable.folder_more, this.thumbIv, R.id.folder_thumb, position);
            } else {
                // Holders are recycled, so the padding is reset here; otherwise a holder that once
                // showed row 0 would keep its padding.
                this.thumbIv.setPadding(0, 0, 0, 0);
                ImageLoader.loadUriTagged(FolderPanel.this.activity2, FolderPanel.this.folders.get(position).getBgPath(), R.drawable.image_placeholder, this.thumbIv, R.id.folder_thumb, position);
            }
        }

        @Override
        public void onClick(View v) {
            // The dialog callbacks below keep the folder of the row that was tapped.
            final int i = getAdapterPosition();
            // NO_POSITION means the holder no longer maps to an item, for example while the list
            // is being updated, so the tap is dropped.
            if (i == RecyclerView.NO_POSITION) {
                return;
            }

            if (i == 0) {
                MoreActivity.startForResult(FolderPanel.this.activity2, 1, 2, 8);
                return;
            }
            // Download rows never reach the plain StickerPanel call at the end. Without image
            // paths, the click only forces a new data request; otherwise it opens the download
            // dialog.
            if (FolderPanel.this.folders.get(i).isNeedDownload()) {
                if (FolderPanel.this.folders.get(i).getImagePaths() == null) {
                    FolderPanel.this.refreshDownloads(true);
                } else {
                    final GroupFolder tapped = FolderPanel.this.folders.get(i);
                    // The bean is captured now, so onDownloaded indexes the same data the dialog
                    // received, even if a rebuild replaces groupBean meanwhile.
                    final DownloadBean tappedBean = groupBean;
                    new GroupDownloadDialog(FolderPanel.this.activity2, 1, groupBean, tapped.getNeedDownloadIndex(), new GroupDownloadDialog.DownloadStateListener() {
                        @Override
                        public void onDownloaded() {
                            // The images are on disk now, so the paths are rebuilt from the local
                            // files. The row is redrawn so its download badge is hidden. The row is
                            // looked up by name, since the list may have been rebuilt meanwhile.
                            int index = tapped.getNeedDownloadIndex();
                            // index is the position into the stickers list that reloadFolders
                            // stored for this group.
                            List<String> paths = DownloadCache.buildDownloadPaths(tappedBean.getStickers().get(index).getDataList(), tappedBean.getStickers().get(index).getGroup_name(), 1);
                            tapped.setImagePaths(paths);
                            tapped.setNeedDownload(false);
                            for (int k = 0; k < FolderPanel.this.folders.size(); k++) {
                                GroupFolder current = FolderPanel.this.folders.get(k);
                                if (current.getFolderName().equals(tapped.getFolderName())) {
                                    current.setImagePaths(paths);
                                    current.setNeedDownload(false);
                                    FolderPanel.this.adapter.notifyItemChanged(k);
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onUse() {
                            // Uses the paths held by tapped, which onDownloaded has already
                            // switched to local files when the download finished.
                            new StickerPanel(FolderPanel.this.activity2, FolderPanel.this.stickerView2, tapped.getImagePaths(), tapped.getFolderName()).showIn(FolderPanel.this.imageSelector);
                        }
                    }).show();
                }
                return;
            }
            // A built-in or fully downloaded folder opens its stickers directly in the image
            // selector container.
            new StickerPanel(FolderPanel.this.activity2, FolderPanel.this.stickerView2, FolderPanel.this.folders.get(i).getImagePaths(), FolderPanel.this.folders.get(i).getFolderName()).showIn(FolderPanel.this.imageSelector);
        }
    }

    private class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder> {

        @Override
        public int getItemCount() {
            // Reports no rows while the list is still null.
            return FolderPanel.this.folders == null ? 0 : FolderPanel.this.folders.size();
        }

        @Override
        public void onBindViewHolder(FolderViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent and false gives the row layout parameters from the
            // RecyclerView without attaching it; the RecyclerView attaches it later.
            return new FolderViewHolder(LayoutInflater.from(FolderPanel.this.activity2).inflate(R.layout.item_select_folder, parent, false));
        }
    }
}
