/*
 * Shows an album's media in sections, one per ImageGroup, each with a header row. The adapter owns
 * a SelectionManager whose edit mode decides whether check marks show at all. A long press enters
 * edit mode and selects the pressed item. In edit mode, taps on check marks toggle single items or
 * whole groups, and dragging through SlidingSelectLayout applies one state to each row passed
 * over. Outside edit mode a tap opens the preview for the album; inside it, the preview shares the
 * selection manager. Check-only redraws go through the "check" payload, which items and headers
 * answer by redrawing their marks without reloading images.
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
import app.gallery.touch.Generator;
import app.gallery.touch.MainThreadPoster;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.PhotoPreviewActivity;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.ImageGroup;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.TimeFormatter;
import photo.view.hd.gallery.view.SectionTitleProvider;
import photo.view.hd.gallery.view.SlidingSelectLayout;
import photo.view.hd.gallery.view.ImageLoaders;

public class SelectableGroupAdapter extends SectionAdapter<RecyclerView.ViewHolder> implements SectionTitleProvider, SlidingSelectLayout.SlidingCheckListener {

    private LayoutInflater inflater;
    private BaseActivity activity;

    private List<ImageGroup> items = new ArrayList<>();
    private boolean longClickEnabled = true;
    /**
     * Set on each drag press to the opposite of the pressed item's current mark, then applied
     * unchanged to each hovered item, so one drag either checks or unchecks everything it crosses.
     */
    private boolean pendingSelect = false;

    private GroupEntity groupEntity;

    private SelectionManager selectionManager;


    private SlidingSelectLayout slidingLayout;

    public SelectableGroupAdapter(BaseActivity activity, GroupEntity groupEntity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.groupEntity = groupEntity;
        // Each adapter builds its own manager, so its selection reaches other code only through
        // getSelectionManager.
        this.selectionManager = new SelectionManager();
    }


    public void refreshAll() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }


    public void setItems(List<ImageGroup> items) {
        this.items = items;
        // While editing, the new flattened items are passed to retainItems so the selection is
        // reconciled with what is now shown.
        if (selectionManager.isEditMode()) {
            selectionManager.retainItems(getAllEntities());
        }
        invalidateCache();

    }


    /**
     * Only switches edit mode on and redraws; it selects no items itself.
     */
    public void selectAll() {
        selectionManager.setEditMode(true);
        refreshAll();
    }

    /**
     * Switches edit mode off so the next redraw hides every check mark; the manager's
     * clearSelection is not called here.
     */
    public void clearSelection() {
        selectionManager.setEditMode(false);
        refreshAll();
    }


    @Override
    public void onItemHovered(int position) {

        // Drag callbacks arrive only after bindSlidingLayout registers this adapter, so
        // slidingLayout is set by then; outside edit mode, hovering changes nothing.
        if (!selectionManager.isEditMode()) {
            return;
        }

        RecyclerView recyclerView = slidingLayout.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager != null) {
            // Only rows currently laid out are found; headers and rows scrolled out of view are
            // skipped.
            View targetView = layoutManager.findViewByPosition(position);
            if (targetView != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(targetView);

                if (viewHolder instanceof ImageViewHolder) {
                    ((ImageViewHolder) viewHolder).setChecked(pendingSelect);
                }
            }
        }

    }

    @Override
    public void onSelectRange(int start, int end) {

    }

    @Override
    public void onItemPressed(int pressedPos) {
        if (!selectionManager.isEditMode()) return;


        RecyclerView recyclerView = slidingLayout.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager != null) {
            View targetView = layoutManager.findViewByPosition(pressedPos);

            if (targetView != null) {

                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(targetView);

                if (viewHolder instanceof ImageViewHolder) {
                    ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
                    // Pressing an unchecked item makes the drag check every item it touches, and
                    // pressing a checked one makes it uncheck them.
                    pendingSelect = !imageViewHolder.selectView.isSelected();
                }
            }
        }
    }

    @Override
    public void onDragEnd() {

    }


    @Override
    public String getSectionTitle(int headerIndex) {

        // The first element of locatePosition's result is taken as the section; an empty result or
        // an out-of-range section gives an empty title.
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
        ImageViewHolder holder = (ImageViewHolder) viewHolder;

        if (payloads != null && !payloads.isEmpty()) {
            // 只更新选中状态
            holder.updateSelectVisibility();
        } else {
            holder.bindEntity(items.get(section).getItems().get(index), section, index);
        }
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder viewHolder, int section, List<Object> payloads) {

        SectionHeaderViewHolder holder = (SectionHeaderViewHolder) viewHolder;

        if (payloads != null && !payloads.isEmpty()) {
            holder.updateCheck();
        } else {
            holder.bindSection(items.get(section), section);
        }
    }


    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
        return new ImageViewHolder(inflater.inflate(R.layout.layout_image_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return new SectionHeaderViewHolder(inflater.inflate(R.layout.search_layout_image_item_header, parent, false));
    }


    public void bindSlidingLayout(SlidingSelectLayout layout) {
        // A null layout is ignored and leaves any earlier layout and listener in place.
        if (layout != null) {
            slidingLayout = layout;
            slidingLayout.setOnSlidingCheckListener(this);
        }
    }

    private class SectionHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView checkView;
        ImageGroup section;

        SectionHeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_header_title);
            checkView = view.findViewById(R.id.item_header_checked);
            checkView.setOnClickListener(this);
        }

        void bindSection(ImageGroup group, int position) {
            this.section = group;
            titleView.setText(group.getTitle());
            updateCheck();
        }

        void updateCheck() {
            // Outside edit mode the group check is hidden, whatever the selection holds.
            if (selectionManager.isEditMode()) {
                checkView.setVisibility(View.VISIBLE);
                checkView.setSelected(selectionManager.containsAll(section.getItems()));
            } else {
                checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            boolean newState = !v.isSelected();
            selectionManager.selectItems(section.getItems(), newState);
            v.setSelected(newState); // 立即更新分组按钮视觉
            // Every row is redrawn because each item of the group may have changed.
            refreshAll();
        }
    }

    public void setSelectionMode(boolean selected) {
        // 进入编辑模式
        if (!selectionManager.isEditMode()) {
            selectionManager.setEditMode(true);
        }

        // False empties the whole selection, while true replaces it with every item across all
        // sections.
        if (!selected) {
            selectionManager.clearSelection();
        } else {
            selectionManager.replaceSelected(getAllEntities());
        }

        refreshAll();

    }

    public void clearItems() {
        // Clears in place the list last given to setItems, so the caller's list is emptied too.
        items.clear();
        invalidateCache();

    }


    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView imageView;
        ImageView selectView;
        TextView timeView;
        LinearLayout markLayout;
        MediaItem entity;
        private int groupPosition;


        ImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.item_image_view);
            selectView = view.findViewById(R.id.item_image_select);
            markLayout = view.findViewById(R.id.item_image_mark_view);
            timeView = view.findViewById(R.id.item_image_mark_time);
            selectView.setOnClickListener(this);
            itemView.setOnClickListener(this);

            // Decided once per holder when it is created.
            if (longClickEnabled)
                itemView.setOnLongClickListener(this);
        }

        /**
         * Callers pass the section as position and the index within the section as groupPosition.
         */
        void bindEntity(MediaItem entity, int position, int groupPosition) {
            this.entity = entity;
            this.groupPosition = groupPosition;
            ImageLoaders.loadImage(activity, entity, imageView);
            if (!entity.isImage()) {
                timeView.setText(TimeFormatter.formatDurationHms(entity.getDuration()));
                markLayout.setVisibility(View.VISIBLE);
            } else {
                markLayout.setVisibility(View.GONE);
            }
            updateSelectVisibility();
        }

        void setChecked(boolean checked) {
            // 同步到 SelectionManager
            selectionManager.selectItem(entity, checked);

            // 更新UI
            selectView.setSelected(checked);

            // 通知分组刷新以更新分组全选按钮状态
            int position = getAdapterPosition();
            // The adapter position minus the index in the section minus one is the header row,
            // given that the items follow it directly. Index 0 at position 5 gives 5 - 0 - 1 = 4,
            // and that header rebinds through updateCheck.
            int positionInGroup = position - groupPosition - 1;
            notifyItemChanged(positionInGroup, "check");
        }

        void updateSelectVisibility() {
            if (selectionManager.isEditMode()) {
                selectView.setVisibility(View.VISIBLE);
                selectView.setSelected(selectionManager.containsItem(entity));
            } else {
                selectView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == selectView) {
                // 点击 CheckBox 选中或取消
                boolean newState = !v.isSelected();
                setChecked(newState);
            } else {
                // 点击图片进入预览
                List<MediaItem> allEntities = getAllEntities();
                int position = allEntities.indexOf(entity);
                // In edit mode the preview gets the shared selection manager. Otherwise a
                // Generator task is posted to the main thread first, and the preview opens for the
                // album via startFromGroup.
                if (selectionManager.isEditMode()) {
                    PhotoPreviewActivity.startPreview(activity, allEntities, selectionManager, position);
                } else {

                    MainThreadPoster.getInstance().post(Generator.create());

                    PhotoPreviewActivity.startFromGroup(activity, allEntities, position, groupEntity);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Only a long press outside edit mode enters it and selects the pressed item; later
            // long presses change nothing. Returning true consumes the event, so no click follows
            // it.
            if (!selectionManager.isEditMode()) {
                selectionManager.setEditMode(true);
                // 默认选中当前长按项
                selectionManager.selectItem(entity, true);
                refreshAll();
            }
            return true;
        }
    }

    public List<MediaItem> getAllEntities() {

        // Sections are appended in order, giving the list whose indices serve as preview start
        // positions.
        List<MediaItem> entities = new ArrayList<>(countAllItems());

        for (int i = 0; i < items.size(); i++) {
            entities.addAll(items.get(i).getItems());
        }

        return entities;
    }

    public SelectionManager getSelectionManager() {
        // This is the same manager instance the adapter reads, so changes made through it show up
        // on the next refreshAll.
        return selectionManager;
    }


}
