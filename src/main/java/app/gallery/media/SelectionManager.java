/*
 * Tracks which media items are selected in edit mode, keeping them in insertion order and
 * reporting changes to one optional listener. Selection changes report the new size through
 * onCountChanged. Only selectItemAndRefresh also fires onDataChanged, and setEditMode reports the
 * mode switch.
 */
package app.gallery.media;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.entity.MediaItem;

public class SelectionManager
{
	private boolean editMode;

	private SelectionListener listener;

	private final List<MediaItem> selected = new ArrayList<MediaItem>();

	private void notifyDataChanged()
	{
		if (listener != null)
		{
			listener.onDataChanged();
		}
	}

	private void notifyCountChanged()
	{
		if (listener != null)
		{
			listener.onCountChanged(selected.size());
		}
	}

	public void selectItems(List<MediaItem> items, boolean add)
	{
		// Removing first keeps each item at most once and moves re-selected items to the end.
		selected.removeAll(items);

		if (add)
		{
			selected.addAll(items);
		}

		notifyCountChanged();
	}

	public void selectItem(MediaItem item, boolean add)
	{
		// Removing before adding moves a re-selected item to the end, so getLastItem returns the
		// most recent pick.
		selected.remove(item);

		if (add)
		{
			selected.add(item);
		}

		notifyCountChanged();
	}

	public void selectItemAndRefresh(MediaItem item, boolean add)
	{
		selected.remove(item);

		if (add)
		{
			selected.add(item);
		}

		notifyCountChanged();

		notifyDataChanged();
	}

	public void clearSelection()
	{
		selected.clear();

		notifyCountChanged();
	}

	public MediaItem getLastItem()
	{
		return selected.size() > 0 ? selected.get(selected.size() - 1) : null;
	}

	public List<MediaItem> getSelected()
	{
		// Returns the live list; changes made through it reach no listener.
		return selected;
	}

	public boolean isAllFavorite()
	{
		// Items with a null path are ignored, so an empty selection or one holding only null paths
		// returns true.
		for (MediaItem item : selected)
		{
			String path = item.filePath;
			if (path != null && !path.contains("DCIM/Favorite"))
			{
				return false;
			}
		}

		return true;
	}

	public boolean isEditMode()
	{
		return editMode;
	}

	public boolean containsAll(List<MediaItem> items)
	{
		if (items == null)
		{
			return false;
		}

		return selected.containsAll(items);
	}

	public boolean containsItem(MediaItem item)
	{
		if (item == null)
		{
			return false;
		}

		return selected.contains(item);
	}

	public void retainItems(List<MediaItem> items)
	{
		// Keeps the selected items that appear in items, in selection order, then notifies through
		// replaceSelected.
		List<MediaItem> retainList = new ArrayList<MediaItem>();
		for (MediaItem item : selected)
		{
			if (items.indexOf(item) != -1)
			{
				retainList.add(item);
			}
		}

		replaceSelected(retainList);
	}

	public void replaceSelected(List<MediaItem> items)
	{
		selected.clear();
		selected.addAll(items);

		notifyCountChanged();
	}

	public void setEditMode(boolean editMode)
	{
		this.editMode = editMode;

		// Leaving edit mode clears the selection without an onCountChanged call; the listener only
		// hears onEditModeChanged.
		if (editMode == false)
		{
			selected.clear();
		}

		if (listener != null)
		{
			listener.onEditModeChanged(editMode);
		}
	}

	public void setListener(SelectionListener listener)
	{
		this.listener = listener;
	}

	public static interface SelectionListener
	{
		void onCountChanged(int count);

		void onEditModeChanged(boolean editMode);

		void onDataChanged();
	}
}
