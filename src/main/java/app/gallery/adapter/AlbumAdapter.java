/*
 * Shows album groups as fixed-width cards, each titled with its bucket name and given a cover
 * loaded through ImageLoaders. The card width is set from the screen width on every bind.
 * setAlbums stores the list and triggers a full rebind, and getContentCount and bindContent both
 * read that same list. Tapping a card opens AlbumImageActivity for the group the holder last
 * bound.
 */
package app.gallery.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lb.library.ScreenUtil;

import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.AlbumImageActivity;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.view.ImageLoaders;

public class AlbumAdapter extends HeaderAdapter {
    private BaseActivity activity;

    private LayoutInflater inflater;

    private List<GroupEntity> albums;

    public AlbumAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }


    @Override
    public int getContentCount() {
        return albums != null ? albums.size() : 0;
    }

    @Override
    public void bindContent(HeaderHolder holder1, int position, List<Object> payloads) {

        AlbumViewHolder holder = (AlbumViewHolder) holder1;

        // Card width is the screen width divided by 3.5 on phones and by 5.5 on tablets, cut to an
        // int: a 1080 px wide phone gives 1080 / 3.5 = 308.57, so 308 px.
        boolean tablet = ScreenUtil.isTablet(activity);

        int w = ScreenUtil.getScreenWidth(activity);
        int width = (int) (w / (tablet ? 5.5 : 3.5));

        // The cast throws unless the root view's layout params are LinearLayout params; the width
        // is written into that object on every bind, payload or not.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.root.getLayoutParams();
        layoutParams.width = width;

        // With a payload only the width step above runs; album data is rebound only on full binds.
        if (payloads == null || payloads.isEmpty())
            holder.bind(albums.get(position));

    }

    @Override
    public HeaderHolder createContentHolder(ViewGroup parent, int type) {
        View itemView = inflater.inflate(R.layout.item_search_default, null);
        return new AlbumViewHolder(itemView);
    }


    private class AlbumViewHolder extends HeaderHolder implements View.OnClickListener {
        GroupEntity groupEntity;

        ImageView cover;
        TextView titleView;

        ConstraintLayout root;

        AlbumViewHolder(View itemView) {
            super(itemView);

            root = (ConstraintLayout) itemView.findViewById(R.id.root_view);
            cover = itemView.findViewById(R.id.album_item_image);
            titleView = itemView.findViewById(R.id.album_item_title);
            itemView.setOnClickListener(this);
        }

        public void bind(GroupEntity groupEntity) {
            ImageLoaders.loadGroupCover(activity, groupEntity, cover);
            titleView.setText(groupEntity.getBucketName());
            // Stored so a click opens the album this row shows now, not one it showed before being
            // recycled.
            this.groupEntity = groupEntity;
        }


        @Override
        public void onClick(View v) {
            //跳到相册
            Log.d("ssaasasaa", "groupEntity===" + groupEntity.toString());
            AlbumImageActivity.start(activity, groupEntity);
        }

    }

    public void setAlbums(List<GroupEntity> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position itself, so it names a slot rather than an album.
        return position;
    }
}
