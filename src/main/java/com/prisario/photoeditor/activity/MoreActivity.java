/*
 * Shows the downloadable background or sticker groups and lets the user preview a group or use one
 * that is already downloaded. The group catalogue comes from one of two places: the JSON cached in
 * AppPrefs, or a network refresh. The refresh fetches a small config file at most once every 24
 * hours, and downloads the full data file only when the config's "code" differs from the stored
 * version code. Once a DownloadBean is parsed, showList builds a RecyclerView. Its GroupAdapter
 * and GroupViewHolder read moduleType to choose between the background list (0) and the sticker
 * list (1). Tapping a row, or the button of a group bound as not downloaded, opens a preview
 * dialog. Tapping the button of a downloaded group hands its name on according to sourceType:
 * either by opening PictureSelectActivity or by returning the name as the activity result.
 */
package com.prisario.photoeditor.activity;

import app.photoeditor.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.preview.decor.SpacingItemDecoration;
import app.preview.dialog.StickerPreviewDialog;
import app.photoeditor.util.AppPrefs;
import app.photoeditor.util.DownloadCache;
import app.photoeditor.util.ImageLoader;
import app.photoeditor.util.StickerTitles;
import app.photoeditor.util.ViewUtils;

import com.google.gson.Gson;
import photo.view.hd.gallery.activity.base.BaseActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadCallback;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.lb.library.DensityUtil;
import com.lb.library.FileUtil;
import com.lb.library.ToastUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Parsed catalogue. It is null until a load path succeeds, and every path assigns it before
     * calling showList, so the adapter never sees it null.
     */
    private DownloadBean downloadBean;
    /**
     * Spinner used as the background of the loading view. setLoading(true) starts it, and it stops
     * when either the list or the error view is shown.
     */
    private CircularProgressDrawable loadingDrawable;
    /**
     * Comes from the INDEX_KEY extra: 0 selects background groups and 1 selects sticker groups.
     * The toolbar title, the adapter count and each row binding all read it.
     */
    private int moduleType = 0;
    /**
     * Comes from the SOURCE_KEY extra. It is read only when a downloaded group is used: 0 forwards
     * to PictureSelectActivity, while 1, 2 and 3 return the group name as this activity's result.
     */
    private int sourceType = 0;
    private FrameLayout container;
    private GroupAdapter adapter;
    /**
     * A single Intent created in initViews. The same instance is passed to every
     * StickerPreviewDialog, and it is later filled with the chosen group and then either started
     * or set as the result.
     */
    private Intent resultIntent;
    /**
     * Overwritten by every bindData call with the folder of the row being bound. It therefore
     * holds the folder of the most recently bound row, not a group the user picked.
     */
    private String selectedDir;

    /**
     * Starts the spinner, then picks the data source. A stored request time of 0, or one more than
     * 86,400,000 ms (24 h) old, triggers the config download. Otherwise the JSON cached in
     * AppPrefs is parsed at once and no network call is made.
     */
    private void loadDownloadData() {
        setLoading(true);
        long downloadTime = AppPrefs.getInstance().getLastRequestTime();
        if (downloadTime == 0 || System.currentTimeMillis() - downloadTime > 24 * 60 * 60 * 1000) {
            DownloadManager2.download(DownloadUrls.configUrl,
                    DownloadUrls.configPath, true, new DownloadCallback() {

                        @Override
                        public void onDownloadStart(String urlPath) {

                        }

                        @Override
                        public void onDownloadFinished(String urlPath, boolean success) {
                            if (success) {
                                // The config is read back from the file the download wrote. Only
                                // its "code" field is used, and it serves as a version stamp for
                                // the data file.
                                String json = FileUtil.readString(new File(DownloadUrls.configPath));
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    String str = jsonObject.getString("code");
                                    // The version matches the cached data, so the stored JSON is
                                    // reused and the data file is not downloaded. The request time
                                    // is refreshed only inside downloadNewConfig.
                                    if (str.equals(AppPrefs.getInstance().getDataVersionCode())) {
                                        String data = AppPrefs.getInstance().getDataJson();
                                        downloadBean = new Gson().fromJson(data, DownloadBean.class);
                                        showList();
                                    } else {
                                        downloadNewConfig(str);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showEmptyView();
                                }
                            } else {
                                // When the config download fails, the user gets a toast and the
                                // error view; this path does not fall back to the cached data.
                                ToastUtil.show(MoreActivity.this, R.string.lib_net_error);
                                showEmptyView();
                            }
                        }

                        @Override
                        public void onDownloadProgress(String urlPath, long bytesWritten, long contentLength) {

                        }
                    });
        } else {
            String json = AppPrefs.getInstance().getDataJson();
            downloadBean = new Gson().fromJson(json, DownloadBean.class);
            showList();
        }

    }

    /**
     * Entry point for callers. The module type is stored under INDEX_KEY and the source type under
     * SOURCE_KEY, and initViews reads both back. code becomes the request code that the caller's
     * onActivityResult receives.
     */
    public static void startForResult(Activity activity, int moduleType, int sourceType, int code) {
        Intent intent = new Intent(activity, MoreActivity.class);
        intent.putExtra("INDEX_KEY", moduleType);
        intent.putExtra("SOURCE_KEY", sourceType);
        activity.startActivityForResult(intent, code);
    }

    /**
     * Downloads the full catalogue. On success it stores the JSON, the version string taken from
     * the config's "code", and a fresh request time. Later opens within 24 hours then take the
     * cached branch of loadDownloadData.
     */
    private void downloadNewConfig(final String version) {
        DownloadManager2.download(DownloadUrls.dataUrl, DownloadUrls.dataPath,
                true, new DownloadCallback() {

                    @Override
                    public void onDownloadStart(String urlPath) {

                    }

                    @Override
                    public void onDownloadFinished(String urlPath, boolean success) {
                        if (success) {
                            String json = FileUtil.readString(
                                    new File(DownloadUrls.dataPath));
                            AppPrefs.getInstance().setDataJson(json);
                            AppPrefs.getInstance().setDataVersionCode(version);
                            AppPrefs.getInstance().updateRequestTime();
                            downloadBean = new Gson().fromJson(json, DownloadBean.class);
                            showList();
                        } else {
                            ToastUtil.show(MoreActivity.this, R.string.lib_net_error);
                            showEmptyView();
                        }
                    }

                    @Override
                    public void onDownloadProgress(String urlPath, long bytesWritten, long contentLength) {

                    }
                });
    }

    /**
     * Creates the list view in code and adds it to the container. Each call adds another
     * RecyclerView, and in the flow shown it runs once, from whichever load path succeeds first.
     */
    private void showList() {
        setLoading(false);
        adapter = new GroupAdapter();
        RecyclerView recyclerView = new RecyclerView(this);
        // -1 is MATCH_PARENT, so the list fills the container in both directions.
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        container.addView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Item spacing is given in density-independent units (1 dp and 6 dp) and converted to
        // pixels for this screen.
        int decorationSize = DensityUtil.dp2px(this, 1);
        recyclerView.addItemDecoration(
                new SpacingItemDecoration(decorationSize, false, true, DensityUtil.dp2px(this, 6f), 0));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Holds no list of its own; every call reads downloadBean, choosing the background or sticker
     * list by moduleType.
     */
    private class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {

        private LayoutInflater inflater;

        GroupAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        @NonNull
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GroupViewHolder(inflater.inflate(R.layout.item_more_group, parent, false));
        }

        @Override
        public int getItemCount() {
            // Any moduleType other than 0 or 1 leaves count at 0, so the list shows no rows.
            int count = 0;
            switch (moduleType) {
                case 0:
                    count = downloadBean.getBackgrounds().size();
                    break;
                case 1:
                    count = downloadBean.getStickers().size();
                    break;
            }
            return count;
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            holder.bindData(position);
        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameText, countText;
        private ImageView previewImage;
        private ButtonProgressView downloadButton;

        GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.image);
            nameText = itemView.findViewById(R.id.text_name);
            countText = itemView.findViewById(R.id.text_count);
            downloadButton = itemView.findViewById(R.id.button_download);
            itemView.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
        }

        /**
         * Fills one row from the group at position in the list chosen by moduleType. The button
         * state depends on DownloadCache.allDownloaded for the group's folder: 2 when it returns
         * true, otherwise 0. onClick acts on exactly these two values.
         */
        void bindData(int position) {
            DownloadBean.GroupBean groupBean = null;
            String countString = null;
            switch (moduleType) {
                case 0:
                    groupBean = downloadBean.getBackgrounds().get(position);
                    countString =
                            String.format(getString(R.string.background_pattern_new), groupBean.getDataList().size());
                    // The folder is rootPath + "/Background/" + group name; for example, a group
                    // named "wood" maps to rootPath/Background/wood. Stickers use "/Sticker/" the
                    // same way.
                    selectedDir = DownloadManager2.rootPath + "/Background/" + groupBean.getGroup_name();
                    break;
                case 1:
                    groupBean = downloadBean.getStickers().get(position);
                    countString =
                            String.format(getString(R.string.sticker_pattern_new), groupBean.getDataList().size());
                    selectedDir = DownloadManager2.rootPath + "/Sticker/" + groupBean.getGroup_name();
                    break;
            }
            nameText.setText(StickerTitles.getStickerTitle(MoreActivity.this, groupBean.getGroup_name()));
            countText.setText(countString);
            List<DownloadBean.GroupBean.DataListBean> dataList = groupBean.getDataList();
            // The position is tagged under R.id.image, the same key and value passed to
            // loadUriTagged below.
            previewImage.setTag(R.id.image, position);
            ImageLoader.loadUriTagged(MoreActivity.this, DownloadUrls.previewBaseUrl + groupBean.getPreview_bg_url(),
                    R.drawable.default_id, previewImage, R.id.image, position);
            if (DownloadCache.allDownloaded(dataList, selectedDir)) {
                downloadButton.setState(2);
            } else {
                downloadButton.setState(0);
            }
        }

        /**
         * Opens the preview for the tapped group and gives it the whole catalogue, the position,
         * both type codes and the shared resultIntent.
         */
        void showDetailDialog(int position) {
            StickerPreviewDialog dialog = new StickerPreviewDialog(MoreActivity.this, moduleType, sourceType,
                    downloadBean, position, resultIntent);
            dialog.show();
        }

        @Override
        public void onClick(View v) {
            // The position is read when the click happens, not at bind time, so it reflects where
            // the holder sits now.
            final int adapterPosition = getAdapterPosition();
            if (v.getId() == R.id.button_download) {
                // State 0 (what bindData sets when the group is not fully downloaded) opens the
                // preview. State 2 uses the group. Any other state does nothing on a button click.
                if (downloadButton.getState() == 0) {
                    showDetailDialog(adapterPosition);
                } else if (downloadButton.getState() == 2) {
                    // Looks up the name again from the catalogue, making the same
                    // background/sticker choice as bindData.
                    String groupName = (moduleType == 0
                            ? downloadBean.getBackgrounds() : downloadBean.getStickers())
                            .get(adapterPosition).getGroup_name();
                    switch (sourceType) {
                        // Source 0 turns the shared intent into an explicit start of
                        // PictureSelectActivity, carrying MODULE_ID 1, OPEN_KEY and
                        // OPEN_GROUP_NAME (the keys its initViews reads), then closes this screen.
                        case 0:
                            resultIntent.setClass(MoreActivity.this, PictureSelectActivity.class);
                            resultIntent.putExtra("MODULE_ID", 1);
                            resultIntent.putExtra("OPEN_KEY", moduleType);
                            resultIntent.putExtra("OPEN_GROUP_NAME", groupName);
                            startActivity(resultIntent);
                            finish();
                            break;
                        // Sources 1, 2 and 3 behave identically: the group name goes back under
                        // USE_GROUP with RESULT_OK, and the screen closes.
                        case 1:
                            resultIntent.putExtra("USE_GROUP", groupName);
                            setResult(RESULT_OK, resultIntent);
                            finish();
                            break;
                        case 2:
                            resultIntent.putExtra("USE_GROUP", groupName);
                            setResult(RESULT_OK, resultIntent);
                            finish();
                            break;
                        case 3:
                            resultIntent.putExtra("USE_GROUP", groupName);
                            setResult(RESULT_OK, resultIntent);
                            finish();
                            break;
                    }

                }
            } else {
                showDetailDialog(adapterPosition);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    /**
     * Reads both type codes and creates resultIntent before loading starts, because the title, the
     * adapter and the click handlers all depend on them.
     */
    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        moduleType = getIntent().getIntExtra("INDEX_KEY", 0);
        sourceType = getIntent().getIntExtra("SOURCE_KEY", 0);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this);
        toolbar.setTitle(moduleType == 0 ? R.string.s_background : R.string.s_joy_sticker);
        container = findViewById(R.id.container);
        loadingDrawable = ViewUtils.createLoadingIndicator(this);
        findViewById(R.id.loading).setBackground(loadingDrawable);
        resultIntent = new Intent();
        // Loading runs last so that container and loadingDrawable already exist when the callbacks
        // use them.
        loadDownloadData();
    }

    /**
     * This listener is registered only on the toolbar's navigation button, so every click that
     * reaches it means back.
     */
    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager2.clearCallback();
    }

    /**
     * Stops the spinner and inflates the network error stub. Once inflated, the stub leaves the
     * view tree, so on a repeated call the lookup returns null and nothing is inflated twice.
     */
    private void showEmptyView() {
        setLoading(false);
        ViewStub viewStub = findViewById(R.id.network_error_layout);
        if (viewStub != null) {
            viewStub.inflate();
        }
    }

    /**
     * Only starts or stops the drawable's animation; the loading view's visibility is not changed
     * here.
     */
    public void setLoading(boolean show) {
        if (show) {
            loadingDrawable.start();
        } else {
            loadingDrawable.stop();
        }
    }

    /**
     * Re-binds every row so button states are recomputed. Before showList has created the adapter
     * it does nothing.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
