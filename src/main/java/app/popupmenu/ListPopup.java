/*
 * Builds a dropdown menu. show asks the subclass for items, binds them to a reused ListView
 * through the inner adapter, sizes the window to the widest title and places it below the anchor
 * at the screen's top-right. A tap on an enabled item goes to the listener and then closes the
 * popup. Subclasses supply getItems and may override background, gravity, offset or animation.
 */
package app.popupmenu;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.lb.library.DensityUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.SelectorUtil;

import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;

public abstract class ListPopup extends BasePopup implements AdapterView.OnItemClickListener {

  private ItemClickListener listener;
  protected View anchorView;
  private LayoutInflater inflater;
  protected ListView listView;


  public ListPopup(BaseActivity activity,
                   ItemClickListener listener) {
    super(activity);
    this.listener = listener;

    inflater = LayoutInflater.from(activity);
    // Inflated once with no parent and reused as the content view on every show call.
    listView = (ListView) inflater.inflate(R.layout.popupwindow_list, null);
  }

  protected Drawable getBackgroundDrawable() {
    return AppCompatResources.getDrawable(activity, R.drawable.popup_menu_day_bg);
  }

  protected int[] computeOffset(View anchorView) {
    int[] offset = new int[2];
    anchorView.getLocationOnScreen(offset);
    // X is zeroed; with the default TOP|RIGHT gravity this puts the popup flush against the right
    // screen edge.
    offset[0] = 0;
    // Place the popup just below the anchor view
    if (!ScreenUtil.isLandscape(activity)) {
      // Y is the anchor's bottom edge pulled up slightly: a top of 100 px and height of 56 px
      // gives 148 in portrait.
      offset[1] = offset[1] + anchorView.getHeight() - 8;
    } else {
      // Landscape pulls it up by 5dp instead of a fixed 8 px.
      offset[1] = offset[1] + anchorView.getHeight() - DensityUtil.dp2px(activity, 5f);
    }
    return offset;
  }

  protected int computeWidth(List<MenuItem2> menuItems) {
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextSize(DensityUtil.sp2px(activity, 16f));
    float width = 0;
    for (MenuItem2 menuItem : menuItems) {
      width = Math.max(width, textPaint.measureText(activity.getString(menuItem.getTitleResId())));
    }
    width = width + (DensityUtil.dp2px(activity, 64f));
    // Adds 64dp to the widest title, then floors at 196dp; a 200 px title with 64dp as 128 px
    // yields 328 px unless 196dp converts to more.
    return Math.max(DensityUtil.dp2px(activity, 196f), (int) width);
  }

  public final void show(View anchorView) {
    this.anchorView = anchorView;
    List<MenuItem2> menuItems = getItems();
    // A null list leaves the popup unshown; an empty list still shows an empty window.
    if (menuItems == null) {
      return;
    }
    listView.setAdapter(new ItemAdapter(menuItems, inflater));
    listView.setOnItemClickListener(this);
    popupWindow.setContentView(listView);
    popupWindow.setWidth(computeWidth(menuItems));
    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setBackgroundDrawable(getBackgroundDrawable());
    popupWindow.setAnimationStyle(getAnimationStyle());
    int[] offset2 = computeOffset(anchorView);
    // Offsets count from the gravity corner, so x of 0 and y from computeOffset place the popup
    // under the anchor at the right edge.
    popupWindow.showAtLocation(anchorView, getGravity(), offset2[0], offset2[1]);
  }

  @Override
  public void onDismiss() {
    // Dismiss failures are swallowed so the registry cleanup in super.onDismiss still runs.
    if (popupWindow != null) {
      try {
        popupWindow.dismiss();
      } catch (Exception e) {
      }
    }
    super.onDismiss();
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    ItemAdapter adapter = (ItemAdapter) parent.getAdapter();
    MenuItem2 menuItem = adapter.getItem(position);

    // Disabled rows still receive taps, so they are filtered here and leave the popup open.
    if (menuItem.isDisabled()) {
      return;
    }

    if (listener != null) {
      listener.onItemClick(menuItem, anchorView);
      // The listener runs before dismissal; with no listener, a tap leaves the popup open.
      try {
        popupWindow.dismiss();
      } catch (Exception ignored) {
      }
    }
  }

  protected int getGravity() {
    return Gravity.TOP | Gravity.RIGHT;
  }

  private class ItemAdapter extends BaseAdapter {

    private List<MenuItem2> items;
    private LayoutInflater inflater;

    ItemAdapter(List<MenuItem2> items, LayoutInflater inflater) {
      this.items = items;
      this.inflater = inflater;
    }

    @Override
    public int getCount() {
      return items == null ? 0 : items.size();
    }

    @Override
    public MenuItem2 getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Recycled rows keep the styling of their previous item, so every branch below resets alpha,
      // arrow drawable, text size and background.
      TextView textView = (TextView) convertView;
      if (textView == null) {
        textView = (TextView) inflater.inflate(R.layout.popupwindow_list_item, parent, false);
      }
      MenuItem2 menuItem = getItem(position);
      // Highlighted is checked first, so a row with both flags is styled as highlighted and gets
      // the arrow.
      if (menuItem.isHighlighted()) {
        textView.setAlpha(1);
        textView.setCompoundDrawables(null, null, getArrowDrawable(), null);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setBackground(SelectorUtil.createColorSelector(Color.TRANSPARENT,
                activity.getResources()
                        .getColor(R.color.ripple_color)));
      } else if (menuItem.isDisabled()) {
        // Disabled rows are dimmed to half opacity at 14sp with no ripple background.
        textView.setAlpha(0.5f);
        textView.setCompoundDrawables(null, null, null, null);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setBackground(null);
      } else {
        textView.setAlpha(1f);
        textView.setCompoundDrawables(null, null, null, null);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setBackground(SelectorUtil.createColorSelector(Color.TRANSPARENT,
                activity.getResources()
                        .getColor(R.color.ripple_color)));
      }
      textView.setText(menuItem.getTitleResId());
      return textView;
    }
  }

  protected int getAnimationStyle() {
    return R.style.popup_window_anim_style;
  }

  protected abstract List<MenuItem2> getItems();

  public interface ItemClickListener {
    void onItemClick(MenuItem2 menuItem, View anchorView);
  }

}
