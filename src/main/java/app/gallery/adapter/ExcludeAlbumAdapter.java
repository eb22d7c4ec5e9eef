/*
 * Shows albums in a RecyclerView, each with a cover, a title, a photo and video count line, and a
 * toggle. Tapping the toggle flips its selected state on the UI thread at once. Then, on the IO
 * executor, it updates the album's checked flag and selects or deselects the album in AlbumStore.
 * updateState hides the toggle and dims the text for albums that MediaSetManager.isValidGroupType
 * accepts. setAlbums swaps the list and redraws every row.
 */
package app.gallery.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import d.b.a.a.b.concurrent.ExecutorProvider;
import app.media.loader.AlbumStore;
import app.gallery.media.MediaSetManager;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.view.GlideLoader;

public class ExcludeAlbumAdapter extends RecyclerView.Adapter<ExcludeAlbumAdapter.AlbumHolder> {
    /**
     * getItemCount calls size() without a null check, so the list given to the constructor or
     * setAlbums must be non-null whenever the RecyclerView counts rows.
     */
    private List<GroupEntity> albums = new ArrayList<>();
    private Activity activity;

    public ExcludeAlbumAdapter(Activity activity, List<GroupEntity> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    public void setAlbums(List<GroupEntity> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.albums.size();
    }

    @Override
    public void onBindViewHolder(final AlbumHolder holder, int position) {
        if (this.albums == null) {
            return;
        }
        final GroupEntity entity = this.albums.get(position);
        GlideLoader.loadAlbumCover(this.activity, entity, holder.image);
        // The photo count is read from getMediaType() and the video count from getWidth(); both
        // are used only as counts below.
        int imageCount = entity.getMediaType();
        int videoCount = entity.getWidth();
        StringBuilder extra = new StringBuilder();
        String result = "";
        // Counts above 1 use the plural format, exactly 1 uses the singular, and 0 or negative
        // adds nothing. For example, 3 photos and 1 video give the photos text, ", ", then the
        // video text, while 0 photos and 2 videos give only the videos text.
        if (imageCount > 1) {
            result = this.activity.getString(R.string.photos_format, new Object[]{Integer.valueOf(imageCount)});
        } else if (imageCount == 1) {
            result = this.activity.getString(R.string.photo_format, new Object[]{Integer.valueOf(imageCount)});
        }
        if (!TextUtils.isEmpty(result)) {
            extra.append(result);
        }
        String videoResult = "";
        if (videoCount > 1) {
            videoResult = this.activity.getString(R.string.videos_format, new Object[]{Integer.valueOf(videoCount)});
        } else if (videoCount == 1) {
            videoResult = this.activity.getString(R.string.video_format, new Object[]{Integer.valueOf(videoCount)});
        }
        if (!TextUtils.isEmpty(videoResult)) {
            // The separator is added only when photo text is already present, so the line never
            // starts with a comma.
            if (extra.length() > 0) {
                extra.append(", ");
                extra.append(videoResult);
            } else {
                extra.append(videoResult);
            }
        }
        holder.extraText.setText(extra.toString());
        holder.title.setText(entity.getBucketName());
        // The album must be stored before updateState, which reads it.
        holder.album = entity;
        holder.updateState();
        // A fresh listener is set on every bind, replacing the one for the row's previous album,
        // so a recycled row always acts on the entity it now shows.
        holder.excludeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is the inverse of the view's current selection and is shown at
                // once; the store update runs off the main thread.
                final boolean selected = !view.isSelected();
                holder.excludeSwitch.setSelected(selected);
                ExecutorProvider.getIoExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The branch follows the entity's flag before the change, not the new
                        // selection: a checked album is deselected from the store and an unchecked
                        // one is selected, with the flag written first in both cases.
                        if (entity.isChecked()) {
                            entity.setChecked(selected);
                            AlbumStore.getInstance().deselectAlbum(entity);
                            return;
                        }
                        entity.setChecked(selected);
                        AlbumStore.getInstance().selectAlbum(entity);
                    }
                });
            }
        });
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_exclude_album_layout, (ViewGroup) null));
    }

    public class AlbumHolder extends RecyclerView.ViewHolder {
        GroupEntity album;
        ImageView excludeSwitch;
        ImageView image;
        TextView extraText;
        TextView title;

        public AlbumHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.album_item_image);
            this.title = (TextView) itemView.findViewById(R.id.album_item_title);
            this.extraText = (TextView) itemView.findViewById(R.id.album_item_extra);
            this.excludeSwitch = (ImageView) itemView.findViewById(R.id.exclude_switch);
        }

        /**
         * A recycled holder may carry the state of another album, so both branches set visibility
         * and alpha explicitly. Albums accepted by isValidGroupType get no toggle and 20% text
         * opacity.
         */
        void updateState() {
            this.excludeSwitch.setSelected(this.album.isChecked());
            boolean isSystemAlbum = MediaSetManager.isValidGroupType(this.album);
            if (isSystemAlbum) {
                this.excludeSwitch.setVisibility(View.GONE);
                this.title.setAlpha(0.2f);
                this.extraText.setAlpha(0.2f);
                return;
            }
            this.excludeSwitch.setVisibility(View.VISIBLE);
            this.title.setAlpha(1.0f);
            this.extraText.setAlpha(1.0f);
        }
    }
}
