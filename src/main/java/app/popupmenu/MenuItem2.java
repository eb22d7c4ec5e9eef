/*
 * A menu entry holding a title string resource id plus highlighted and disabled flags, with no
 * setters; the static factories fill the fields.
 */
package app.popupmenu;

public class MenuItem2 {

  private int titleResId;

  private boolean highlighted;

  private boolean disabled;

  public static MenuItem2 create(int titleResId) {
    MenuItem2 menuItem = new MenuItem2();
    menuItem.titleResId = titleResId;
    return menuItem;
  }

  public static MenuItem2 createHighlighted(int titleResId) {
    MenuItem2 menuItem = create(titleResId);
    menuItem.highlighted = true;
    return menuItem;
  }

  /**
   * Each factory sets at most one flag, so none yields an item both highlighted and disabled.
   */
  public static MenuItem2 createDisabled(int titleResId) {
    MenuItem2 menuItem = create(titleResId);
    menuItem.disabled = true;
    return menuItem;
  }

  public int getTitleResId() {
    return titleResId;
  }

  public boolean isHighlighted() {
    return highlighted;
  }

  public boolean isDisabled() {
    return disabled;
  }
}
