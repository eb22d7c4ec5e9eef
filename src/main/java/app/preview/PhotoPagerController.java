/*
 * Shows a list of photos in a full-screen ViewPager, one zoomable TouchImageView per page loaded
 * with Glide, and keeps the activity title at "position/count". showPhotos swaps in a list, jumps
 * to the given page without a scroll animation and makes the pager visible. After that, each page
 * change updates the title through onPageSelected, and getCurrentPath reads the path of the photo
 * on the current page.
 */
package app.preview;

import app.photo.editor.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;


import com.bumptech.glide.Glide;

import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.myview.TouchImageView;

import java.util.ArrayList;

public class PhotoPagerController implements ViewPager.OnPageChangeListener {

    private PictureSelectActivity activity;

    private ViewPager viewPager;

    private PhotoPagerAdapter adapter;

    public PhotoPagerController(PictureSelectActivity activity) {
        this.activity = activity;
        this.viewPager = (ViewPager) activity.findViewById(R.id.photo_pager);
        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    public String getCurrentPath() {
        // Needs showPhotos to have run first; photos is null until then.
        return adapter.getPhotos().get(viewPager.getCurrentItem()).path;
    }

    public void hide() {
        viewPager.setVisibility(View.GONE);
    }

    public boolean isShown() {
        return viewPager.isShown();
    }

    public void showPhotos(ArrayList<Photo> photos, int position) {
        adapter.setPhotos(photos);
        // setCurrentItem reports no page selection when the pager already sits on that index, so
        // the title is set here in that case; staying on index 3 of 10 photos gives "4/10".
        if (viewPager.getCurrentItem() == position)
            activity.updateTitle((position + 1) + "/" + adapter.getCount());
        viewPager.setCurrentItem(position, false);
        viewPager.setVisibility(View.VISIBLE);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pages count from 0 and the title from 1, so page 0 of 5 shows "1/5".
        activity.updateTitle((position + 1) + "/" + adapter.getCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class PhotoPagerAdapter extends PagerAdapter {

        private ArrayList<Photo> photos;

        private ViewGroup.LayoutParams layoutParams;

        public PhotoPagerAdapter() {
            // One shared params object makes every page fill the pager.
            this.layoutParams = new ViewGroup.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page's object is the view itself, which isViewFromObject compares by identity
            // and destroyItem removes.
            ImageView imageView = new TouchImageView(activity);
            imageView.setLayoutParams(layoutParams);
            Glide.with(activity).load(photos.get(position).path).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so a new list shows no images from the old one.
            return POSITION_NONE;
        }

        public ArrayList<Photo> getPhotos() {
            return photos;
        }

        public void setPhotos(ArrayList<Photo> photos) {
            this.photos = photos;
            notifyDataSetChanged();
        }

    }

}
