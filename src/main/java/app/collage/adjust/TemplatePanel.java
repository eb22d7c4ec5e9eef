/*
 * Lists the layout templates that fit the current number of photos in the jigsaw collage and
 * applies the one the user taps. refreshTemplates asks TemplatePicker for the photo-count type and
 * TemplateProvider for its templates, then marks the template the layout already uses.
 * selectedIndex is shared by refreshTemplates, the adapter's tinting and the click handler. A tap
 * sets the template on the layout, resizes the collage and re-tints the old and new items through
 * payload updates, so thumbnails are not reloaded.
 */
package app.collage.adjust;

import app.photo.editor.R;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.template.entity.PhotoCountType;
import com.prisario.photoeditor.myview.template.entity.TemplateItem;
import com.prisario.photoeditor.myview.template.util.TemplatePicker;
import com.prisario.photoeditor.myview.template.util.TemplateProvider;
import com.lb.library.DensityUtil;

import java.util.List;

import app.preview.decor.SpacingItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class TemplatePanel {
    private GridCollageActivity activity;
    private JigsawModelLayout jigsawLayout;

    private View panelView;
    private TemplateAdapter templateAdapter;
    private int selectedIndex;

    public TemplatePanel(GridCollageActivity activity, JigsawModelLayout jigsawLayout) {
        this.activity = activity;
        this.jigsawLayout = jigsawLayout;

        panelView = activity.getLayoutInflater().inflate(R.layout.template_panel, null);
        // Consume touches so they don't reach the views below the panel
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RecyclerView recyclerView = panelView.findViewById(R.id.template_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        int spacing = DensityUtil.dp2px(activity, 6.0F);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, true, false));
        templateAdapter = new TemplateAdapter();
        recyclerView.setAdapter(templateAdapter);
    }

    public void attachTo(FrameLayout container) {
        container.addView(panelView);
        // The adapter's templates field stays null until the first setTemplates call, which a
        // refresh with move set to true makes here.
        refreshTemplates(true);
    }

    public void attachToFront(FrameLayout container) {
        container.bringChildToFront(panelView);
        refreshTemplates(true);
    }

    /**
     * With move true, the whole list is replaced and every row rebinds. With move false, the list
     * is assumed unchanged and only the old and new selected rows are rebound.
     */
    public void refreshTemplates(boolean move) {
        PhotoCountType photoPool = TemplatePicker.photoCountOf(jigsawLayout.getItemCount());
        List<TemplateItem> templates = TemplateProvider.getInstance(activity).getTemplates(photoPool);
        // The lookup relies on TemplateItem equality. When the layout's template is not in the
        // list, the first template is highlighted.
        int index = templates.indexOf(jigsawLayout.getTemplateEntity());
        if (index < 0) {
            index = 0;
        }
        // Notifying before selectedIndex is overwritten is the only record of which row lost the
        // highlight. Its rebind runs later and tints it white.
        if (!move) {
            templateAdapter.notifyItemChanged(selectedIndex);
        }
        selectedIndex = index;
        if (move) {
            templateAdapter.setTemplates(templates);
        } else {
            templateAdapter.notifyItemChanged(selectedIndex);
        }
    }

    private class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {
        List<TemplateItem> templates;

        @Override
        public int getItemCount() {
            return templates.size();
        }

        TemplateItem getTemplate(int position) {
            return templates.get(position);
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position) {
            // A full bind reloads the thumbnail with no caching and then applies the selection
            // tint.
            Glide.with(activity).load(getTemplate(position).getSource())
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.thumbnail);
            updateSelection(holder, position);
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position, List<Object> payloads) {
            // With no payload, super routes to the two-argument bind and the thumbnail reloads.
            // With a payload, as the click handler sends, only the tint is updated.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                updateSelection(holder, position);
            }

        }

        /**
         * The color filter is the only selection mark: the theme color for selectedIndex and white
         * for every other row.
         */
        private void updateSelection(TemplateViewHolder holder, int position) {
            if (position == selectedIndex) {
                holder.thumbnail.setColorFilter(activity.getResources().getColor(R.color.theme_color));
            } else {
                holder.thumbnail.setColorFilter(Color.WHITE);
            }
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateViewHolder(activity.getLayoutInflater().inflate(R.layout.item_template, parent, false));
        }

        public void setTemplates(List<TemplateItem> templates) {
            this.templates = templates;
            notifyDataSetChanged();
        }
    }

    private class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView thumbnail;

        TemplateViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.template_image);
            // Only the thumbnail takes clicks, not the whole item view.
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            TemplateItem entity = templateAdapter.getTemplate(getAdapterPosition());
            jigsawLayout.setTemplateEntity(entity);
            activity.resizeCollage(jigsawLayout.getWidth(), jigsawLayout.getHeight(), false);
            // A payload makes the adapter only refresh the selection tint
            templateAdapter.notifyItemChanged(selectedIndex, 0);
            // selectedIndex must change between the two notifications. The first marks the
            // previously tinted row and the second marks the tapped one, and both rebind after the
            // update.
            selectedIndex = getAdapterPosition();
            templateAdapter.notifyItemChanged(selectedIndex, 0);
        }
    }
}
