/*
 * A list popup whose entries come from the activity's popup menu items; a null list leaves it
 * unshown.
 */
package app.popupmenu;

import java.util.List;

import photo.view.hd.gallery.activity.base.BaseActivity;

public class SortPopup extends ListPopup {

  public SortPopup(BaseActivity activity, ItemClickListener itemClickListener) {
    super(activity, itemClickListener);
  }

  @Override
  protected List<MenuItem2> getItems() {
    return activity.getPopupMenuItems();
  }
}
