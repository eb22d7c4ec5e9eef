/*
 * Shows a horizontal list of sticker images in an inflated panel and, when one is tapped, loads it
 * with Glide and adds it to the StickerView. The adapter and its view holders read the same
 * stickers list by position, for both the thumbnail and the full image. showIn hands the panel to
 * a PanelContainer without a back callback, and the back button routes through the activity's
 * onBackPressed.
 */
package app.collage.adjust;

import app.photo.editor.R;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.sticker.DrawableSticker;
import com.prisario.photoeditor.myview.sticker.StickerView;

import java.util.List;

import app.preview.decor.SpacingItemDecoration;
import app.photoeditor.util.ImageLoader;
import app.photoeditor.util.ViewUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class StickerPanel implements View.OnClickListener {
    private GridCollageActivity activity;
    private StickerView stickerView;
    private List<String> stickers;
    private View panelView;

    public StickerPanel(GridCollageActivity activity, StickerView stickerView, List<String> stickers, String name) {
        this.activity = activity;
        this.stickerView = stickerView;
        this.stickers = stickers;
        panelView = activity.getLayoutInflater().inflate(R.layout.sticker_panel, null);
        // Consume touches so they don't reach the views below the panel
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ((TextView ) panelView.findViewById(R.id.sticker_title)).setText(name);
        RecyclerView stickerList = panelView.findViewById(R.id.sticker_recycler);
        int spacing = activity.getResources().getDimensionPixelSize(R.dimen.sticker_item_spacing);
        stickerList.addItemDecoration(new SpacingItemDecoration(spacing, true, false));
        stickerList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        stickerList.setAdapter(new StickerAdapter());
        // Only the back button uses this class as its click listener, so onClick needs no id
        // check.
        panelView.findViewById(R.id.sticker_back).setOnClickListener(this);
    }

    public void showIn(PanelContainer container) {
        container.showPanel(panelView);
    }

    @Override
    public void onClick(View v) {
        // Closing goes through the activity's back handling rather than removing the panel here.
        activity.onBackPressed();
    }

    private class StickerAdapter extends RecyclerView.Adapter<StickerViewHolder> {

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position) {
            holder.bindSticker(position);
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_sticker, parent, false));
        }
    }

    private class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sticker_image);
            itemView.setOnClickListener(this);
        }

        public void bindSticker(int position) {
            // The thumbnail uses ImageLoader, separately from the Glide load that fetches the full
            // image when the item is tapped.
            ImageLoader.loadThumbnail(activity, stickers.get(position), imageView);
        }

        @Override
        public void onClick(View v) {
            // Stickers are capped at seven. With seven or more already on the view, a notice is
            // shown and nothing is loaded.
            if (stickerView.getStickerCount() >= 7) {
                ViewUtils.showNoticeDialog(activity);
                return;
            }
            // The image is loaded without memory or disk caching and without animation. The
            // sticker is added only when the Drawable arrives, which happens after this method
            // returns.
            RequestBuilder<Drawable> request = Glide.with(activity).asDrawable();
            request.load(stickers.get(getAdapterPosition()));
            request.dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // Each delivered Drawable is wrapped in a new DrawableSticker and placed on
                    // the shared StickerView.
                    stickerView.addSticker(new DrawableSticker(resource));
                }
            });
        }
    }
}
