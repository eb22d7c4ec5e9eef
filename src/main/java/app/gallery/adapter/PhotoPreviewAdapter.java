/*
 * Pages full-screen previews of a MediaItem list on top of ItemPagerAdapter. Each PreviewHolder
 * loads its item into a ScaleImageView, shows a play icon for items that are not images, and
 * allows zoom only for images. isItemStale compares each live page's item with the list entry at
 * its position using equals, so after setEntities the pager rebuilds only pages whose item
 * changed. A tap on the play icon starts playback; a tap on the image refreshes the bar timer when
 * the host is a PhotoPreviewActivity.
 */
package app.gallery.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.PhotoPreviewActivity;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.view.GlideLoader;
import photo.view.hd.gallery.view.subscaleview.ScaleImageView;

public class PhotoPreviewAdapter extends ItemPagerAdapter<PhotoPreviewAdapter.PreviewHolder> {
    private Activity activity;
    private List<MediaItem> entities;

    public PhotoPreviewAdapter(Activity activity, List<MediaItem> entities) {
        this.activity = activity;
        this.entities = entities;
    }

    /**
     * Reloads, through reloadPreview, every live page at pos, using the entity that page already
     * holds rather than reading the list again.
     */
    public void reloadImage(int pos) {
        for (PreviewHolder item : getItems()) {
            if (item.getPosition() == pos) {
                item.showImage(item.entity);
            }
        }
    }

    public void setEntities(List<MediaItem> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    /**
     * Only resets zoom on the live page at pos, and only when that page is zoomed.
     */
    public void pauseVideoAt(int pos) {
        for (PreviewHolder item : getItems()) {
            if (item.getPosition() == pos && item.imageView.isZoomed()) {
                item.imageView.resetZoom();
            }
        }
    }

    @Override
    public PreviewHolder createPage(int pos) {
        Activity activity = this.activity;
        return new PreviewHolder(activity, activity.getLayoutInflater().inflate(R.layout.item_photo_preview, (ViewGroup) null));
    }

    @Override
    public boolean isItemStale(PreviewHolder item) {
        // getItemPosition calls this only when the position is below getCount, so the get cannot
        // go out of range there.
        return !this.entities.get(item.getPosition()).equals(item.entity);
    }

    @Override
    public void bindPage(PreviewHolder item) {
        // The position was set by instantiateItem just before this call.
        MediaItem entity = this.entities.get(item.getPosition());
        item.bindEntity(entity);
    }

    @Override
    public int getCount() {
        return this.entities.size();
    }

    class PreviewHolder extends ItemPagerAdapter.ItemHolder implements View.OnClickListener {
        private Activity activity;
        public MediaItem entity;
        ImageView videoIcon;
        ScaleImageView imageView;

        PreviewHolder(Activity activity, View view) {
            super(view);
            this.activity = activity;
            this.videoIcon = (ImageView) view.findViewById(R.id.preview_video_icon);
            this.videoIcon.setOnClickListener(this);
            this.imageView = (ScaleImageView) view.findViewById(R.id.preview_image_view);
            this.imageView.setOnClickListener(this);
            // Zoom is capped at six times the base scale.
            this.imageView.setMaxScale(6.0f);
        }

        void bindEntity(MediaItem entity) {
            this.entity = entity;
            Log.d("PhotoPreviewAdapter", "imageEntity===" + entity);
            // 8 is View.GONE and 0 is View.VISIBLE, so the play icon shows only for items that are
            // not images.
            this.videoIcon.setVisibility(entity.isImage() ? 8 : 0);
            // Items with no rotation use loadPreview; any other rotation value goes through
            // reloadPreview.
            if (entity.rotation == 0) {
                GlideLoader.loadPreview(this.activity, entity, this.imageView);
            } else {
                GlideLoader.reloadPreview(this.activity, entity, this.imageView);
            }
            if (entity.isImage()) {
                this.imageView.setZoomEnabled(true);
            } else {
                this.imageView.setZoomEnabled(false);
            }
        }

        void showImage(MediaItem entity) {
            this.entity = entity;
            GlideLoader.reloadPreview(this.activity, entity, this.imageView);
        }

        @Override
        public void onClick(View view) {
            // The play icon opens the video; any other click, from the image view, refreshes the
            // bars when the host is a PhotoPreviewActivity.
            if (view.getId() == R.id.preview_video_icon) {
                FileOperations.playVideo(this.activity, this.entity);
            } else if (this.activity instanceof PhotoPreviewActivity) {
                ((PhotoPreviewActivity) this.activity).refreshBarsTimer();
            }
        }
    }
}
