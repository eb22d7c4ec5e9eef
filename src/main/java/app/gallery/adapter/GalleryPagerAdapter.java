/*
 * Serves a fixed list of prebuilt GalleryRecyclerView pages to a ViewPager, adding a page to the
 * container when it is instantiated and removing it when it is destroyed. Each page view doubles
 * as its own key, which isViewFromObject checks by identity.
 */
package app.gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import photo.view.hd.gallery.view.GalleryRecyclerView;

public class GalleryPagerAdapter extends PagerAdapter {
    private List<GalleryRecyclerView> views;
    private List<String> titles;

    public GalleryPagerAdapter(List<GalleryRecyclerView> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores whatever it receives.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles wrap by the page index modulo their count, so with 2 titles page 3 gets the title
        // at index 1; a non-null titles list must not be empty.
        return titles != null ? titles.get(position % titles.size()) : "";
    }

    @Override
    public void finishUpdate(View view) {
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are always rebuilt when the data set changes
        return POSITION_NONE;
    }
}
