/*
 * Lists albums in an AdapterView, showing each album's cover, name and item count in brackets. The
 * album whose bucket id equals selectedId is drawn at 30% opacity. Rows are recycled through a
 * MoveItemHolder stored in each view's tag.
 */
package app.gallery.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.view.GlideLoader;

public class MoveAlbumAdapter extends BaseAdapter {
    private Activity activity;
    private List<GroupEntity> albums;
    private LayoutInflater inflater;
    /**
     * A value of 0 means no selection; the dimming check skips 0, so an album with bucket id 0 is
     * never dimmed.
     */
    private int selectedId = 0;

    public MoveAlbumAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Unlike getCount, this does not check for null, so it needs setAlbums to have been called
     * first.
     */
    @Override
    public GroupEntity getItem(int position) {
        return this.albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setAlbums(List<GroupEntity> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter; the new id takes effect on the next getView, for example after
     * setAlbums.
     */
    public void setSelectedId(int id) {
        this.selectedId = id;
    }

    @Override
    public int getCount() {
        List<GroupEntity> list = this.albums;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoveItemHolder holder;
        // New rows inflate the layout and cache their views in the tag; recycled rows read them
        // back.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.activity_move_item, (ViewGroup) null);
            holder = new MoveItemHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.move_item_image);
            ImageView mark = (ImageView) convertView.findViewById(R.id.move_item_mark);
            holder.name = (TextView) convertView.findViewById(R.id.move_item_name);
            holder.size = (TextView) convertView.findViewById(R.id.move_item_size);
            convertView.setTag(holder);
        } else {
            holder = (MoveItemHolder) convertView.getTag();
        }
        GroupEntity group = this.albums.get(position);
        // The album currently selected is dimmed.
        if (this.selectedId != 0 && this.selectedId == group.getBucketId()) {
            // Opacity is reset in the else branch because a recycled row may have been dimmed for
            // another album.
            convertView.setAlpha(0.3f);
        } else {
            convertView.setAlpha(1.0f);
        }
        holder.name.setText(group.getBucketName());
        GlideLoader.loadAlbumCover(this.activity, group, holder.image);
        // The item count is formatted through the brackets string resource.
        holder.size.setText(this.activity.getString(R.string.brackets, new Object[]{Integer.valueOf(group.getCount())}));
        return convertView;
    }

    static class MoveItemHolder {
        public ImageView image;
        public TextView name;
        public TextView size;

        MoveItemHolder() {
        }
    }
}
