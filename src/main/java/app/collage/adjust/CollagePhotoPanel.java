/*
 * Panel listing GPU filters as a horizontal strip of thumbnails of the collage's first photo, each
 * drawn with its filter, and applying the tapped filter to the layout. attachView shows the base
 * panel, adds or raises its view, then loadPhotos decodes the first image path on the IO executor
 * and hands the filter list to the adapter on the UI thread, so the strip stays empty until the
 * bitmap is ready. Filters that need a download show their state in a progress view, and a tap on
 * one not yet downloaded starts the download instead of applying it. selectedIndex is shared by
 * adapter and holders, and selection moves are redrawn through a payload-only partial bind.
 */
package app.collage.adjust;

import app.R;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import photoeditor.collage.anim.AnimatedPanel;
import app.preview.decor.SpacingItemDecoration;
import app.photo.editor.edit.filter.FilterRenderer;
import app.photo.editor.edit.filter.list.FilterListFactory;
import app.photo.editor.edit.filter.gpu.DownloadFilter;
import app.photo.editor.edit.filter.gpu.GpuFilter;
import app.photoeditor.util.ImageLoader;
import app.photoeditor.util.transform.FilterTransformation;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.model.download.DownloadCallback;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.lb.library.NetworkUtil;
import com.lb.library.ToastUtil;
import d.b.a.a.b.concurrent.ExecutorProvider;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Photo filter panel
 */
public class CollagePhotoPanel extends AnimatedPanel implements View.OnClickListener {
    private View panelView;
    /**
     * Built once in the constructor but given to the adapter only after the preview bitmap exists,
     * so no row binds without it.
     */
    private ArrayList<GpuFilter> photos;
    private PhotoAdapter adapter;
    /**
     * Adapter position of the applied filter; it starts at 0, whose row always shows the plain
     * preview bitmap.
     */
    private int selectedIndex;
    /**
     * Decoded on the IO thread in loadPhotos and read on the UI thread by bind; it is the source
     * for every thumbnail.
     */
    private Bitmap previewBitmap;
    private JigsawModelLayout layout;

    public CollagePhotoPanel(GridCollageActivity activity, JigsawModelLayout layout) {
        super(activity);
        this.layout = layout;
        panelView = this.activity.getLayoutInflater().inflate(R.layout.collage_photo_panel, null);
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The close button only routes to the activity's back handling.
        panelView.findViewById(R.id.CLOSE_BUTTON).setOnClickListener(this);
        RecyclerView photoList = (RecyclerView) panelView.findViewById(R.id.PHOTO_LIST);
        photoList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        int space = this.activity.getResources().getDimensionPixelSize(R.dimen.PHOTO_SPACING);
        photoList.addItemDecoration(new SpacingItemDecoration(space, true, false));
        adapter = new PhotoAdapter();
        photoList.setAdapter(adapter);

        photos = (ArrayList) FilterListFactory.createFilterList(this.activity, new GpuFilter());
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadCallback {
        private ImageView imageView;
        private TextView titleText;
        private DownloadProgressView progressView;
        /**
         * Download key of the filter this holder currently shows, or null when none is needed; the
         * callbacks compare against it so events for a key the recycled holder no longer shows are
         * ignored.
         */
        private String boundPath;
        /**
         * One renderer per holder, reloaded with the preview bitmap and the current filter on each
         * bind and passed to the Glide transformation.
         */
        private FilterRenderer downloadListener;

        PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.PHOTO_IMAGE);
            titleText = (TextView) itemView.findViewById(R.id.PHOTO_TITLE);
            progressView = (DownloadProgressView) itemView.findViewById(R.id.PHOTO_PROGRESS);
            itemView.setOnClickListener(this);
            downloadListener = new FilterRenderer(activity);
        }

        @Override
        public void onDownloadStart(String path) {
            if (boundPath != null && boundPath.equals(path)) {
                // State 2 means running, so a start resets the bar to zero progress.
                progressView.setState(2);
                progressView.setProgress(0.0F);
            }
        }

        @Override
        public void onDownloadFinished(String path, boolean success) {
            if (boundPath != null && boundPath.equals(path)) {
                if (success) {
                    // Success marks the row ready (3); failure returns it to not downloaded (0) so
                    // another tap can retry.
                    progressView.setState(3);
                } else {
                    progressView.setState(0);
                }
            }
        }

        @Override
        public void onDownloadProgress(String path, long current, long total) {
            if (boundPath != null && boundPath.equals(path)) {
                progressView.setState(2);
                // Progress is the fraction current / total, e.g. 300 of 1200 bytes gives 0.25.
                progressView.setProgress((float) current / total);
            }
        }

        public void bind(int index) {
            updateSelection(index);
            GpuFilter filter = adapter.photos.get(index);
            int state;
            // Row 0 clears any Glide request still attached to this recycled ImageView, otherwise
            // a late async load could replace the plain bitmap.
            if (index == 0) {
                progressView.setState(3);
                boundPath = null;
                Glide.with(activity).clear(imageView);
                imageView.setImageBitmap(previewBitmap);
            } else {
                if (filter instanceof DownloadFilter) {
                    boundPath = ((DownloadFilter) filter).getDownloadKey();
                    state = DownloadManager2.getState(boundPath);
                    if (boundPath != null) {
                        DownloadManager2.addListener(boundPath, this);
                    }
                } else {
                    boundPath = null;
                    state = 3;
                }

                progressView.setState(state);

                // Only ready filters are rendered; both Glide caches are off, so each bind runs
                // the filter again instead of reusing a stored result.
                if (state == 3) {
                    downloadListener.setImage(previewBitmap);
                    downloadListener.setFilter(filter);
                    Glide.with(activity).load(previewBitmap)
                            .transform(new FilterTransformation(downloadListener))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(imageView);
                } else {
                    // A filter that is not ready shows the unfiltered preview, again after
                    // clearing any pending Glide load.
                    Glide.with(activity).clear(imageView);
                    imageView.setImageBitmap(previewBitmap);
                }
            }
            int nameRes = filter.getNameRes();
            // A name resource of -1 means the filter has no name, so a generic label is shown.
            if (nameRes == -1) {
                titleText.setText(R.string.NO_LABEL);
            } else {
                titleText.setText(nameRes);
            }

        }

        /**
         * Used by both the full bind and the payload bind, so moving the selection only swaps the
         * frame drawable.
         */
        public void updateSelection(int index) {
            if (selectedIndex == index) {
                ((FrameLayout) itemView).setForeground(adapter.selectionOverlay);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }

        }

        @Override
        public void onClick(View v) {
            // Tapping the row already applied does nothing.
            if (selectedIndex == getAdapterPosition()) {
                return;
            }
            GpuFilter filter = adapter.photos.get(getAdapterPosition());
            if (filter instanceof DownloadFilter) {
                DownloadFilter downloadFilter = (DownloadFilter) filter;
                // 0: not downloaded, 1 and 2: download pending or running, 3: ready
                int downloadState = DownloadManager2.getState(downloadFilter.getDownloadKey());
                // Example: a tap on a filter in state 0 with a network connection sets the row to
                // 1, starts the download and returns without applying; once the state reaches 3, a
                // later tap falls through and applies it.
                if (downloadState == 2 || downloadState == 1) {
                    return;
                } else if (downloadState == 0) {
                    if (!NetworkUtil.isConnected(activity)) {
                        ToastUtil.show(activity, R.string.NETWORK_ERROR, 500);
                        return;
                    }
                    progressView.setState(1);
                    DownloadManager2.startDownload(downloadFilter.getDownloadKey(), this);
                    return;
                }
            }
            // Both rows are notified with a payload, so onBindViewHolder only updates their frame
            // and does not reload thumbnails.
            layout.applyFilter(filter, true);
            int oldSelectedIndex = selectedIndex;
            adapter.notifyItemChanged(oldSelectedIndex, 0);
            selectedIndex = getAdapterPosition();
            adapter.notifyItemChanged(selectedIndex, 0);
        }
    }


    private class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
        private final Drawable selectionOverlay;
        /**
         * Null until setPhotos runs, so getItemCount reports 0 and nothing binds before the
         * preview bitmap is loaded.
         */
        private ArrayList<GpuFilter> photos;
        private final LayoutInflater inflater;

        PhotoAdapter() {
            selectionOverlay = ContextCompat.getDrawable(activity, R.drawable.SELECTED_FRAME);
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getItemCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position, List<Object> payloads) {
            // Without payloads the base class forwards to the two-argument onBindViewHolder for a
            // full bind; any payload means only the selection changed.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoViewHolder(inflater.inflate(R.layout.item_collage_photo_filter, parent, false));
        }

        /**
         * Replaces the whole list and redraws every row, so it is run on the UI thread.
         */
        public void setPhotos(ArrayList<GpuFilter> photos) {
            this.photos = photos;
            notifyDataSetChanged();
        }
    }

    public void loadPhotos() {
        // At least one image path is required: with an empty list, get(0) throws on the IO thread
        // and the strip stays empty.
        List<CollagePhoto> paths = layout.getImagePaths();
        ExecutorProvider.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The decode runs off the UI thread; the list is published through runOnUiThread
                // only after previewBitmap is assigned.
                previewBitmap = ImageLoader.loadBitmapSync(activity, paths.get(0).getPath());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setPhotos(photos);
                    }
                });

            }
        });
    }

    /**
     * first must be true only on the first showing so the view is added once; later showings raise
     * it instead. Each showing reloads the preview bitmap and resets the list.
     */
    public void attachView(boolean first) {
        super.show();
        if (first) {
            panel.addView(panelView);
        } else {
            panel.bringChildToFront(panelView);
        }
        loadPhotos();
    }
}
