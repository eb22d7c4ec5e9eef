/*
 * Feeds the picker's two-page pager: the all-photos grid at position 0 and the album list at
 * position 1. Both fragments are created once in the constructor and returned by position; the
 * titles come from string resources. getFragmentTag rebuilds the tag the pager gives each page, so
 * a caller can find a page in the FragmentManager.
 */
package app.picker;

import app.R;
import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.brush.AlbumListFragment;
import app.brush.PhotoListFragment;

import java.util.ArrayList;

public class PickerPagerAdapter extends FragmentPagerAdapter {
   private String firstTitle;
   private ArrayList<Fragment> fragments = new ArrayList();
   private String secondTitle;

   public PickerPagerAdapter(Activity activity, FragmentManager fragmentManager) {
      super(fragmentManager);
      // List order sets page order: photos first, albums second.
      this.fragments.add(new PhotoListFragment());
      this.fragments.add(new AlbumListFragment());
      this.firstTitle = activity.getString(R.string.all_photos);
      this.secondTitle = activity.getString(R.string.album);
   }

   public int getCount() {
      return this.fragments.size();
   }

   public CharSequence getPageTitle(int position) {
      // Any position other than 0 gets the album title.
      return position == 0 ? this.firstTitle : this.secondTitle;
   }

   public Fragment getItem(int position) {
      return this.fragments.get(position);
   }

   // Tag of the page fragment at the given position inside the pager with the given view id
   public String getFragmentTag(int viewId, int position) {
      // Matches the tag FragmentPagerAdapter assigns to its pages; with the default item id equal
      // to the position, view id 7 at position 1 gives "android:switcher:7:1".
      return "android:switcher:" + viewId + ":" + getItemId(position);
   }
}
