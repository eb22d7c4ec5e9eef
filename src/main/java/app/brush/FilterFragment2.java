/*
 * Shows a horizontal list of GPU filters with thumbnails of the session bitmap, applies the tapped
 * filter to a full-size preview, and saves the result. Entry 0 of the factory's list acts as the
 * unfiltered image: its thumbnail is the plain crop, comparing shows it, and saving with it
 * selected returns the original bitmap without rendering. Each list holder renders its thumbnail
 * on a CPU executor with its own renderer. Filters that need downloading report progress back to
 * the holder bound to their key. selectedPosition and originalFilter are shared between the
 * holders, the compare handler and save, and change together on selection.
 */
package app.brush;

import app.photo.editor.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.editor.edit.EditSession;
import app.photo.editor.edit.filter.FilterRenderer;
import app.photo.editor.edit.filter.gpu.DownloadFilter;
import app.photo.editor.edit.filter.gpu.GpuFilter;
import app.photo.editor.edit.filter.list.FilterListFactory;
import app.preview.decor.SpacingItemDecoration;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.model.download.DownloadCallback;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.myview.GPUImageView;
import com.lb.library.NetworkUtil;
import com.lb.library.ToastUtil;
import d.b.a.a.b.concurrent.ExecutorProvider;

import java.util.List;

public class FilterFragment2 extends Fragment implements View.OnClickListener, View.OnTouchListener {

    private PhotoEditorActivity activity;
    private FilterAdapter filterAdapter;
    /**
     * originalBitmap is the session image; thumbnailBitmap is its scaled square crop, shared by
     * every row thumbnail and every holder's renderer.
     */
    private Bitmap originalBitmap, thumbnailBitmap;
    private GPUImageView photoView;
    /**
     * Filter currently applied to the preview; it is set on each selection and restored when
     * compare is released.
     */
    private GpuFilter originalFilter;
    /**
     * Adapter position of the chosen filter; 0 means the unfiltered entry.
     */
    private int selectedPosition;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            activity.onBackPressed();
        } else if (id == R.id.save) {
            // With entry 0 chosen there is nothing to render, so the session bitmap is handed back
            // directly.
            if (selectedPosition != 0) {
                activity.setBusy(true);
                photoView.setVisibility(View.GONE);
                // The full-size render runs off the UI thread with the preview hidden, and the
                // activity is updated back on the UI thread.
                ExecutorProvider.getCpuExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = photoView.getGPUImage().getBitmapWithFilterApplied();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.setBusy(false);
                                activity.setEditedBitmap(bitmap);
                                activity.onBackPressed();
                            }
                        });
                    }
                });
            } else {
                activity.setEditedBitmap(originalBitmap);
                activity.onBackPressed();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_list, null);
        view.setOnTouchListener(this);
        originalBitmap = EditSession.getInstance().getBitmap();
        int height = originalBitmap.getHeight();
        int width = originalBitmap.getWidth();
        // Height over width picks the crop: above 1 is portrait, below 1 is landscape.
        float ratio = (float) height / width;
        // square center crop scaled down for the filter thumbnails
        Matrix matrix = new Matrix();
        // The scale is applied to the crop, so the thumbnail side is a fifth of the shorter image
        // side.
        matrix.postScale(0.2f, 0.2f);
        if (ratio > 1) {
            // Portrait: a full-width square offset down by half the excess height. For 1000 by
            // 1500 the crop starts at y 250, covers 1000 by 1000 and comes out 200 by 200.
            thumbnailBitmap = Bitmap.createBitmap(originalBitmap, 0, (height - width) / 2, width, width, matrix, false);
        } else if (ratio < 1) {
            // Landscape: a full-height square offset right by half the excess width.
            thumbnailBitmap = Bitmap.createBitmap(originalBitmap, (width - height) / 2, 0, height, height, matrix, false);
        } else {
            // Square images are only scaled.
            thumbnailBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, false);
        }
        photoView = (GPUImageView) view.findViewById(R.id.gpu_image_view);
        int backgroundColor = activity.getResources().getColor(R.color.preview_background);
        // Color channels are 0 to 255 ints turned into 0 to 1 floats, so a red of 51 becomes 0.2.
        photoView.setBackgroundColor(
                Color.red(backgroundColor) / 255.0F,
                Color.green(backgroundColor) / 255.0F,
                Color.blue(backgroundColor) / 255.0F
        );
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.filter_list);
        int spacing = activity.getResources().getDimensionPixelSize(R.dimen.filter_item_spacing);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        List<GpuFilter> filters = FilterListFactory.createFilterList(activity, photoView.getFilter());
        selectedPosition = 0;
        // The preview starts on entry 0, matching selectedPosition.
        originalFilter = filters.get(selectedPosition);
        photoView.setImage(originalBitmap);
        // The adapter is created after thumbnailBitmap is set because every holder's renderer is
        // seeded with it.
        recyclerView.setAdapter(filterAdapter = new FilterAdapter(filters));
        view.findViewById(R.id.filter_compare).setOnTouchListener(this);
        // The preview itself also acts as a compare button.
        photoView.setOnTouchListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs when the view goes away, after holders have registered themselves with the download
        // manager in bind and onClick.
        DownloadManager2.clearCallback();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.filter_compare || v.getId() == R.id.gpu_image_view) {
            // With no filter chosen there is nothing to compare, so the touch is not consumed.
            if (selectedPosition == 0) {
                return false;
            }
            // show the first (unfiltered) entry while pressed
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // requestRender follows each swap so the preview redraws at once.
                    photoView.setFilter(filterAdapter.filters.get(0));
                    photoView.requestRender();
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    photoView.setFilter(originalFilter);
                    photoView.requestRender();
                    v.setPressed(false);
                    break;
            }
            return true;
        }
        // Other views, such as the root layout, also consume their touches.
        return true;
    }

    /**
     * List row that shows a filter's name and thumbnail, tracks its download, and selects it on
     * tap. Holders are recycled, so downloadKey records which download this row currently cares
     * about.
     */
    private class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadCallback {
        private TextView nameText;
        private DownloadProgressView progressView;
        private ImageView thumbView;
        /**
         * Off-screen renderer owned by this holder, seeded with the shared thumbnail and reused
         * for every filter the holder binds.
         */
        private FilterRenderer filterItem;
        private String downloadKey;

        FilterViewHolder(View itemView) {
            super(itemView);
            this.thumbView = (ImageView) itemView.findViewById(R.id.filter_thumb);
            this.nameText = (TextView) itemView.findViewById(R.id.filter_name);
            this.progressView = (DownloadProgressView) itemView.findViewById(R.id.download_progress);
            itemView.setOnClickListener(this);
            this.filterItem = new FilterRenderer(activity);
            this.filterItem.setImage(thumbnailBitmap);
        }

        /**
         * Draws the lit frame as the row's foreground only at the selected position; payload
         * updates call this alone.
         */
        private void updateSelection(int position) {
            if (selectedPosition == position) {
                ((FrameLayout) this.itemView).setForeground(filterAdapter.selectedBackground);
            } else {
                ((FrameLayout) this.itemView).setForeground(null);
            }
        }

        @Override
        public void onDownloadStart(String key) {
            // Callbacks for a key this row no longer shows are ignored, which matters once the
            // holder has been rebound.
            if (this.downloadKey != null && this.downloadKey.equals(key)) {
                progressView.setState(2);
                progressView.setProgress(0.0F);
            }
        }

        @Override
        public void onDownloadFinished(String key, boolean success) {
            if (this.downloadKey != null && this.downloadKey.equals(key)) {
                if (success) {
                    // Success marks the filter available; failure returns it to not downloaded so
                    // it can be tapped again.
                    progressView.setState(3);
                } else {
                    progressView.setState(0);
                }
            }
        }

        @Override
        public void onDownloadProgress(String key, long downloaded, long total) {
            if (this.downloadKey != null && this.downloadKey.equals(key)) {
                progressView.setState(2);
                // Float fraction of bytes received; for example, 512 of 2048 gives 0.25.
                progressView.setProgress((float) downloaded / total);
            }
        }

        public void bind(int index) {
            updateSelection(index);
            final GpuFilter filter = filterAdapter.filters.get(index);
            // The tag marks which filter this row shows, so a late thumbnail from an earlier
            // binding can be discarded.
            thumbView.setTag(filter);
            int state;
            // Entry 0 needs no download or render, because its thumbnail is the plain crop.
            if (index == 0) {
                progressView.setState(3);
                downloadKey = null;
                thumbView.setImageBitmap(thumbnailBitmap);
            } else {
                if (filter instanceof DownloadFilter) {
                    downloadKey = ((DownloadFilter) filter).getDownloadKey();
                    state = DownloadManager2.getState(downloadKey);
                    if (downloadKey != null) {
                        // Listens for this key's events; callbacks for other keys are filtered out
                        // by downloadKey.
                        DownloadManager2.addListener(downloadKey, this);
                    }
                } else {
                    // Filters that need no download count as available.
                    state = 3;
                    downloadKey = null;
                }
                progressView.setState(state);
                // state 3: the filter is available, so render its thumbnail
                if (state == 3) {
                    // The thumbnail is rendered on a CPU thread with this holder's renderer.
                    ExecutorProvider.getCpuExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap thumb;
                            // Locked because a rebound holder can queue a second render before the
                            // first finishes; setting the filter and reading the bitmap must not
                            // interleave.
                            synchronized (filterItem) {
                                filterItem.setFilter(filter);
                                thumb = filterItem.getBitmapWithFilterApplied();
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the result if the row has since been bound to another
                                    // filter.
                                    if (thumbView.getTag() == filter) {
                                        thumbView.setImageBitmap(thumb);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Until the filter is downloaded, the row shows the plain crop under the
                    // progress view.
                    thumbView.setImageBitmap(thumbnailBitmap);
                }
            }
            int nameResId = filter.getNameRes();
            // A name resource of -1 stands for the default name.
            if (nameResId == -1) {
                nameText.setText(R.string.filter_default_name);
            } else {
                nameText.setText(nameResId);
            }
        }

        @Override
        public void onClick(View v) {
            // A tap on the selected row does nothing.
            if (selectedPosition == getAdapterPosition()) {
                return;
            }
            GpuFilter filter = filterAdapter.filters.get(getAdapterPosition());
            if (filter instanceof DownloadFilter) {
                DownloadFilter downloadFilter = (DownloadFilter) filter;
                int state = DownloadManager2.getState(downloadFilter.getDownloadKey());
                // 1 and 2: a download is already queued or running; 0: not downloaded yet
                if (state == 1 || state == 2) {
                    return;
                } else if (state == 0) {
                    // No download is started offline; a short toast is shown instead.
                    if (!NetworkUtil.isConnected(activity)) {
                        ToastUtil.show(activity, R.string.network_error, 500);
                        return;
                    }
                    // State 1 is shown right away so the row looks queued before the manager's
                    // first callback. The filter is not selected here; a later tap, once its state
                    // is no longer 0, 1 or 2, applies it.
                    progressView.setState(1);
                    DownloadManager2.startDownload(downloadFilter.getDownloadKey(), this);
                    return;
                }
            }
            // Reached for filters without downloads and for downloads in any other state, such as
            // 3.
            originalFilter = filter;
            photoView.setFilter(originalFilter);
            photoView.requestRender();
            // Payload 1 makes the adapter restyle only the frames of the old and new rows instead
            // of rebinding and re-rendering their thumbnails. The old position is notified before
            // selectedPosition moves.
            filterAdapter.notifyItemChanged(selectedPosition, 1);
            selectedPosition = getAdapterPosition();
            filterAdapter.notifyItemChanged(selectedPosition, 1);
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        private final List<GpuFilter> filters;
        /**
         * One drawable shared as the foreground of whichever row is selected.
         */
        private final Drawable selectedBackground;

        FilterAdapter(List<GpuFilter> list) {
            this.filters = list;
            this.selectedBackground = ContextCompat.getDrawable(activity, R.drawable.filter_selected_frame);
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position, List<Object> payloads) {
            // No payload means a full bind through the two-argument overload; any payload only
            // refreshes the selection frame.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_filter, parent, false));
        }
    }
}
