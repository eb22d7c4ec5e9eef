/*
 * PagerAdapter base that keeps a holder object for each live page. instantiateItem asks createPage
 * for a holder, stamps its position, binds it, adds its view to the container and records it;
 * destroyItem removes both the view and the record. getItemPosition tells the pager to rebuild
 * pages whose position is out of range or that the subclass reports stale, so notifyDataSetChanged
 * refreshes those pages.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.LinkedList;
import java.util.List;

public abstract class ItemPagerAdapter<T extends ItemPagerAdapter.ItemHolder> extends PagerAdapter {
    /**
     * Holds only the pages currently instantiated; subclasses walk it through getItems to reach a
     * page by position.
     */
    private final List<T> items = new LinkedList<>();

    public abstract void bindPage(T item);

    public abstract T createPage(int position);

    public abstract boolean isItemStale(T item);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the holder returned from instantiateItem.
        T item = (T) ((ItemHolder) object);
        container.removeView(item.view);
        this.items.remove(item);
    }

    @Override
    public int getItemPosition(Object object) {
        // When the adapter is empty, every existing page is dropped.
        if (getCount() != 0) {
            T item = (T) ((ItemHolder) object);
            // The range check runs first, so isItemStale is only called with a position below
            // getCount().
            if (item.getPosition() >= getCount() || isItemStale(item)) {
                // The pager destroys this page and instantiates it again.
                return POSITION_NONE;
            }
        } else {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    public static class ItemHolder {
        private int position;
        public View view;

        public ItemHolder(View view) {
            this.view = view;
        }

        public int getPosition() {
            return this.position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    public List<T> getItems() {
        return this.items;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T item = createPage(position);
        // The position must be set before bindPage, because subclasses read it to choose their
        // data.
        item.setPosition(position);
        bindPage(item);
        container.addView(item.view);
        this.items.add(item);
        return item;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is matched to its view through the holder's view field.
        return view == ((ItemHolder) object).view;
    }
}
