/*
 * Lists album groups as either list rows or grid tiles, choosing the layout once from AppSettings
 * when the adapter is built. Each row shows the bucket name, a cover taken from the group's first
 * media item, and a count whose source depends on the mode. setAlbums swaps the list, refreshes
 * the image list that getSelectedEntities returns, and rebinds everything. A click hands the
 * tapped group to the hosting SelectActivity.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.media.MediaSetLoader;

import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.SelectActivity;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.AppSettings;
import photo.view.hd.gallery.view.ImageLoaders;

public class AlbumListAdapter extends HeaderAdapter {

    private BaseActivity activity;

    private LayoutInflater inflater;

    private List<GroupEntity> albums;


    private boolean listMode;


    private List<MediaItem> entities;

    public AlbumListAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        // Read only here, so changing the view-as-list setting later has no effect until a new
        // adapter is built.
        this.listMode = AppSettings.getInstance().isViewAsList();
    }

    @Override
    public int getContentCount() {
        return albums != null ? albums.size() : 0;
    }

    @Override
    public void bindContent(HeaderHolder holder1, int position, List<Object> payloads) {
        int type = holder1.getItemViewType();

        // Holders of view type 0 are left as they are; only other types are cast to
        // AlbumItemViewHolder.
        if (type == 0)
            return;

        AlbumItemViewHolder holder = (AlbumItemViewHolder) holder1;

        if (payloads == null || payloads.isEmpty()) {
            holder.bind(albums.get(position));
        }

    }

    @Override
    public HeaderHolder createContentHolder(ViewGroup parent, int type) {
        View itemView;
        if (listMode) {
            itemView = inflater.inflate(R.layout.layout_album_list_item, null);
        } else {
            itemView = inflater.inflate(R.layout.layout_album_grid_item, null);
        }
        return new AlbumItemViewHolder(itemView);
    }


    private class AlbumItemViewHolder extends HeaderHolder implements View.OnClickListener {

        ImageView cover;
        ImageView checkView;

        TextView titleView;
        TextView extraView;

        AlbumItemViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.album_item_image);
            checkView = itemView.findViewById(R.id.album_item_checked);
            // The check mark stays hidden in this adapter; nothing here shows it again.
            checkView.setVisibility(View.GONE);
            titleView = itemView.findViewById(R.id.album_item_title);
            extraView = itemView.findViewById(R.id.album_item_extra);
            itemView.setOnClickListener(this);
        }

        public void bind(GroupEntity entity) {


            // The group must hold at least one media item, since the first one is taken as the
            // cover without a size check.
            MediaItem representative = entity.getMediaItems().get(0);

            ImageLoaders.loadAlbumCover(activity, representative, cover);


            // List rows show getCount() as a bare number, while grid tiles format the media list
            // size through the brackets string.
            if (listMode) {
                extraView.setText(String.valueOf(entity.getCount()));
            } else {

                extraView.setText(activity.getString(R.string.brackets, entity.getMediaItems().size()));
            }

            titleView.setText(entity.getBucketName());

        }


        /**
         * The tapped group is looked up by adapter position, and the cast requires the hosting
         * activity to be a SelectActivity.
         */
        @Override
        public void onClick(View v) {
            ((SelectActivity) activity).openGroup(albums.get(getAdapterPosition()));
        }
    }

    public List<MediaItem> getSelectedEntities() {
        // Null until setAlbums has run at least once.
        return entities;
    }

    public void setAlbums(List<GroupEntity> albums) {
        this.albums = albums;
        entities = MediaSetLoader.getInstance().collectImages();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
