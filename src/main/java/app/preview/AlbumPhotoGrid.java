/*
 * Shows the photos of one album in a vertical grid and reports taps back to PictureSelectActivity.
 * setAlbum stores the album and starts loadPhotos, which queries the media store by album name on
 * the IO executor and then, on the UI thread, hands the list to the adapter, makes the grid
 * visible and scrolls to the top. A tap on an item's preview control passes the whole list and the
 * tapped position to the activity; a tap anywhere else on the item adds that photo's path.
 */
package app.preview;

import app.photo.editor.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.preview.decor.SpacingItemDecoration;
import app.photoeditor.util.ImageLoader;
import app.photoeditor.util.MediaStoreHelper;

import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.lb.library.DensityUtil;
import d.b.a.a.b.concurrent.ExecutorProvider;

import java.io.File;
import java.util.ArrayList;

public class AlbumPhotoGrid {

    private PictureSelectActivity activity;

    private RecyclerView recyclerView;

    private PhotoAdapter adapter;

    private Album album;

    public AlbumPhotoGrid(PictureSelectActivity activity) {
        this.activity = activity;
        this.recyclerView = (RecyclerView) activity.findViewById(R.id.photo_grid);
        int spanCount = activity.getResources().getInteger(R.integer.photo_grid_span_count);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount, RecyclerView.VERTICAL, false));
        // 2 dp gaps between grid cells, converted to pixels for this device.
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtil.dp2px(activity, 2.0f), true, true));
        adapter = new PhotoAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Needs setAlbum to have run first; album is null until then.
     */
    public String getAlbumName() {
        return album.getName();
    }

    public void hide() {
        recyclerView.setVisibility(View.GONE);
    }

    public boolean isShown() {
        return recyclerView.isShown();
    }

    /**
     * Reruns the query for the current album, so setAlbum must have been called before.
     */
    public void refresh() {
        loadPhotos();
    }

    public void setAlbum(Album album) {
        this.album = album;
        loadPhotos();
    }

    private void loadPhotos() {
        ExecutorProvider.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; album is read when the task runs, not when loadPhotos
                // is called.
                final ArrayList<Photo> photos = MediaStoreHelper.queryBucketPhotos(activity.getContentResolver(), album.getName());
                // Adapter and view changes go back to the UI thread, since RecyclerView must only
                // be touched there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setPhotos(photos);
                        if (recyclerView.getVisibility() != View.VISIBLE) {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        recyclerView.scrollToPosition(0);
                    }
                });
            }
        });
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.photo_image);
            // The preview control and the whole item share this handler; onClick tells them apart
            // by view id.
            itemView.findViewById(R.id.photo_preview).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(String path) {
            File file = new File(path);
            // The file's modification time goes to the loader as well; File.lastModified returns 0
            // when the file doesn't exist.
            ImageLoader.loadFileThumbnail(activity, file, imageView, file.lastModified());
        }

        @Override
        public void onClick(View v) {
            int position = this.getAdapterPosition();
            // Ignores taps while the item has no adapter position, as happens after
            // notifyDataSetChanged until the next layout pass.
            if (position == RecyclerView.NO_POSITION)
                return;
            if (v.getId() == R.id.photo_preview)
                activity.setOriginalPhotos(adapter.photos, position);
            else
                activity.addPhoto(adapter.photos.get(position).path);
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        private LayoutInflater inflater;

        private ArrayList<Photo> photos;

        public PhotoAdapter() {
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getItemCount() {
            // photos stays null until the first query finishes, and the grid counts as empty until
            // then.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            holder.bind(photos.get(position).path);
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoViewHolder(inflater.inflate(R.layout.item_photo_grid, parent, false));
        }

        public void setPhotos(ArrayList<Photo> photos) {
            // Replaces the list reference and redraws every item.
            this.photos = photos;
            notifyDataSetChanged();
        }

    }

}
