/*
 * Plays an endless slideshow of media items by stacking two full-size ImageViews and alternating
 * one animation on each. While the top image zooms and fades, its animation start loads the next
 * item into the image underneath. When the animation ends, that image is brought to the front and
 * starts its own animation, so the two listeners hand off to each other. setData must be called
 * before start, because it builds the views and animations. stop tears the views down again.
 * getIndex uses the time since the last switch to work out which item is currently visible.
 */
package photo.view.hd.gallery.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lb.library.AnimationListenerAdapter;

import java.util.List;

import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.view.GlideLoader;

public class SlideView extends RelativeLayout {

	/**
	 * Animations for the two image views; each one's end listener starts the other, which forms
	 * the loop.
	 */
	private Animation firstAnimation;
	private Animation secondAnimation;
	private ImageView firstImage;
	private ImageView secondImage;
	/**
	 * currentIndex always points one past the item loaded most recently, which getIndex relies on.
	 */
	private int currentIndex, itemCount;

	private long lastSwitchTime = 0;
	private List<MediaItem> items;

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initViews() {

		firstImage = new ImageView(getContext());
		secondImage = new ImageView(getContext());

		firstImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		firstImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		secondImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		secondImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

		firstImage.setBackgroundColor(Color.BLACK);
		secondImage.setBackgroundColor(Color.BLACK);

		// Loads the first item into firstImage before the views are added. secondImage is added
		// first, so firstImage is drawn on top.
		setNextImageBitmap(firstImage);
		addView(secondImage);
		addView(firstImage);

		firstAnimation = createAnimation();
		firstAnimation.setAnimationListener(new AnimationListenerAdapter() {

			// The next item loads into the hidden image while the visible one is still zooming, so
			// it is ready when the fade reveals it.
			@Override
			public void onAnimationStart(Animation animation) {
				lastSwitchTime = System.currentTimeMillis();
				setNextImageBitmap(secondImage);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				secondImage.bringToFront();
				secondImage.clearAnimation();
				secondImage.startAnimation(secondAnimation);
			}
		});

		secondAnimation = createAnimation();
		secondAnimation.setAnimationListener(new AnimationListenerAdapter() {

			@Override
			public void onAnimationStart(Animation animation) {
				lastSwitchTime = System.currentTimeMillis();
				setNextImageBitmap(firstImage);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				firstImage.bringToFront();
				firstImage.clearAnimation();
				firstImage.startAnimation(firstAnimation);
			}
		});

	}

	/**
	 * Builds one zoom-and-fade cycle timed from AppConfig.spanCount. With spanCount 3, the scale
	 * runs 3000 ms and the fade starts at 1600 ms and lasts 2000 ms. With spanCount 5, the scale
	 * runs 5000 ms and the fade runs from 3000 ms to 5000 ms.
	 */
	private Animation createAnimation() {
		AnimationSet animationSet = new AnimationSet(true);

		int wholeInterval = AppConfig.spanCount * 1000;
		int alphaDuration, alphaInterval;

		if (AppConfig.spanCount >= 5) {
			alphaInterval = (AppConfig.spanCount - 2) * 1000;
			alphaDuration = 2000;
		} else {
			alphaInterval = 100 + (AppConfig.spanCount * 1000) / 2;
			alphaDuration = 500 + (AppConfig.spanCount * 1000) / 2;
		}

		final ScaleAnimation scale = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(wholeInterval);
		scale.setFillAfter(true);

		Animation alpha = new AlphaAnimation(1f, 0f);
		alpha.setStartOffset(alphaInterval);
		alpha.setDuration(alphaDuration);
		alpha.setFillAfter(true);

		animationSet.addAnimation(scale);
		animationSet.addAnimation(alpha);

		return animationSet;
	}

	/**
	 * Wraps to the first item after the last, so the slideshow loops. items must not be empty.
	 */
	private void setNextImageBitmap(ImageView imageView) {
		if (currentIndex >= itemCount) {
			currentIndex = 0;
		}
		final MediaItem item = items.get(currentIndex);

		GlideLoader.loadImage(getContext(), item, imageView);
		++currentIndex;
	}

	/**
	 * Returns the item the viewer sees now. Once the time since the last switch passes roughly the
	 * fade start plus 500 ms, the image underneath (currentIndex - 1) counts as visible; before
	 * that it is still the top image (currentIndex - 2). With spanCount 3 the cutoff is 2000 ms. A
	 * negative index wraps to the last item.
	 */
	public MediaItem getIndex() {
		long currentTimeMillis = System.currentTimeMillis();
		int time = 0;
		if (AppConfig.spanCount >= 5) {
			time = (AppConfig.spanCount - 2) * 1000;
		} else {
			time = (AppConfig.spanCount * 1000) / 2;
		}
		time += 500;
		int index = 0;
		if (currentTimeMillis - lastSwitchTime > time) {
			index = currentIndex - 1;
		} else {
			index = currentIndex - 2;
		}
		if (index < 0) {
			index = itemCount - 1;
		}
		return items.get(index);
	}

	/**
	 * Must be called before start. It also loads the first image, and a later call after stop
	 * rebuilds the views that stop removed.
	 */
	public void setData(List<MediaItem> items, int index) {
		this.items = items;
		this.currentIndex = index;
		itemCount = items.size();
		initViews();
	}

	public void start() {
		setVisibility(VISIBLE);

		firstImage.clearAnimation();
		secondImage.clearAnimation();
		firstImage.startAnimation(firstAnimation);
	}

	/**
	 * Removes both image views, so the slideshow cannot be restarted without another setData.
	 */
	public void stop() {
		if (secondImage != null) {
			secondImage.clearAnimation();
		}
		if (firstImage != null) {
			firstImage.clearAnimation();
		}
		removeAllViews();
		setVisibility(View.GONE);
	}
}
