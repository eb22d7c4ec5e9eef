/*
 * Lets the user choose a collage background from images already in use or from a newly picked
 * image, and set its blur. show() takes a snapshot of the layout's background object, path and
 * blur progress, then reloads the list. A tap on an item, or a call to selectImage(), applies a
 * new background at blur 0 through ImageLoader into a BackgroundImageTarget. Releasing the seek
 * bar reloads the same path with radius progress / 10. Back restores the snapshot when the path or
 * blur differs, while confirm first copies the current values into the snapshot. Adapter position
 * 0 is a pick entry, so an image's adapter position is its list index plus one.
 */
package app.collage.adjust;

import app.photo.editor.R;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.lb.library.DensityUtil;
import app.media.listener.BackPressListener;
import app.preview.decor.SpacingItemDecoration;
import app.photoeditor.util.ActivityNavigator;
import app.photoeditor.util.ImageLoader;
import app.photo.editor.util.image.BackgroundImageTarget;
import app.photo.editor.util.image.BlurConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BackgroundImagePanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BackPressListener
{
    private GridCollageActivity activity;
    private JigsawModelLayout layout;
    private View rootView;
    private FrameLayout container;
    private BackgroundPanel folderPanel;
    private final AppCompatSeekBar blurSeekBar;
    private ImageAdapter imageAdapter;
    /**
     * Adapter position of the highlighted image: list index + 1, or -1 when indexOf did not find
     * the current background path.
     */
    private int selectedIndex;
    // 打开面板时保存的背景，返回时用于恢复
    private Object savedBackground;
    /**
     * Compared in onBackPressed to decide whether to restore. Confirm overwrites them with the
     * current values so that no restore happens.
     */
    private String savedImagePath;
    private int savedBlurProgress;

    public BackgroundImagePanel(GridCollageActivity activity, JigsawModelLayout layout, BackgroundPanel folderPanel)
    {
        this.activity = activity;
        this.layout = layout;
        this.folderPanel = folderPanel;
        // The same container that BackgroundPanel gives a transparent-background overlay. bind()
        // clears that overlay when the selected image row is shown.
        container = (FrameLayout)activity.findViewById(R.id.collage_container);
        rootView = activity.getLayoutInflater().inflate(R.layout.panel_background_image, null);
        // Returning true stops touches on empty panel space from reaching the collage views
        // underneath.
        rootView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Consume all touch events inside the panel
                return true;
            }
        });
        rootView.findViewById(R.id.panel_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.panel_confirm).setOnClickListener(this);
        RecyclerView listView = (RecyclerView)rootView.findViewById(R.id.image_list);
        listView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        int spacing = DensityUtil.dp2px(activity, 4f);
        listView.addItemDecoration(new SpacingItemDecoration(spacing, true, false));
        imageAdapter = new ImageAdapter();
        listView.setAdapter(imageAdapter);
        // 模糊程度
        blurSeekBar = (AppCompatSeekBar)rootView.findViewById(R.id.blur_seek_bar);
        // Only onStopTrackingTouch acts on this bar, so the blur is recomputed once per drag
        // rather than on every step.
        blurSeekBar.setOnSeekBarChangeListener(this);
    }

    public void show(PanelContainer callback)
    {
        // The snapshot below is taken each time the panel opens, so Back reverts only the changes
        // made during this showing.
        callback.showPanelWithCallback(this, rootView);
        savedBackground = layout.getBackgroundObj();
        if (savedBackground instanceof Bitmap) {
            Bitmap bg = (Bitmap)savedBackground;
            // The layout's own bitmap is not kept as the snapshot; it is replaced by the result of
            // Bitmap.createBitmap(bg).
            savedBackground = Bitmap.createBitmap(bg);
        }
        savedImagePath = layout.getBackgroundImagePath();
        savedBlurProgress = layout.getBackgroundBlurProgress();
        // Also recomputes selectedIndex from the layout's current path and hides the blur bar
        // until a row is bound as selected.
        imageAdapter.reloadPaths();
    }

    /**
     * Applies a path picked outside this list; BackgroundPanel.onImageChosen forwards it here.
     */
    public void selectImage(String path)
    {
        // This is a list index, not an adapter position; adapter position = index + 1.
        int index = imageAdapter.paths.indexOf(path);
        //不在文件路径中,设为选中前置
        if (index < 0) {
            // The old highlighted row is refreshed before the insert. prependPath's
            // notifyItemInserted(1) then shifts it down one. For example, old highlight 3 becomes
            // row 4 unmarked, and the new path takes row 1.
            if (selectedIndex >= 0) {
                imageAdapter.notifyItemChanged(selectedIndex);
            }
            // The new path goes to list index 0, which is adapter position 1. When that row binds
            // as selected, it makes the blur bar visible.
            selectedIndex = 1;
            imageAdapter.prependPath(path);
            layout.setBackgroundImagePath(path);
            layout.setBackgroundBlurProgress(0);
            ImageLoader.loadIntoTarget(activity, new BlurConfig(0, activity.getTemplateLoader()), path,
                new BackgroundImageTarget(layout));
            blurSeekBar.setProgress(0);
        }
        //在文件路径中且不是当前选中
        else if ((index + 1) != selectedIndex) {
            // 设置背景
            layout.setBackgroundImagePath(path);
            layout.setBackgroundBlurProgress(0);
            ImageLoader.loadIntoTarget(activity, new BlurConfig(0, activity.getTemplateLoader()), path,
                new BackgroundImageTarget(layout));
            // 列表进行更新
            if (selectedIndex >= 0) {
                imageAdapter.notifyItemChanged(selectedIndex);
            }
            selectedIndex = index + 1;
            imageAdapter.notifyItemChanged(selectedIndex);
            // 模糊进度条更新
            blurSeekBar.setVisibility(View.VISIBLE);
            blurSeekBar.setProgress(0);
        }
    }

    /**
     * Binds either the pick entry (null path) or an image thumbnail, and handles taps on both.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        AppCompatImageView thumbnail;
        AppCompatImageView selectedMark;

        ImageViewHolder(View itemView)
        {
            super(itemView);
            thumbnail = (AppCompatImageView)itemView.findViewById(R.id.image_thumbnail);
            selectedMark = (AppCompatImageView)itemView.findViewById(R.id.image_selected);
            itemView.setOnClickListener(this);
        }

        public void bind(String path)
        {
            // A null path marks position 0, the entry that opens an external image picker. It uses
            // padding, a tinted background and a fixed icon.
            if (path == null) {
                // 背景 menu 项
                int padding = DensityUtil.dp2px(activity, 13f);
                thumbnail.setPadding(padding, padding, padding, padding);
                thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                thumbnail.setBackgroundColor(activity.getResources().getColor(R.color.add_image_background));
                thumbnail.setImageResource(R.drawable.ic_add_image);
                selectedMark.setVisibility(View.GONE);
            }
            else {
                //图片
                thumbnail.setPadding(0, 0, 0, 0);
                // Binding the selected row is what reveals the blur bar. This happens after
                // reloadPaths hid it, or after a prepend.
                if (selectedIndex == getAdapterPosition()) {
                    selectedMark.setVisibility(View.VISIBLE);
                    blurSeekBar.setVisibility(View.VISIBLE);
                    // 移除前景
                    if(container.getForeground()!=null){
                        container.setForeground(null);
                    }
                } else {
                    selectedMark.setVisibility(View.GONE);
                }
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbnail.setBackground(null);
                ImageLoader.loadThumbnail(activity, path, thumbnail);
            }
        }

        @Override
        public void onClick(View v)
        {
            // Position 0 hands off to ActivityNavigator.pickImage; a returned path reaches
            // selectImage through BackgroundPanel.onImageChosen.
            int position = getAdapterPosition();
            if (position == 0) {
                // 跳转到其他页面选图
                ActivityNavigator.pickImage(activity, 6);
                return;
            }
            // 从列表选图
            List<String> paths = imageAdapter.getPaths();
            // Subtract one to skip the pick entry when converting the adapter position to a list
            // index.
            String path = paths.get(position - 1);
            String bgPath = layout.getBackgroundImagePath();
            // 是背景图
            if (path.equals(bgPath)) {
                return;
            }
            layout.setBackgroundImagePath(path);
            layout.setBackgroundBlurProgress(0);
            ImageLoader.loadIntoTarget(activity, new BlurConfig(0, activity.getTemplateLoader()), path,
                new BackgroundImageTarget(layout));
            // 列表更新
            if (selectedIndex >= 0) {
                imageAdapter.notifyItemChanged(selectedIndex);
            }
            selectedIndex = getAdapterPosition();
            imageAdapter.notifyItemChanged(selectedIndex);
            // 模糊进度条更新
            blurSeekBar.setVisibility(View.VISIBLE);
            blurSeekBar.setProgress(0);
        }
    }

    /**
     * Holds the candidate paths behind a leading pick entry; every position above 0 maps to
     * paths[position - 1].
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder>
    {
        private List<String> paths = new ArrayList<>();

        @Override
        public int getItemCount()
        {
            // paths is initialised here and never reassigned, so an empty list still yields one
            // row: the pick entry.
            return paths != null ? paths.size() + 1 : 1;
        }

        void prependPath(String path)
        {
            paths.add(0, path);
            // List index 0 is shown at adapter position 1, behind the pick entry.
            notifyItemInserted(1);
        }

        /**
         * Rebuilds the list as the union of the activity's used paths and the collage photos'
         * paths. The HashSet drops duplicates, so the order follows the set's iteration order, not
         * insertion order.
         */
        public void reloadPaths()
        {
            this.paths.clear();
            HashSet<String> usedPaths = new HashSet<>();
            List<CollagePhoto> matchedMatertials = layout.getImagePaths();
            ArrayList<String> paths = activity.getUsedPaths();
            if (paths != null) {
                usedPaths.addAll(paths);
            }
            for (CollagePhoto photo : matchedMatertials) {
                usedPaths.add(photo.getPath());
            }
            this.paths.addAll(usedPaths);
            // For example, if the background path ends up at list index 2, selectedIndex becomes
            // 3. A path not in the list, such as an empty one, leaves -1.
            selectedIndex = this.paths.indexOf(layout.getBackgroundImagePath());
            if (selectedIndex >= 0) {
                selectedIndex += 1; // first item is the pick entry
            }
            // 刚开始进来不显示
            blurSeekBar.setVisibility(View.GONE);
            notifyDataSetChanged();
        }

        public List<String> getPaths()
        {
            return paths;
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position)
        {
            if (position > 0) {
                holder.bind(paths.get(position - 1));
            }
            else {
                holder.bind(null);
            }
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ImageViewHolder(activity.getLayoutInflater().inflate(R.layout.item_background_image,
                parent, false));
        }
    }

    /**
     * Reverts only when the path or blur progress differs from the snapshot, putting back the
     * saved object, path and blur. It then asks BackgroundPanel to re-sync the transparent overlay
     * and its folder label with whatever background is now set.
     */
    @Override
    public void onBackPressed()
    {
        if (!savedImagePath.equals(layout.getBackgroundImagePath()) || savedBlurProgress != layout.getBackgroundBlurProgress()) {
            // 恢复至 savedBackground
            layout.setBackgroundObj(savedBackground);
            layout.setBackgroundImagePath(savedImagePath);
            layout.setBackgroundBlurProgress(savedBlurProgress);
            // Keeps the bar in step with the restored blur in case the panel is shown again.
            blurSeekBar.setProgress(savedBlurProgress);
        }
        folderPanel.updateForeground();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.panel_cancel) {
            activity.onBackPressed();
        }
        else if (id == R.id.panel_confirm) {
            // Recording the current state as saved makes the comparison in onBackPressed equal, so
            // the chosen background is kept.
            savedImagePath = layout.getBackgroundImagePath();
            savedBlurProgress = layout.getBackgroundBlurProgress();
            activity.onBackPressed();
        }
    }

    /**
     * Left empty on purpose: blur is applied only when the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Blur is recomputed only for a bitmap background that has a source path, because it
        // reloads the image from that path.
        Object bgObj = layout.getBackgroundObj();
        // 更新模糊程度
        if (bgObj instanceof Bitmap) {
            String bgPath = layout.getBackgroundImagePath();
            if (!TextUtils.isEmpty(bgPath)) {
                // For example, progress 50 gives a radius of 5.0f. The raw progress, not the
                // radius, is stored on the layout.
                float radius = ((float)seekBar.getProgress()) / 10.0f;
                ImageLoader.loadIntoTarget(activity, new BlurConfig(radius, activity.getTemplateLoader()),
                    bgPath, new BackgroundImageTarget(layout));
                layout.setBackgroundBlurProgress(seekBar.getProgress());
            }
        }
    }
}
