/*
 * Shows media items grouped into sections in a RecyclerView, each section bound as a header
 * followed by its items, and tracks multi-selection in a SelectionManager whose edit mode decides
 * whether check marks appear. A long press on an item enters edit mode, and header clicks select
 * or clear a group. A sliding select layout reports a press, which fixes whether the drag checks
 * or unchecks, then the hovered positions, which take that state. Selection changes are broadcast
 * with a "check" payload, which the bind methods treat as a refresh of check marks only. Tapping
 * an item opens a preview over the flattened list from getAllImages.
 */
package photo.view.hd.gallery.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.SectionAdapter;
import app.gallery.media.SelectionManager;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.PhotoPreviewSimilarPhotoActivity;
import photo.view.hd.gallery.activity.base.BaseGalleryPrivateActivity;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.ImageGroup;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.TimeFormatter;

public class ImageGroupAdapter extends SectionAdapter<RecyclerView.ViewHolder> implements SectionTitleProvider,
		SlidingSelectLayout.SlidingCheckListener {
	private List<ImageGroup> groups = new ArrayList<>();
	private BaseGalleryPrivateActivity activity;
	private LayoutInflater inflater;
	private SlidingSelectLayout selectLayout;
	/**
	 * State the current slide applies to each hovered item; set when the slide's press arrives.
	 */
	private boolean targetChecked = false;
	private SelectionManager selection;
	/**
	 * Passed on to the preview when it is opened outside edit mode.
	 */
	private GroupEntity group;
	public ImageGroupAdapter(BaseGalleryPrivateActivity activity, GroupEntity group) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		this.group = group;
		selection = new SelectionManager();
	}

	/**
	 * How many items select-all picks: every item but the first of each group.
	 */
	public int getSelectableCount() {
		return getNonHeaderImages().size();
	}

	/**
	 * Skips the first item of every group, so single-item groups contribute nothing: groups of 3,
	 * 1 and 2 items yield 2 + 0 + 1 = 3 items, matching the capacity countAllItems minus
	 * getSectionCount = 6 - 3.
	 */
	private List<MediaItem> getNonHeaderImages() {
		List<MediaItem> imageList = new ArrayList<>(countAllItems() - getSectionCount());
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getItems().size() > 1) {
				imageList.addAll(groups.get(i).getItems()
						.subList(1, groups.get(i).getItems().size()));
			}
		}
		return imageList;
	}

	/**
	 * The list is kept by reference. In edit mode, items absent from the new groups are dropped
	 * from the selection before the base adapter's cache is invalidated.
	 */
	public void setGroups(List<ImageGroup> groups) {
		this.groups = groups;
		if (selection.isEditMode()) {
			selection.retainItems(getAllImages());
		}
		invalidateCache();
	}

	/**
	 * Only toggles edit mode through the SelectionManager, then refreshes every row's check marks.
	 */
	public void selectAll() {
		selection.setEditMode(true);
		refreshCheckState();
	}

	public void deselectAll() {
		selection.setEditMode(false);
		refreshCheckState();
	}

	/**
	 * Needs setSelectLayout first. Applies targetChecked to the hovered item if its view is laid
	 * out; off-screen positions and header holders are ignored.
	 */
	@Override
	public void onItemHovered(int adapterPosition) {
		if (!selection.isEditMode()) {
			return;
		}
		RecyclerView recyclerView = (RecyclerView) selectLayout
				.findViewById(R.id.recyclerview);
		RecyclerView.LayoutManager layoutManager = recyclerView
				.getLayoutManager();
		if (layoutManager != null) {
			View view = layoutManager.findViewByPosition(adapterPosition);
			if (view != null) {
				RecyclerView.ViewHolder holder = recyclerView
						.getChildViewHolder(view);
				if (holder instanceof ImageViewHolder) {
					((ImageViewHolder) holder).setChecked(
							targetChecked);
				}
			}
		}
	}

	/**
	 * The pressed item's current state decides the drag, so pressing a checked item makes the
	 * slide uncheck. Pressing a header leaves targetChecked as it was.
	 */
	@Override
	public void onItemPressed(int adapterPosition) {
		if (!selection.isEditMode()) {
			return;
		}
		RecyclerView recyclerView = (RecyclerView) selectLayout
				.findViewById(R.id.recyclerview);
		RecyclerView.LayoutManager layoutManager = recyclerView
				.getLayoutManager();
		if (layoutManager != null) {
			View view = layoutManager.findViewByPosition(adapterPosition);
			if (view != null) {
				RecyclerView.ViewHolder holder = recyclerView
						.getChildViewHolder(view);
				if (holder instanceof ImageViewHolder) {
					targetChecked = !((ImageViewHolder) holder).selectView.isSelected();
				}
			}
		}
	}

	@Override
	public String getSectionTitle(int position) {
		// The first element of locatePosition's result is the section index; a missing or
		// out-of-range section yields an empty title.
		if (locatePosition(position).length > 0) {
			int section = locatePosition(position)[0];
			if (section < groups.size()) {
				ImageGroup group = groups.get(section);
				return group.getTitle();
			}
		}
		return "";
	}

	@Override
	public int getItemCountInSection(int section) {
		return section < groups.size() ? groups.get(section).getItems().size() : 0;
	}

	@Override
	public int getSectionCount() {
		return groups.size();
	}

	@Override
	public void bindItem(RecyclerView.ViewHolder viewHolder, int section, int position, List<Object> payloads) {
		ImageViewHolder holder = (ImageViewHolder) viewHolder;
		// A non-empty payload, as sent by refreshCheckState and setChecked, refreshes only the
		// check mark and skips reloading the image.
		if (payloads != null && !payloads.isEmpty()) {
			holder.refreshSelectionState();
		} else {
			MediaItem entity = groups.get(section).getItems().get(position);
			holder.bind(entity, section, position);
		}
	}

	@Override
	public void bindHeader(RecyclerView.ViewHolder viewHolder, int section, List<Object> payloads) {
		// Payload updates only recompute the header's all-selected mark.
		if (payloads != null && !payloads.isEmpty()) {
			HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
			holder.updateCheckState();
		} else {
			ImageGroup group = groups.get(section);
			HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
			holder.bind(group, section);
		}
	}

	@Override
	public RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
		return new ImageViewHolder(inflater.inflate(R.layout.layout_image_item, parent, false));
	}

	@Override
	public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
		return new HeaderViewHolder(inflater.inflate(R.layout.layout_image_item_header, parent, false));

	}

	@Override
	public void onSelectRange(int firstPosition, int lastPosition) {
	}

	@Override
	public void onDragEnd() {

	}

	private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			View.OnLongClickListener {

		ImageView imageView;
		ImageView selectView;
		MediaItem entity;
		TextView timeText;
		LinearLayout markView;
		/**
		 * Position within the group, used to find the header's adapter position.
		 */
		private int indexInGroup;

		ImageViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.item_image_view);
			selectView = (ImageView) itemView.findViewById(R.id.item_image_select);
			markView = (LinearLayout) itemView.findViewById(R.id.item_image_mark_view);
			timeText = (TextView) itemView.findViewById(R.id.item_image_mark_time);
			selectView.setOnClickListener(this);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		void bind(MediaItem item, int section, int position) {
			entity = item;
			this.indexInGroup = position;
			ImageLoaders.GlideLoader.loadImage(activity, item, imageView);

			// Non-image items show their formatted duration over the thumbnail.
			if (!item.isImage()) {
				timeText.setText(TimeFormatter.formatDurationHms(item.duration));
				markView.setVisibility(View.VISIBLE);
			} else {
				markView.setVisibility(View.GONE);
			}
			refreshSelectionState();
		}

		void setChecked(boolean checked) {
			selection.selectItem(entity, checked);
			selectView.setSelected(checked);

			// The group's header sits indexInGroup + 1 positions before the item: an item at
			// adapter position 7 with indexInGroup 2 has its header at 4, which is refreshed so
			// its all-selected mark follows.
			int index = getAdapterPosition() - indexInGroup - 1;
			notifyItemChanged(index, "check");
		}

		void refreshSelectionState() {
			if (selection.isEditMode()) {
				selectView.setVisibility(View.VISIBLE);
				selectView.setSelected(selection.containsItem(entity));
			} else {
				selectView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			// The select mark toggles the item; a tap anywhere else opens the preview at the
			// item's index in the flattened list, passing the selection in edit mode and the group
			// otherwise.
			if (v == selectView) {
				setChecked(!v.isSelected());
			} else {
				List<MediaItem> imageList = getAllImages();
				Log.d("jsksksk","imageLis===="+entity);
				if (selection.isEditMode()) {
					PhotoPreviewSimilarPhotoActivity.startWithSelector(activity, imageList,selection, imageList.indexOf(entity));
				} else {
					PhotoPreviewSimilarPhotoActivity.start(activity, imageList, imageList.indexOf(entity),group);
				}
			}

		}

		/**
		 * Outside edit mode, a long press enters it with the pressed item selected. Returning true
		 * consumes the event, so no click follows.
		 */
		@Override
		public boolean onLongClick(View v) {
			if (!selection.isEditMode()) {
				selection.setEditMode(true);
				selection.selectItem(entity, true);
				refreshCheckState();
			}
			return true;
		}

	}

	/**
	 * A null layout is ignored and the previous one is kept.
	 */
	public void setSelectLayout(SlidingSelectLayout selectLayout) {
		if (selectLayout != null) {
			this.selectLayout = selectLayout;
			selectLayout.setOnSlidingCheckListener(this);
		}
	}

	private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView titleView;
		ImageView checkView;
		ImageGroup group;

		HeaderViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.item_header_title);
			checkView = (ImageView) itemView.findViewById(R.id.item_header_checked);
			checkView.setOnClickListener(this);
		}

		void bind(ImageGroup group, int section) {
			this.group = group;
			titleView.setText(group.getTitle());
			updateCheckState();
		}

		/**
		 * Checked only when every item of the group is selected.
		 */
		void updateCheckState() {
			if (selection.isEditMode()) {
				checkView.setVisibility(View.VISIBLE);
				checkView.setSelected(selection.containsAll(group.getItems()));
			} else {
				checkView.setVisibility(View.GONE);
			}
		}


		@Override
		public void onClick(View v) {
			if (!v.isSelected()) {
				List<MediaItem> imageList = new ArrayList<>(group.getItems());
				int count = 0;
				for (MediaItem item : imageList) {
					if (selection.containsItem(item)) {
						count++;
					}
				}
				// With at most one item left unselected the whole group is selected,
				// otherwise every item but the first one
				if (count + 1 >= imageList.size()) {
					selection.selectItems(group.getItems(), true);
					v.setSelected(true);
				} else {
					selection.selectItem(group.getItems().get(0), false);
					selection.selectItems(group.getItems().subList(1, group.getItems().size()), true);
					v.setSelected(false);
				}

			} else {
				// A checked header clears the whole group.
				v.setSelected(false);
				selection.selectItems(group.getItems(), false);
			}
			// Every row is refreshed, since the item marks of this group change along with the
			// header.
			refreshCheckState();
		}

	}

	/**
	 * Enters edit mode first. With selected true the selection is cleared; otherwise, if every
	 * non-first item is already selected, every item becomes selected, and if not, exactly the
	 * non-first items are.
	 */
	public void setAllSelected(boolean selected) {
		if (!selection.isEditMode()) {
			selection.setEditMode(true);
		}
		if (!selected) {
			if (selection.containsAll(getNonHeaderImages())) {
				selection.replaceSelected(getAllImages());
			} else {
				selection.replaceSelected(getNonHeaderImages());
			}
		} else {
			selection.clearSelection();
		}
		refreshCheckState();
	}

/**
 * Flattens the groups in order; the preview indexes into this list.
 */
public List<MediaItem> getAllImages() {

	int count = countAllItems();
		List<MediaItem> imageList = new ArrayList<>(count);

		for (int i = 0; i < groups.size(); i++) {

			imageList.addAll(groups.get(i).getItems());

		}

		return imageList;
	}

	public SelectionManager getSelection() {
		return selection;
	}

	/**
	 * Notifies every position with the "check" payload so the bind methods only refresh marks.
	 */
	public void refreshCheckState() {
		notifyItemRangeChanged(0, getItemCount(), "check");
	}

}
