/*
 * Builds the horizontal strip of background folders under the collage and routes each tap.
 * Positions 0–4 are fixed entries, added in that order by buildFolders(). Position 0 starts
 * MoreActivity for a result, 1 toggles a transparent background, 2 opens BackgroundImagePanel, 3
 * BackgroundColorPanel and 4 BackgroundTexturePanel. Later positions are download groups parsed
 * with Gson from JSON held in AppPrefs, or three placeholders when that value is "0". These open a
 * BackgroundPicker, a GroupDownloadDialog or a refetch. noOverlay is shared between the toggle,
 * bind() and updateForeground(), which keeps the container's foreground and item 1's label in
 * agreement.
 */
package app.collage.adjust;

import app.photo.editor.R;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.lb.library.DensityUtil;
import com.lb.library.ToastUtil;
import app.preview.dialog.GroupDownloadDialog;
import app.photoeditor.util.AppPrefs;
import app.photoeditor.util.DownloadCache;
import app.photoeditor.util.ImageLoader;
import app.photoeditor.util.StickerTitles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundPanel implements View.OnClickListener
{
    private final GridCollageActivity activity;
    private final JigsawModelLayout layout;
    private View panelView;
    private FrameLayout container;
    private PanelContainer callback;
    private RecyclerView folderList;
    private FolderAdapter folderAdapter;
    private List<GroupFolder> folders;
    /**
     * 13dp in pixels, used as the thumbnail padding for icon entries.
     */
    private int padding;
    /**
     * Names for the three placeholder groups shown when no downloaded JSON is stored.
     */
    private int[] defaultNames = new int[]{R.string.default_group_first, R.string.default_group_second,
        R.string.default_group_third};
    // 切换为透明背景之前保存的背景
    private Object savedBackground;
    /**
     * Restored together with savedBackground when the transparent toggle is tapped again.
     */
    private String savedImagePath;
    private int savedBlurProgress;
    // 未显示透明前景时为 true
    private boolean noOverlay = true;
    /**
     * Created on the first tap of position 2 and reused afterwards; onImageChosen forwards to it.
     */
    private BackgroundImagePanel imagePanel;
    /**
     * Most recent parsed JSON, handed to GroupDownloadDialog and captured by its callbacks.
     */
    private DownloadBean downloadBean;

    public BackgroundPanel(GridCollageActivity activity, JigsawModelLayout layout, PanelContainer callback)
    {
        this.activity = activity;
        this.layout = layout;
        this.callback = callback;
        padding = DensityUtil.dp2px(activity, 13f);
        container = (FrameLayout)activity.findViewById(R.id.collage_container);
        panelView = activity.getLayoutInflater().inflate(R.layout.panel_background_folders, null);
        folderList = (RecyclerView)panelView.findViewById(R.id.folder_list);
        folderList.setHasFixedSize(true);
        folderList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        folderAdapter = new FolderAdapter();
        folderList.setAdapter(folderAdapter);
        // Building from stored JSON first fills the strip at once; the request below rebuilds it
        // when fresh data arrives.
        buildFolders();
        // 加载下载图库
        fetchFolders(false);
    }

    /**
     * fromUser is passed through to DownloadManager. A success rebuilds the whole list from the
     * newly stored JSON.
     */
    private void fetchFolders(boolean fromUser){
        DownloadManager.requestData(activity, new DownloadManager.DownloadListener()
        {
            @Override
            public void onFailure(int code)
            {
                ToastUtil.show(activity, code);
            }

            @Override
            public void onSuccess()
            {
              buildFolders();
            }
        }, fromUser);
    }

    /**
     * Matches by display name, converting title through StickerTitles first. Returns false when
     * nothing matches or when the match has no image paths yet. On success it opens a
     * BackgroundPicker for that folder and scrolls the strip to it.
     */
    private boolean openFolder(String title){
        for (GroupFolder folder : folders) {
            if (folder.getFolderName().equals(StickerTitles.getStickerTitle(activity, title))) {
                int position = folders.indexOf(folder);
                if(folders.get(position).getImagePaths() == null){
                    return false;
                }
                new BackgroundPicker(activity, layout, BackgroundPanel.this,
                    folders.get(position).getImagePaths(), folders.get(position).getFolderName())
                    .register(callback);
                folderList.scrollToPosition(position);
                return true;
            }
        }
        return false;
    }

    public void attachTo(FrameLayout parent)
    {
        parent.addView(panelView);
    }

    public void bringToFront(FrameLayout parent)
    {
        parent.bringChildToFront(panelView);
    }

    public void onImageChosen(String path)
    {
        imagePanel.selectImage(path);
    }

    /**
     * If the first lookup fails, the list is rebuilt from stored JSON and the lookup is tried once
     * more; the second result is not checked.
     */
    public void showFolder(String title)
    {
        if (folders != null && folderList != null) {
            boolean open = openFolder(title);
            if(!open){
                // 重新构建列表
                buildFolders();
                openFolder(title);
            }
        }
    }

    /**
     * Reuses the same list object so the adapter keeps its reference. The five fixed folders must
     * stay first, because bind() and onClick() branch on positions 0–4.
     */
    public void buildFolders()
    {
        if (folders == null) {
            folders = new ArrayList<>();
        } else {
            folders.clear();
        }
        // 颜色文件夹
        GroupFolder colorFolder = new GroupFolder();
        colorFolder.setFolderName(activity.getResources().getString(R.string.folder_color));
        folders.add(colorFolder);
        // 透明背景文件夹
        GroupFolder transparentFolder = new GroupFolder();
        transparentFolder.setFolderName(activity.getResources().getString(R.string.folder_transparent));
        folders.add(transparentFolder);
        // 自定义
        GroupFolder customImageFolder = new GroupFolder();
        customImageFolder.setFolderName(activity.getResources().getString(R.string.folder_image));
        folders.add(customImageFolder);
        GroupFolder orgImageFolder = new GroupFolder();
        orgImageFolder.setFolderName(activity.getResources().getString(R.string.folder_palette));
        folders.add(orgImageFolder);
        GroupFolder closeupImage = new GroupFolder();
        closeupImage.setFolderName(activity.getResources().getString(R.string.folder_texture));
        folders.add(closeupImage);
        //网络图片---初始化folder
        String dataJson = AppPrefs.getInstance().getDataJson();
        Log.i("mytest",dataJson+":dataJson");
        // The stored value "0" selects the placeholder branch below; anything else is parsed as a
        // DownloadBean.
        if (!dataJson.equals("0")){
            downloadBean = new Gson().fromJson(dataJson, DownloadBean.class);
            List<DownloadBean.GroupBean> backgrounds = downloadBean.getBackgrounds();
            for (int i = 0 ; i < backgrounds.size() ; i++){
                final DownloadBean.GroupBean groupBean = backgrounds.get(i);
                // Prefix handed to DownloadCache.allDownloaded to decide whether the group's files
                // are already local.
                String image = DownloadUrls.pathPrefix + groupBean.getGroup_name();
                GroupFolder folder = new GroupFolder();
                folder.setFolderName(StickerTitles.getStickerTitle(activity,groupBean.getGroup_name()));
                // The cover is cached under the hash code of its URL. When the file is missing,
                // the remote URL is shown and a download to that same path starts, so a later
                // rebuild finds the local copy.
                String filePathBgUrl = DownloadUrls.bgCacheDir +groupBean.getGroup_bg_url().hashCode();
                if (new File(filePathBgUrl).exists()) {
                    folder.setBgPath(filePathBgUrl);
                }else {
                    folder.setBgPath(DownloadUrls.baseUrl + groupBean.getGroup_bg_url());
                    DownloadManager2.download(DownloadUrls.baseUrl +groupBean.getGroup_bg_url(), filePathBgUrl, true, null);
                }
                // A fully downloaded group gets local paths and no download mark. Otherwise it
                // gets remote URLs, the mark, and i as its index into getBackgrounds(), which the
                // download dialog and onDownloaded rely on.
                if(DownloadCache.allDownloaded(groupBean.getDataList(),image)){
                    folder.setImagePaths(DownloadCache.buildDownloadPaths(groupBean.getDataList(),groupBean.getGroup_name(),0));
                    folder.setNeedDownload(false);
                }else{
                    List<String> paths =new ArrayList<>();
                    for (DownloadBean.GroupBean.DataListBean data :groupBean.getDataList()){
                        paths.add(DownloadUrls.baseUrl + data.getUrl());
                    }
                    folder.setImagePaths(paths);
                    folder.setNeedDownload(true);
                    folder.setNeedDownloadIndex(i);
                }
                folders.add(folder);
            }
        }else {
            // Placeholders get no image paths, so tapping one reaches the fetchFolders(true)
            // branch in onClick rather than the dialog.
            for(int i = 0; i < defaultNames.length ; i++){
                GroupFolder folder = new GroupFolder();
                folder.setFolderName(activity.getResources().getString(defaultNames[i]));
                folder.setBgPath(ImageLoader.groupUrl(0, i));
                folder.setNeedDownload(true); //显示下载图标
                folder.setNeedDownloadIndex(i);
                folders.add(folder);
            }
        }
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Re-syncs the overlay after another panel changes the background;
     * BackgroundImagePanel.onBackPressed calls it. Integer 0 means transparent and gets the
     * overlay; any other colour or an image clears it. Item 1 is rebound only when noOverlay
     * flips, to swap its label and icon.
     */
    public void updateForeground()
    {
        Object bgObj = layout.getBackgroundObj();
        if (bgObj instanceof Integer) {
            // 透明背景
            if (((Integer)bgObj) == 0) {
                if (noOverlay) {
                    container.setForeground(activity.getResources().getDrawable(R.drawable.transparent_foreground));
                    noOverlay = false;
                    folderAdapter.notifyItemChanged(1);
                }
                else {
                    // Set again even when already marked as shown, because BackgroundImagePanel's
                    // bind can clear the container foreground without touching noOverlay.
                    container.setForeground(activity.getResources().getDrawable(R.drawable.transparent_foreground));
                }
            }
            // 其他背景色
            else {
                if (!noOverlay) {
                    container.setForeground(null);
                    noOverlay = true;
                    folderAdapter.notifyItemChanged(1);
                }
            }
        }
        // 图片做背景
        else {
            if (!noOverlay) {
                container.setForeground(null);
                noOverlay = true;
                folderAdapter.notifyItemChanged(1);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
    }

    private class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder>
    {
        @Override
        public int getItemCount()
        {
            // folders is null only before buildFolders first runs in the constructor.
            return folders == null ? 0 : folders.size();
        }

        @Override
        public void onBindViewHolder(FolderViewHolder holder, int position)
        {
            holder.bind(position);
        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new FolderViewHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_background_folder, parent, false));
        }
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ImageView thumbnail;
        private ImageView downloadIcon;
        private TextView titleView;

        public FolderViewHolder(View itemView)
        {
            super(itemView);
            thumbnail = (ImageView)itemView.findViewById(R.id.folder_thumbnail);
            downloadIcon = (ImageView)itemView.findViewById(R.id.folder_download);
            titleView = (TextView)itemView.findViewById(R.id.folder_title);
            itemView.setOnClickListener(this);
        }

        public void bind(int position)
        {
            titleView.setText(folders.get(position).getFolderName());
            if(folders.get(position).isNeedDownload()) {
                downloadIcon.setVisibility(View.VISIBLE);
            }else{
                downloadIcon.setVisibility(View.GONE);
            }
            // Reset on every bind because recycled holders from position 4 onward had their
            // padding set to zero.
            thumbnail.setPadding(padding, padding, padding, padding);
            // Stores the position under the same tag id and value that are passed to ImageLoader.
            thumbnail.setTag(R.id.folder_thumbnail, position);
            if (position == 0) {
                ImageLoader.loadResourceTagged(activity, R.drawable.ic_folder_color, thumbnail, R.id.folder_thumbnail, position);
            }
            else if (position == 1) {
                // The same slot reads "transparent" when no overlay is shown and "background" when
                // tapping it would restore the saved background.
                if (noOverlay) {
                    titleView.setText(activity.getResources().getString(R.string.folder_transparent));
                    ImageLoader.loadResourceTagged(activity, R.drawable.ic_folder_transparent, thumbnail, R.id.folder_thumbnail, position);
                }
                else {
                    titleView.setText(activity.getResources().getString(R.string.folder_background));
                    ImageLoader.loadResourceTagged(activity, R.drawable.ic_folder_background, thumbnail, R.id.folder_thumbnail, position);
                }
            }
            else if (position == 2) {
                ImageLoader.loadResourceTagged(activity, R.drawable.ic_folder_image, thumbnail, R.id.folder_thumbnail, position);
            }
            else if (position == 3) {
                ImageLoader.loadResourceTagged(activity, R.drawable.ic_folder_palette, thumbnail, R.id.folder_thumbnail, position);
            }
            else if (position == 4) {
                // display texture icon
                thumbnail.setPadding(0, 0, 0, 0);
                ImageLoader.loadResourceTagged(activity, R.drawable.ic_folder_texture, thumbnail, R.id.folder_thumbnail, position);
            }
            else {
                thumbnail.setPadding(0, 0, 0, 0);
              ImageLoader.loadUriTagged(activity, folders.get(position).getBgPath(), R.drawable.loading_placeholder, thumbnail, R.id.folder_thumbnail, position);
            }
        }

        @Override
        public void onClick(View v)
        {
            int position = getAdapterPosition();
            // Guards taps that arrive while the item is not bound to an adapter position.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            if (position == 0) {
                MoreActivity.startForResult(activity, 0, 2, 7);
            }
            else if (position == 1) {
                // The current background is saved before the switch, because colour 0 replaces it;
                // colour 0 is also the state updateForeground treats as transparent. The path is
                // cleared so BackgroundImagePanel's blur handling skips this background.
                if (noOverlay) {
                    // 保存现在背景的记录
                    savedBackground = layout.getBackgroundObj();
                    savedImagePath = layout.getBackgroundImagePath();
                    savedBlurProgress = layout.getBackgroundBlurProgress();
                    if (savedBackground instanceof Bitmap) {
                        Bitmap bg = (Bitmap)savedBackground;
                        savedBackground = Bitmap.createBitmap(bg);
                    }
                    // 透明
                    layout.setBackgroundImagePath("");
                    layout.setBackgroundBlurProgress(0);
                    layout.setBackgroundColor(0);
                    container.setForeground(activity.getResources().getDrawable(R.drawable.transparent_foreground));
                    noOverlay = false;
                    folderAdapter.notifyItemChanged(1);
                }
                else {
                    // 加上背景
                    layout.setBackgroundObj(savedBackground);
                    layout.setBackgroundImagePath(savedImagePath);
                    layout.setBackgroundBlurProgress(savedBlurProgress);
                    container.setForeground(null);
                    noOverlay = true;
                    folderAdapter.notifyItemChanged(1);
                }
            }
            else if (position == 2) {
                // 自定义背景
                if (imagePanel == null) {
                    imagePanel = new BackgroundImagePanel(activity, layout, BackgroundPanel.this);
                }
                imagePanel.show(callback);
            }
            else if (position == 3) {
                // A new colour or texture panel is built on every tap, unlike the reused image
                // panel.
                BackgroundColorPanel panel = new BackgroundColorPanel(activity, layout, BackgroundPanel.this);
                panel.attach(callback);
            }
            else if (position == 4) {
                BackgroundTexturePanel panel = new BackgroundTexturePanel(activity, layout, BackgroundPanel.this);
                panel.attach(callback);
            }
            else {
                // Groups still marked for download either refetch (placeholders, which have no
                // paths) or open a GroupDownloadDialog for their backgrounds index.
                if(folders.get(position).isNeedDownload()){
                    //网络图片下载
                    if(folders.get(position).getImagePaths()== null){
                        //未初始化图片文件夹，重新获取
                        fetchFolders(true);
                    }else{
                        // The folder and bean are captured at tap time, so the callbacks use them
                        // even if buildFolders later replaces the list contents.
                        final GroupFolder tapped = folders.get(position);
                        final DownloadBean tappedBean = downloadBean;
                        GroupDownloadDialog groupDownloadDialog = new
                            GroupDownloadDialog(activity, 0, downloadBean, tapped.getNeedDownloadIndex(), new GroupDownloadDialog.DownloadStateListener() {
                            @Override
                            public void onDownloaded() {
                                // Once every item is on disk, switch the folder to local paths and
                                // hide the download mark. The folder is looked up in the current
                                // list, since the list may have been rebuilt meanwhile.
                                int downloadIndex = tapped.getNeedDownloadIndex();
                                // Uses the same backgrounds index that buildFolders assigned when
                                // the folder was created from this bean.
                                List<String> paths = DownloadCache.buildDownloadPaths(tappedBean.getBackgrounds().get(downloadIndex).getDataList(),
                                    tappedBean.getBackgrounds().get(downloadIndex).getGroup_name(),0);
                                tapped.setImagePaths(paths);
                                tapped.setNeedDownload(false);
                                for (int i = 0; i < folders.size(); i++) {
                                    GroupFolder current = folders.get(i);
                                    if (current.getFolderName().equals(tapped.getFolderName())) {
                                        current.setImagePaths(paths);
                                        current.setNeedDownload(false);
                                        folderAdapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                            @Override
                            public void onUse() {
                                new BackgroundPicker(activity, layout, BackgroundPanel.this,
                                    tapped.getImagePaths(), tapped.getFolderName()).register(callback);
                            }
                        });
                        groupDownloadDialog.show();
                    }
                }else{
                    // A group already on disk opens its picker directly with the local paths set
                    // by buildFolders or onDownloaded.
                    new BackgroundPicker(activity, layout, BackgroundPanel.this,
                        folders.get(position).getImagePaths(), folders.get(position).getFolderName()).register(callback);
                }

            }
        }
    }
}
