/*
 * Drives the slide-in tool panel for one photo of a grid collage: a bottom bar of actions, plus a
 * filter sub-panel holding a horizontal thumbnail list and an adjust sub-panel holding seven
 * option slots and one seek bar. attachModel sets the target view and inflates the stub on first
 * use; onInflate wires every control and calls showPanel, which runs loadData to find the applied
 * filter, decode a thumbnail off the UI thread and load the photo's adjust parameters. Two int
 * animators share onAnimationUpdate, moving the root's bottom margin between minus its height and
 * zero, and isShowing and isHidden read that margin back. Filter picks and released adjust values
 * go to the JigsawModelLayout through setPhotoFilter.
 */
package app.collage.adjust;

import app.R;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.preview.decor.SpacingItemDecoration;
import app.photo.editor.edit.filter.AdjustParams;
import app.photo.editor.edit.filter.FilterRenderer;
import app.photo.editor.edit.filter.gpu.CollageModelsEvent;
import app.photo.editor.edit.filter.gpu.DownloadFilter;
import app.photo.editor.edit.filter.gpu.GpuFilter;
import app.photo.editor.edit.filter.list.FilterListFactory;
import app.photoeditor.util.ActivityNavigator;
import app.photoeditor.util.ImageLoader;
import app.photoeditor.util.StyleResources;
import app.photoeditor.util.ViewUtils;
import app.photoeditor.util.transform.FilterTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.model.download.DownloadCallback;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.myview.DoubleOriSeekBar;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelView;
import com.lb.library.DensityUtil;
import com.lb.library.NetworkUtil;
import com.lb.library.ScreenUtil;
import android.animation.AnimatorListenerAdapter;
import com.lb.library.ToastUtil;
import d.b.a.a.b.concurrent.ExecutorProvider;

import java.util.ArrayList;
import java.util.List;

/** 单个拼图图片的工具面板，包含滤镜、调节等操作入口。 */
public class CollageToolPanel implements ViewStub.OnInflateListener, ValueAnimator.AnimatorUpdateListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private GridCollageActivity activity;
    private PanelListener listener;
    /**
     * Slides the panel in by animating the root's bottom margin from minus a height up to 0; its
     * values are set just before each start.
     */
    private ValueAnimator showAnimator;
    /**
     * Slides the panel out by animating the bottom margin from 0 down to minus the root height.
     */
    private ValueAnimator hideAnimator;
    /**
     * Target of every tool action; attachModel must set it before inflation, because onInflate
     * ends in showPanel, which reads it in loadData.
     */
    private JigsawModelView modelView;
    private JigsawModelLayout layout;

    private View filterPanel;
    private View adjustPanel;
    private LinearLayout filterTab;
    private LinearLayout adjustTab;
    private FilterAdapter filterAdapter;
    private ArrayList<GpuFilter> filters;
    /**
     * Adapter position of the filter already on the photo; its row gets the selected foreground,
     * and clicking that row again does nothing.
     */
    private int appliedFilterIndex;
    private Bitmap thumbnail;
    /**
     * Increases on each loadData call so that only the newest background decode may publish its
     * bitmap.
     */
    private int thumbnailRequest;
    /**
     * Option row that was selected before the current one, handed to updateSelection so its tint
     * can be removed.
     */
    private LinearLayout previousItem;
    /**
     * Option row currently tinted; resetItems sets it back to the first child of toolContainer.
     */
    private LinearLayout selectedItem;
    /**
     * Index into both adjustments and the children of toolContainer for the option the seek bar
     * edits.
     */
    private int selectedIndex;

    private LinearLayout toolContainer;
    /**
     * Adjust parameters of the current photo, one per child of toolContainer in the same order;
     * applyProgress changes these objects in place.
     */
    private ArrayList<GpuFilter> adjustments;
    /**
     * Large value label shown beside the seek bar; it mirrors selectedValueText.
     */
    private TextView valueText;
    /**
     * Value label inside the selected option row; applyProgress writes to it, so updateSelection
     * assigns it before it moves the seek bar.
     */
    private TextView selectedValueText;
    private DoubleOriSeekBar adjustSeekBar;

    private FrameLayout rootLayout;
    /**
     * Layout params of the root, edited in place by onAnimationUpdate; they stay null until
     * inflation, so isHidden returns true and isShowing false until then.
     */
    private FrameLayout.LayoutParams rootParams;

    public CollageToolPanel(GridCollageActivity activity,
            JigsawModelLayout layout,
            PanelListener listener) {
        this.activity = activity;
        this.layout = layout;
        this.listener = listener;
        // Both animators start with placeholder values 0 to 0 and share this object as update
        // listener; showPanel and hidePanel set the real range before they start.
        this.showAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);
        this.hideAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator.addUpdateListener(this);
    }

    /**
     * Adapter for the filter thumbnail row; items stays null until the first thumbnail is decoded,
     * so the list is empty until then.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        private LayoutInflater inflater;
        private Drawable selectedForeground;
        private ArrayList<GpuFilter> items;

        public FilterAdapter() {
            this.inflater = LayoutInflater.from(activity);
            this.selectedForeground = ContextCompat.getDrawable(activity,
                    R.drawable.filter_item_selected);
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(
                    inflater.inflate(R.layout.item_collage_filter,
                            parent,
                            false));
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            holder.bind(position);
        }

        /**
         * A non-empty payload, such as the 0 sent from FilterHolder.onClick, only swaps the
         * selection foreground, so the filtered thumbnail is not rendered again.
         */
        @Override
        public void onBindViewHolder(FilterHolder holder,
                int position,
                List<Object> payloads) {
            if (payloads.isEmpty()) {
                // With no payload the base class calls the two-argument onBindViewHolder, which
                // does a full bind.
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshSelection(position);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void setItems(ArrayList<GpuFilter> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Row of the filter list that also listens for its filter's download; because holders are
     * recycled, each callback checks the event's id against the id stored by the last bind.
     */
    private class FilterHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, DownloadCallback {
        private ImageView thumbImage;
        private TextView nameText;
        private DownloadProgressView progressView;
        /**
         * Renderer owned by this holder that FilterTransformation uses to draw the current filter
         * over the shared thumbnail.
         */
        private FilterRenderer filterHelper;

        /**
         * Download key of the filter last bound to this holder, or null for position 0 and for
         * filters that are not DownloadFilter.
         */
        private String downloadId;

        public FilterHolder(View itemView) {
            super(itemView);
            this.thumbImage = itemView.findViewById(R.id.filter_thumb);
            this.nameText = itemView.findViewById(R.id.filter_name);
            this.progressView = itemView.findViewById(R.id.filter_progress);
            itemView.setOnClickListener(this);
            this.filterHelper = new FilterRenderer(activity);
        }

        /**
         * Selection is refreshed first, then the thumbnail and the name; onBindViewHolder relies
         * on this one method for a full rebind.
         */
        public void bind(int position) {
            refreshSelection(position);
            GpuFilter filter = filterAdapter.items.get(position);
            // Position 0 shows the plain decoded thumbnail; clearing Glide first stops a pending
            // filtered load, started when this holder showed another row, from drawing over it.
            if (position == 0) {
                progressView.setState(3);
                downloadId = null;
                Glide.with(activity).clear(thumbImage);
                thumbImage.setImageBitmap(thumbnail);
            } else {
                // Non-download filters keep 3, the state onDownloadFinished sets on success, so
                // they render right away.
                int state = 3;
                if (filter instanceof DownloadFilter) {
                    DownloadFilter downloadFilter = (DownloadFilter) filter;
                    downloadId = downloadFilter.getDownloadKey();
                    state = DownloadManager2.getState(downloadId);
                    if (downloadId != null) {
                        // Adds this holder as listener for the key; after hidePanel calls
                        // clearCallback, the tool_filter click rebinds every row so each holder
                        // adds itself again.
                        DownloadManager2.addListener(downloadId, this);
                    }
                } else {
                    downloadId = null;
                }
                progressView.setState(state);
                // Only in state 3 is the thumbnail run through the filter; both caches are
                // skipped, so every bind renders afresh from the same bitmap.
                if (state == 3) {
                    filterHelper.setImage(thumbnail);
                    filterHelper.setFilter(filter);
                    Glide.with(activity)
                            .load(thumbnail)
                            .transform(new FilterTransformation(filterHelper))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(thumbImage);
                } else {
                    Glide.with(activity).clear(thumbImage);
                    thumbImage.setImageBitmap(thumbnail);
                }
            }

            int nameId = filter.getNameRes();
            // A name resource of -1 marks the entry without a resource, and it is labelled with
            // filter_original.
            if (nameId == -1) {
                nameText.setText(R.string.filter_original);
            } else {
                nameText.setText(nameId);
            }
        }

        public void refreshSelection(int position) {
            // Compares against appliedFilterIndex, so the shared field decides which single row
            // carries the selected foreground.
            if (appliedFilterIndex == position) {
                ((FrameLayout) itemView).setForeground(filterAdapter.selectedForeground);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }

        @Override
        public void onClick(View v) {
            // Ignores taps on the row already applied, and taps on a row that is no longer bound
            // to a position.
            if (appliedFilterIndex == getAdapterPosition() || getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            GpuFilter filter = filterAdapter.items.get(getAdapterPosition());
            if (filter instanceof DownloadFilter) {
                DownloadFilter downloadFilter = (DownloadFilter) filter;
                int state = DownloadManager2.getState(downloadFilter.getDownloadKey());
                // States 1 and 2 are the values this class sets when a download starts and while
                // it runs, so the tap is dropped until that download ends.
                if (state == 2
                        || state == 1) {
                    return;
                }

                // State 0 starts a download instead of applying the filter; the user has to tap
                // again once the row reaches state 3, and without a connection only a toast
                // appears.
                if (state == 0) {
                    if (!NetworkUtil.isConnected(activity)) {
                        ToastUtil.show(activity, R.string.network_unavailable, 500);
                        return;
                    }

                    progressView.setState(1);
                    DownloadManager2.startDownload(downloadFilter.getDownloadKey(), this);
                    return;
                }
            }

            // Passes true to setPhotoFilter for filter picks, where adjust changes pass false.
            layout.setPhotoFilter(modelView.getCollagePhoto(), filter, true);
            // Old and new rows are notified with a payload so that only their foregrounds change;
            // the old index must be saved before appliedFilterIndex is overwritten.
            int lastIndex = appliedFilterIndex;
            filterAdapter.notifyItemChanged(lastIndex, 0);
            appliedFilterIndex = getAdapterPosition();
            filterAdapter.notifyItemChanged(appliedFilterIndex, 0);
        }

        @Override
        public void onDownloadStart(String downloadId) {
            // Starting a download resets the bar to 0 only when the event belongs to the filter
            // this holder shows now.
            if (this.downloadId != null && this.downloadId.equals(downloadId)) {
                progressView.setState(2);
                progressView.setProgress(0);
            }
        }

        @Override
        public void onDownloadFinished(String downloadId, boolean success) {
            if (this.downloadId == null || !this.downloadId.equals(downloadId)) {
                return;
            }

            // Success moves the row to 3 so a later bind or tap treats it as ready; failure
            // returns it to 0 so a tap can try again.
            if (success) {
                progressView.setState(3);
            } else {
                progressView.setState(0);
            }
        }

        @Override
        public void onDownloadProgress(String downloadId, long finishedSize, long totalSize) {
            if (this.downloadId == null || !this.downloadId.equals(downloadId)) {
                return;
            }

            progressView.setState(2);
            // Progress is the finished fraction, for example 300 of 1200 bytes gives 0.25.
            progressView.setProgress(finishedSize / (float) totalSize);
        }
    }

    /**
     * Each option row is read by child index: 1 is the icon, 2 the name and 3 the value label, and
     * row i shows adjustments.get(i).
     */
    private void resetItems() {
        for (int i = 0, childCount = toolContainer.getChildCount(); i < childCount; i++) {
            LinearLayout linearLayout =
                    (LinearLayout) toolContainer.getChildAt(i);
            ImageView iconView = (AppCompatImageView) linearLayout.getChildAt(1);
            TextView nameText = (TextView) linearLayout.getChildAt(2);
            TextView valueText = (TextView) linearLayout.getChildAt(3);
            iconView.setColorFilter(-1);
            nameText.setTextColor(-1);
            valueText.setTextColor(-1);
            AdjustParams params = (AdjustParams) adjustments.get(i);
            int value = params.getProgress();
            // A default of 50 marks a two-sided option, so the label shows progress minus 50:
            // progress 80 shows 30, progress 20 shows -20.
            if (params.getDefaultProgress() == 50) {
                valueText.setText("" + (value - 50));
            } else {
                valueText.setText("" + value);
            }
            // A value still at its default keeps its label INVISIBLE, not GONE, so the row keeps
            // its size.
            valueText.setVisibility(params.isDefaultValue() ? View.INVISIBLE : View.VISIBLE);
        }

        // Selection returns to the first option each time the parameters are reloaded.
        this.selectedItem = (LinearLayout) toolContainer.getChildAt(0);
        this.previousItem = null;
        this.selectedIndex = 0;
    }

    /**
     * Tints newItem and loads its value into the seek bar, and untints oldItem; isZero hides
     * oldItem's value label when that option sits at its default.
     */
    private void updateSelection(LinearLayout newItem,
            LinearLayout oldItem,
            boolean isZero) {
        if (newItem != null) {
            ImageView iconView = (AppCompatImageView) newItem.getChildAt(1);
            TextView nameText = (TextView) newItem.getChildAt(2);
            selectedValueText = (TextView) newItem.getChildAt(3);
            int tintColor =
                     activity.getResources()
                            .getColor(R.color.adjust_selected);
            iconView.setColorFilter(tintColor);
            nameText.setTextColor(tintColor);
            selectedValueText.setTextColor(tintColor);
            selectedValueText.setVisibility(View.VISIBLE);
            // Reads the parameter at selectedIndex, so callers must update selectedIndex before
            // calling in.
            AdjustParams params = (AdjustParams) adjustments.get(selectedIndex);
            int value = params.getProgress();
            boolean doubleOri = params.getDefaultProgress() == 50;
            // Two-sided mode is set before the progress so that the bar draws from its middle for
            // options whose default is 50.
            adjustSeekBar.setDoubleOri(doubleOri);
            String valueStr = doubleOri ? ("" + (value - 50)) : ("" + value);
            selectedValueText.setText(valueStr);
            valueText.setText(valueStr);
            // Moving the bar can fire onProgressChanged, which calls applyProgress and writes into
            // selectedValueText, so that field must already point at the new row.
            adjustSeekBar.setProgress(value);
        }

        if (oldItem != null) {
            ImageView iconView = (AppCompatImageView) oldItem.getChildAt(1);
            TextView nameText = (TextView) oldItem.getChildAt(2);
            TextView valueText = (TextView) oldItem.getChildAt(3);
            iconView.setColorFilter(-1);
            nameText.setTextColor(-1);
            valueText.setTextColor(-1);
            // The old row's label stays visible only while its option differs from its default.
            valueText.setVisibility(isZero ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * loadData runs even when the panel is already up, so attaching another photo refreshes the
     * lists without replaying the slide-in.
     */
    private void showPanel(int height) {
        loadData();
        if (isShowing()) {
            return;
        }

        if (listener != null) {
            listener.onShow();
        }

        // The slide starts with the panel pushed height pixels below its place and ends at margin
        // 0.
        showAnimator.setIntValues(-height, 0);
        showAnimator.start();
    }

    /**
     * Closes open sub-panels first; with clearSelection true, closing a sub-panel returns at once
     * and the bar stays, and the panel slides out only when no sub-panel was open. It returns
     * false only when the panel is already hidden.
     */
    public boolean hidePanel(final boolean clearSelection) {
        int SDK_INT = Build.VERSION.SDK_INT;
        if (isHidden()) {
            return false;
        }
        if (filterPanel.isShown()) {
            // From API 21 the sub-panel shrinks in a circle from the full root width to 0, centred
            // on the tab's horizontal middle and half a tab height above the root's bottom; it
            // becomes GONE when the circle ends.
            if (SDK_INT >= 21) {
                int[] location = new int[2];
                filterTab.getLocationOnScreen(location);
                Animator animator =
                        ViewAnimationUtils.createCircularReveal(
                                filterPanel,
                                location[0] + filterTab.getWidth() / 2,
                                rootLayout.getHeight() - filterTab.getHeight() / 2,
                                rootLayout.getWidth(),
                                0);
                animator.setDuration(400);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator a) {
                        filterPanel.setVisibility(View.GONE);
                        a.removeListener(this);
                    }
                });
                animator.start();
            } else {
                filterPanel.setVisibility(View.GONE);
            }
            // Drops every download listener once the filter list closes.
            DownloadManager2.clearCallback();

            if (clearSelection) {
                return true;
            }
        }

        // Both sub-panels are checked, so with clearSelection false an open filter panel and an
        // open adjust panel both close before the slide-out.
        if (adjustPanel.isShown()) {
            if (SDK_INT >= 21) {
                int[] location = new int[2];
                adjustTab.getLocationOnScreen(location);
                Animator animator =
                        ViewAnimationUtils.createCircularReveal(
                                adjustPanel,
                                location[0] + adjustTab.getWidth() / 2,
                                rootLayout.getHeight() - adjustTab.getHeight() / 2,
                                rootLayout.getWidth(),
                                0);
                animator.setDuration(400);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator a) {
                        adjustPanel.setVisibility(View.GONE);
                        a.removeListener(this);
                    }
                });
                animator.start();
            } else {
                adjustPanel.setVisibility(View.GONE);
            }

            if (clearSelection) {
                return true;
            }
        }

        if (listener != null) {
            listener.onHide();
        }

        // Slides down by the full root height, which leaves the margin where isHidden reports
        // true.
        hideAnimator.setIntValues(0, -rootLayout.getHeight());
        hideAnimator.start();
        return true;
    }

    public boolean isHidden() {
        // Hidden means the bottom margin lies within 5 pixels of minus the root height; with a
        // 480-pixel root, any margin from -484 to -476 counts.
        return rootParams == null
                || Math.abs(rootParams.bottomMargin + rootLayout.getHeight()) < 5;
    }

    public boolean isShowing() {
        // Showing only at margin 0 or above, so mid-slide both isShowing and isHidden can be
        // false.
        return rootParams != null && rootParams.bottomMargin > -1;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Both animators end here; the margin change takes effect once the params are set back on
        // the root.
        rootParams.bottomMargin = (Integer) animation.getAnimatedValue();
        rootLayout.setLayoutParams(rootParams);
    }

    @Override
    public void onClick(View v) {
        int SDK_INT = Build.VERSION.SDK_INT;
        int id = v.getId();
        if (id == R.id.collage_back) {
            activity.onBackPressed();
        } else if (id == R.id.tool_filter) {
            // Rebinding registers the download listeners again after the list was closed.
            filterAdapter.notifyDataSetChanged();
            // From API 21 the sub-panel opens as a circle growing from 0 to the root width out of
            // the tapped tab's centre; it becomes VISIBLE when the circle starts.
            if (SDK_INT >= 21) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                Animator animator =
                        ViewAnimationUtils.createCircularReveal(
                                filterPanel,
                                location[0] + v.getWidth() / 2,
                                rootLayout.getHeight() - v.getHeight() / 2,
                                0,
                                rootLayout.getWidth());
                animator.setDuration(400);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator a) {
                        filterPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator a) {
                        a.removeListener(this);
                    }
                });
                animator.start();
            } else {
                filterPanel.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.tool_adjust) {
            if (SDK_INT >= 21) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                Animator animator =
                        ViewAnimationUtils.createCircularReveal(
                                adjustPanel,
                                location[0] + v.getWidth() / 2,
                                rootLayout.getHeight() - v.getHeight() / 2,
                                0,
                                rootLayout.getWidth());
                animator.setDuration(400);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator a) {
                        adjustPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator a) {
                        a.removeListener(this);
                    }
                });
                animator.start();
            } else {
                adjustPanel.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.tool_mosaic) {
            // Numbers 5, 4 and 3 below are request codes handed to ActivityNavigator.
            ActivityNavigator.openMosaic(activity,
                    modelView.getCollagePhoto().getPath(),
                    5);
        } else if (id == R.id.tool_crop) {
            ActivityNavigator.openCrop(activity,
                    modelView.getCollagePhoto().getPath(),
                    4);
        } else if (id == R.id.tool_rotate) {
            layout.rotatePhoto(modelView.getCollagePhoto());
        } else if (id == R.id.tool_flip_horizontal) {
            layout.flipPhoto(modelView.getCollagePhoto(),
                    true);
        } else if (id == R.id.tool_flip_vertical) {
            layout.flipPhoto(modelView.getCollagePhoto(),
                    false);
        } else if (id == R.id.tool_replace) {
            ActivityNavigator.openSelector(activity, 3);
        } else if (id == R.id.tool_delete) {
            // The last photo cannot be removed; otherwise the panel closes with clearSelection
            // true before the photo is taken out of the layout.
            if (layout.getItemCount() > 1) {
                hidePanel(true);
                layout.removePhoto(modelView.getCollagePhoto());
            } else {
                ToastUtil.show(activity,
                         activity.getString(R.string.delete_last_photo_hint), 0);
            }
        } else if (id == R.id.adjust_option_0) {
            // The hidden flag is read from the option being left, before selectedIndex changes, so
            // that option's label is hidden if it is at its default; selectItem then reads the new
            // index.
            if (selectedIndex != 0) {
                boolean hidden =
                        ((AdjustParams) adjustments.get(selectedIndex))
                                .isDefaultValue();
                selectedIndex = 0;
                selectItem(v, hidden);
            }
        } else if (id == R.id.adjust_option_1) {
            if (selectedIndex != 1) {
                boolean hidden =
                        ((AdjustParams) adjustments.get(selectedIndex))
                                .isDefaultValue();
                selectedIndex = 1;
                selectItem(v, hidden);
            }
        } else if (id == R.id.adjust_option_2) {
            if (selectedIndex != 2) {
                boolean hidden =
                        ((AdjustParams) adjustments.get(selectedIndex))
                                .isDefaultValue();
                selectedIndex = 2;
                selectItem(v, hidden);
            }
        } else if (id == R.id.adjust_option_3) {
            if (selectedIndex != 3) {
                boolean hidden =
                        ((AdjustParams) adjustments.get(selectedIndex))
                                .isDefaultValue();
                selectedIndex = 3;
                selectItem(v, hidden);
            }
        } else if (id == R.id.adjust_option_4) {
            if (selectedIndex != 4) {
                boolean hidden =
                        ((AdjustParams) adjustments.get(selectedIndex))
                                .isDefaultValue();
                selectedIndex = 4;
                selectItem(v, hidden);
            }
        } else if (id == R.id.adjust_option_5) {
            if (selectedIndex != 5) {
                boolean hidden =
                        ((AdjustParams) adjustments.get(selectedIndex))
                                .isDefaultValue();
                selectedIndex = 5;
                selectItem(v, hidden);
            }
        } else if (id == R.id.adjust_option_6) {
            if (selectedIndex != 6) {
                boolean hidden =
                        ((AdjustParams) adjustments.get(selectedIndex))
                                .isDefaultValue();
                selectedIndex = 6;
                selectItem(v, hidden);
            }
        } else if (id == R.id.adjust_reset) {
            // Moves the bar to the option's default, then calls onStopTrackingTouch as if the user
            // had released the bar so the value is applied to the photo.
            AdjustParams param = (AdjustParams) adjustments.get(selectedIndex);
            int progress = param.getDefaultProgress();
            adjustSeekBar.setProgress(progress);
            onStopTrackingTouch(adjustSeekBar);
        } else if (id == R.id.collage_close) {
            activity.onBackPressed();
        } else if (id == R.id.filter_back) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        // The inflated root is a FrameLayout and its params are kept for the slide animations.
        this.rootLayout = (FrameLayout) inflated;
        this.rootParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        inflated.findViewById(R.id.collage_back).setOnClickListener(this);
        this.filterTab = inflated.findViewById(R.id.tool_filter);
        this.filterTab.setOnClickListener(this);
        ViewUtils.showEmptyState(filterTab,
                R.drawable.ic_tool_filter, R.string.tool_filter);
        this.adjustTab = inflated.findViewById(R.id.tool_adjust);
        this.adjustTab.setOnClickListener(this);
        ViewUtils.showEmptyState(adjustTab,
                R.drawable.ic_tool_adjust, R.string.tool_adjust);
        LinearLayout layout = inflated.findViewById(R.id.tool_mosaic);
        layout.setOnClickListener(this);
        ViewUtils.showEmptyState(layout, R.drawable.ic_tool_mosaic,
                R.string.tool_mosaic);
        layout = inflated.findViewById(R.id.tool_crop);
        layout.setOnClickListener(this);
        ViewUtils.showEmptyState(layout, R.drawable.ic_tool_crop,
                R.string.tool_crop);
        layout = inflated.findViewById(R.id.tool_rotate);
        layout.setOnClickListener(this);
        ViewUtils.showEmptyState(layout, R.drawable.ic_tool_rotate,
                R.string.tool_rotate);
        layout = inflated.findViewById(R.id.tool_flip_vertical);
        layout.setOnClickListener(this);
        ViewUtils.showEmptyState(layout, R.drawable.ic_tool_flip_vertical,
                R.string.tool_flip_vertical);
        layout = inflated.findViewById(R.id.tool_flip_horizontal);
        layout.setOnClickListener(this);
        ViewUtils.showEmptyState(layout, R.drawable.ic_tool_flip_horizontal,
                R.string.tool_flip_horizontal);
        layout = inflated.findViewById(R.id.tool_replace);
        layout.setOnClickListener(this);
        ViewUtils.showEmptyState(layout, R.drawable.ic_tool_replace,
                R.string.tool_replace);
        layout = inflated.findViewById(R.id.tool_delete);
        layout.setOnClickListener(this);
        ViewUtils.showEmptyState(layout, R.drawable.ic_tool_delete,
                R.string.tool_delete);
        inflated.findViewById(R.id.collage_close).setOnClickListener(this);

        // 滤镜面板
        this.filterPanel = inflated.findViewById(R.id.filter_panel);
        // Consumes every touch so that taps on the open sub-panel do not reach the views beneath
        // it.
        this.filterPanel.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RecyclerView filterList = inflated.findViewById(R.id.filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL,
                false));
        int padding =
                activity.getResources().getDimensionPixelSize(R.dimen.filter_item_spacing);
        filterList.addItemDecoration(new SpacingItemDecoration(padding, true, false));
        filterAdapter = new FilterAdapter();
        filterList.setAdapter(filterAdapter);
        // The filter list is built once per inflation; loadData only looks up indexes in it.
        filters = (ArrayList) FilterListFactory.createFilterList(activity, new GpuFilter());

        // 调节面板
        inflated.findViewById(R.id.filter_back).setOnClickListener(this);
        this.adjustPanel = inflated.findViewById(R.id.adjust_panel);
        this.adjustPanel.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.toolContainer = inflated.findViewById(R.id.adjust_options);
        // Total width is the option width times the number of children; for example seven options
        // of 64 pixels give 448, under a 1080-pixel screen, so the row is centred.
        int width =
                activity.getResources().getDimensionPixelSize(R.dimen.adjust_option_width) * toolContainer.getChildCount();
        // 选项总宽度不足屏幕宽度时水平居中
        if (width < ScreenUtil.getScreenWidth(activity)) {
            ((FrameLayout.LayoutParams)
                    toolContainer.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }
        inflated.findViewById(R.id.adjust_reset).setOnClickListener(this);
        inflated.findViewById(R.id.adjust_option_0).setOnClickListener(this);
        inflated.findViewById(R.id.adjust_option_1).setOnClickListener(this);
        inflated.findViewById(R.id.adjust_option_2).setOnClickListener(this);
        inflated.findViewById(R.id.adjust_option_3).setOnClickListener(this);
        inflated.findViewById(R.id.adjust_option_4).setOnClickListener(this);
        inflated.findViewById(R.id.adjust_option_5).setOnClickListener(this);
        inflated.findViewById(R.id.adjust_option_6).setOnClickListener(this);
        this.valueText = inflated.findViewById(R.id.adjust_value);
        this.adjustSeekBar = inflated.findViewById(R.id.adjust_seek_bar);
        this.adjustSeekBar.setOnSeekBarChangeListener(this);

        // Uses a fixed 160dp as the slide distance, since a view freshly inflated has not been
        // laid out and its height would read 0.
        showPanel(DensityUtil.dp2px(activity, 160f));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar,
            int progress,
            boolean fromUser) {
        // Dragging updates the stored value and the labels only; the photo is re-filtered in
        // onStopTrackingTouch.
        applyProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only on release is the whole adjustments list wrapped in a CollageModelsEvent and sent
        // to the layout, with false where filter picks send true.
        AdjustParams param = applyProgress(seekBar.getProgress());
        adjustments.set(selectedIndex, param);
        layout.setPhotoFilter(modelView.getCollagePhoto(),
                new CollageModelsEvent(adjustments),
                false);
    }

    /**
     * Loads the state of the attached photo: finds the applied filter, starts a thumbnail decode,
     * picks the adjust parameters and resets the option rows; it needs onInflate to have run so
     * that filters and the views exist.
     */
    public void loadData() {
        final CollagePhoto photo = modelView.getCollagePhoto();
        // Falls back to position 0 when the photo has no filter or none in the list shares its
        // name resource; the first matching name wins.
        this.appliedFilterIndex = 0;
        GpuFilter filter = photo.getFilter();
        // 根据当前图片的滤镜类型来确定滤镜面板中哪个被选中
        if (filter != null) {
            for (int i = 0; i < filters.size(); i++) {
                if (filters.get(i).getNameRes() == filter.getNameRes()) {
                    appliedFilterIndex = i;
                    break;
                }
            }
        }
        // 在子线程解码bitmap用于创建滤镜缩略图
        final int request = ++thumbnailRequest;
        ExecutorProvider.getCpuExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageLoader
                        .loadBitmapSync(activity,
                                photo.getPath());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (request != thumbnailRequest) {
                            return;
                        }
                        thumbnail = bitmap;
                        // 可显示滤镜列表数据
                        filterAdapter.setItems(filters);
                    }
                });
            }
        });

        // Takes the CollagePhoto at the same index as this model view in getModelViewList, so the
        // two layout lists must stay in the same order.
        Object object = layout.getImagePaths()
                .get(layout.getModelViewList().indexOf(modelView));
        CollageModelsEvent adjustFilter = (CollageModelsEvent) ((CollagePhoto) object).getAdjustFilter();
        if (adjustFilter != null) {
            // 使用图片已有的调节参数
            adjustments = (ArrayList) adjustFilter.getFilters();
        } else {
            // 创建初始化的调节参数
            adjustments = StyleResources.getAdjustFilters();
        }

        // Labels are reset first, then the first option is tinted with no previous row to clear.
        resetItems();
        updateSelection(selectedItem, previousItem, false);
    }

    /**
     * Expects v to be one of the option rows and selectedIndex to already name it; isNotShow hides
     * the value label of the row being left.
     */
    public void selectItem(View v, boolean isNotShow) {
        previousItem = selectedItem;
        selectedItem = (LinearLayout) v;
        updateSelection(selectedItem, previousItem, isNotShow);
    }

    public void attachModel(JigsawModelView model) {
        this.modelView = model;
        // On the first call the stub is still in the activity and inflating it leads through
        // onInflate to showPanel; after that, findViewById returns null and the inflated panel is
        // shown again by its measured height.
        ViewStub stub = activity.findViewById(R.id.collage_tool_stub);
        if (stub != null) {
            stub.setOnInflateListener(this);
            stub.inflate();
        } else {
            showPanel(rootLayout.getHeight());
        }
    }

    /**
     * onShow() is called just before the slide-in starts, and onHide() just before the slide-out.
     */
    public interface PanelListener {
        void onShow();

        void onHide();
    }

    /**
     * Stores progress in the selected parameter and refreshes both labels; for a two-sided option
     * progress 35 shows -15. The same object is returned so onStopTrackingTouch can store it back.
     */
    public AdjustParams applyProgress(int progress) {
        AdjustParams adjustParams = (AdjustParams) adjustments.get(selectedIndex);
        adjustParams.setProgress(progress);
        String value = adjustParams.getDefaultProgress() == 50 ? ("" + (progress - 50)) : ("" + progress);
        selectedValueText.setText(value);
        valueText.setText(value);
        return adjustParams;
    }
}
