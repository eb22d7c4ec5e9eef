/*
 * A list popup whose entries come from the activity's default menu items; a null list makes show
 * do nothing.
 */
package app.popupmenu;

import java.util.List;

import photo.view.hd.gallery.activity.base.BaseActivity;

public class CategoryPopup extends ListPopup {

  public CategoryPopup(BaseActivity activity,
                       ItemClickListener itemClickListener) {
    super(activity, itemClickListener);
  }

  @Override
  protected List<MenuItem2> getItems() {
    return activity.getDefaultMenuItems();
  }
}
