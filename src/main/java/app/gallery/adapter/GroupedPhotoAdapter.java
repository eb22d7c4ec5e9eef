/*
 * Shows photos and videos in sections, one per ImageGroup, each with a header row. Selection state
 * lives in the SelectionManager passed in by the caller, which is also handed on to the preview
 * screen. Full binds load the image or title, while binds with a payload only redraw check states;
 * this is how selection changes spread without reloading images. Tapping an item's check mark
 * toggles that item and redraws its section header, tapping a header toggles its whole group and
 * redraws every row, and tapping the image opens PhotoPreviewActivity over all items flattened in
 * order.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.media.SelectionManager;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.PhotoPreviewActivity;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.entity.ImageGroup;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.TimeFormatter;
import photo.view.hd.gallery.view.SectionTitleProvider;
import photo.view.hd.gallery.view.ImageLoaders;

public class GroupedPhotoAdapter extends SectionAdapter<RecyclerView.ViewHolder> implements SectionTitleProvider {


    private LayoutInflater inflater;

    private SelectionManager selectionManager;


    private BaseActivity activity;

    /**
     * Starts empty so the section counts are zero before setItems is called.
     */
    private List<ImageGroup> items = new ArrayList<>();

    public GroupedPhotoAdapter(BaseActivity activity, SelectionManager selectionManager) {

        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.selectionManager = selectionManager;
    }


    @Override
    public String getSectionTitle(int headerIndex) {

        // The first element of locatePosition's result is taken as the section; an empty result or
        // a section past the end of items gives an empty title.
        if (locatePosition(headerIndex).length > 0) {

            int section = locatePosition(headerIndex)[0];


            if (section < items.size()) {


                ImageGroup group = items.get(section);

                return group.getTitle();

            }


        }

        return "";
    }

    @Override
    public int getItemCountInSection(int section) {
        return items.get(section).getItems().size();
    }


    @Override
    public int getSectionCount() {
        return items.size();
    }


    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int section, int index, List<Object> payloads) {
        PhotoViewHolder holder = (PhotoViewHolder) viewHolder;

        // Any payload, such as the "check" sent by refreshAll, only redraws the check mark.
        if (payloads != null && !payloads.isEmpty()) {
            holder.updateSelect();
        } else {
            holder.bindEntity(items.get(section).getItems().get(index), section, index);
        }
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder viewHolder, int section, List<Object> payloads) {

        PhotoHeaderViewHolder holder = (PhotoHeaderViewHolder) viewHolder;

        if (payloads != null && !payloads.isEmpty()) {
            holder.updateCheck();
        } else {
            holder.bindSection(items.get(section), section);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
        return new PhotoViewHolder(inflater.inflate(R.layout.layout_image_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return new PhotoHeaderViewHolder(inflater.inflate(R.layout.layout_image_item_header, parent, false));
    }


    private class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        ImageView selectView;
        TextView timeView;
        LinearLayout markLayout;
        MediaItem entity;


        private int groupPosition;

        PhotoViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.item_image_view);
            selectView = view.findViewById(R.id.item_image_select);
            selectView.setVisibility(View.VISIBLE);
            markLayout = view.findViewById(R.id.item_image_mark_view);
            timeView = view.findViewById(R.id.item_image_mark_time);
            selectView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Callers pass the section as position and the index within the section as groupPosition.
         */
        void bindEntity(MediaItem entity, int position, int groupPosition) {
            this.entity = entity;
            this.groupPosition = groupPosition;
            ImageLoaders.loadImage(activity, entity, imageView);
            if (!entity.isImage()) {
                timeView.setText(TimeFormatter.formatDurationHms(entity.duration));
                markLayout.setVisibility(View.VISIBLE);
            } else {
                markLayout.setVisibility(View.GONE);
            }
            updateSelect();
        }

        void updateSelect() {
            selectView.setSelected(selectionManager.containsItem(entity));
        }

        @Override
        public void onClick(View v) {
            if (v == selectView) {
                // 点击 CheckBox 选中或取消
                boolean newState = !v.isSelected();
                selectionManager.selectItem(entity, newState);
                v.setSelected(newState);

                //同步分组的全选状态
                int position = getAdapterPosition();
                // Subtracting the index within the section, plus one, from the adapter position
                // lands on the section header, given that the items sit right after it. Item index
                // 2 at adapter position 13 gives 13 - 2 - 1 = 10, the header, which then rebinds
                // through updateCheck.
                int positionInGroup = position - groupPosition - 1;
                notifyItemChanged(positionInGroup, "check");
            } else {
                // 点击图片进入预览
                List<MediaItem> allEntities = getAllEntities();
                // The index in the flattened list is the preview's start position; indexOf returns
                // the first equal item.
                int position = allEntities.indexOf(entity);
                PhotoPreviewActivity.startPreview(activity, allEntities, selectionManager, position);
            }
        }
    }

    public List<MediaItem> getAllEntities() {

        // Groups are appended in section order, so the result matches the on-screen order with the
        // headers left out.
        List<MediaItem> entities = new ArrayList<>(countAllItems());

        for (int i = 0; i < items.size(); i++) {
            entities.addAll(items.get(i).getItems());
        }

        return entities;
    }


    public void refreshAll() {
        // Covers every row with the "check" payload, so items take the updateSelect path and
        // headers the updateCheck path with no image reload.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    private class PhotoHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView checkView;
        ImageGroup section;

        PhotoHeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_header_title);
            checkView = view.findViewById(R.id.item_header_checked);
            checkView.setVisibility(View.VISIBLE);
            checkView.setOnClickListener(this);
        }

        void bindSection(ImageGroup group, int position) {
            this.section = group;
            titleView.setText(group.getTitle());
            updateCheck();
        }

        void updateCheck() {

            // The header shows as checked only when the manager holds every item of its group.
            checkView.setSelected(selectionManager.containsAll(section.getItems()));
        }

        @Override
        public void onClick(View v) {
            boolean newState = !v.isSelected();
            selectionManager.selectItems(section.getItems(), newState);
            v.setSelected(newState);
            // All rows are redrawn because each item in the group may have changed state.
            refreshAll();
        }
    }

    public void setItems(List<ImageGroup> items) {
        this.items = items;
        // The list is kept by reference, not copied.
        invalidateCache();
    }


}
