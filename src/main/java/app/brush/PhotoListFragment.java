/*
 * Shows every photo on the device in a grid and forwards taps to the hosting picker activity.
 * onCreateView sets up the grid with a resource-defined column count and 2 dp spacing, then
 * queries all photos on a worker thread and hands the list to the adapter on the UI thread. A tap
 * on a cell's preview button opens the whole list at that position; a tap elsewhere on the cell
 * adds that photo.
 */
package app.brush;

import app.R;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.entity.Photo;
import com.lb.library.DensityUtil;
import d.b.a.a.b.concurrent.ExecutorProvider;

import app.preview.decor.SpacingItemDecoration;
import app.photoeditor.util.ImageLoader;
import app.photoeditor.util.MediaStoreHelper;

import java.io.File;
import java.util.ArrayList;

public class PhotoListFragment extends Fragment {
    private PictureSelectActivity activity;
    private PhotoListFragment.PhotoGridAdapter adapter;

    /**
     * Valid only after onCreateView has created the adapter; before that the adapter field is
     * null.
     */
    public void setPhotos(ArrayList<Photo> photoArrayList) {
        adapter.setPhotos(photoArrayList);
    }

    public void onAttach(Context on) {
        super.onAttach(on);
        // The hosting activity must be a PictureSelectActivity, or this cast throws.
        this.activity = (PictureSelectActivity) on;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        RecyclerView recyclerView = (RecyclerView) layoutInflater.inflate(R.layout.recycler_view, (ViewGroup) null);
        int spanCount = this.activity.getResources().getInteger(R.integer.span_count);
        recyclerView.setLayoutManager(new GridLayoutManager(this.activity, spanCount, RecyclerView.VERTICAL, false));
        // Converts 2 dp to pixels for the current density, e.g. 6 px at density 3.
        int spacing = DensityUtil.dp2px(this.activity, 2.0f);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, true, true));
        adapter = new PhotoGridAdapter();
        recyclerView.setAdapter(adapter);
        // Queries the media store off the UI thread, then posts the result back because the
        // adapter must be updated on the UI thread.
        ExecutorProvider.getCpuExecutor().execute(new Runnable() {
            public void run() {
                final ArrayList<Photo> photos = MediaStoreHelper.queryAllPhotos(activity.getContentResolver());
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        adapter.setPhotos(photos);

                    }
                });
            }
        });
        return recyclerView;
    }

    private class PhotoGridAdapter extends RecyclerView.Adapter<PhotoListFragment.PhotoItemHolder> {

        private ArrayList<Photo> photos;

        public int getItemCount() {
            // Zero rows until the first list arrives.
            return this.photos == null ? 0 : this.photos.size();
        }

        public void onBindViewHolder(PhotoListFragment.PhotoItemHolder photoItemHolder, int i) {
            photoItemHolder.bind(this.photos.get(i));
        }

        public PhotoListFragment.PhotoItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return PhotoListFragment.this.new PhotoItemHolder(LayoutInflater.from(activity).inflate(R.layout.photo_item, viewGroup, false));
        }

        /**
         * Replaces the backing list and redraws every cell.
         */
        public void setPhotos(ArrayList<Photo> arrayList) {
            this.photos = arrayList;
            Log.e("Alex", "MyAdapter setData:" + arrayList.size());
            notifyDataSetChanged();
        }
    }

    private class PhotoItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView thumbnail;

        public PhotoItemHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.photo_image);
            // The preview button and the rest of the cell share one handler, which tells them
            // apart by view id.
            view.findViewById(R.id.preview_button).setOnClickListener(this);
            view.setOnClickListener(this);
        }

        public void bind(Photo photo) {
            File file = new File(photo.path);
            // Passes the file's modification time along with the file, so a changed file gets a
            // fresh thumbnail.
            ImageLoader.loadFileThumbnail(activity, file, thumbnail, file.lastModified());
        }

        public void onClick(View view) {
            // Skips clicks on cells that no longer map to an adapter position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (view.getId() == R.id.preview_button) {
                // Hands over the full list and the tapped index, so the activity can page through
                // every photo from that one.
                activity.setOriginalPhotos(adapter.photos, getAdapterPosition());
            } else {
                activity.addPhoto(adapter.photos.get(getAdapterPosition()).path);
            }

        }
    }

}
