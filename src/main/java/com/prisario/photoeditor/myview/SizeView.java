/*
 * Shows three round size indicators in a row, aligned to the right. Each is built from the same
 * layered drawable, with layer 1 inset by a different amount so its inner dot grows from the first
 * view to the third. Clicking a dot while all are visible selects it, collapses all three onto the
 * rightmost slot, fades out the unselected ones, moves the fill colour and notifies the listener.
 * Clicking while collapsed expands them again. The alpha of the children doubles as the collapsed
 * flag. Both animator arrays are retargeted by child index, so child order must stay 0 to 2.
 */
package com.prisario.photoeditor.myview;

import photo.view.hd.gallery.R;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;


import com.lb.library.DensityUtil;

public class SizeView extends FrameLayout implements View.OnClickListener {
    private OnSizeChangedListener sizeChangedListener;
    private int iconSize;
    /**
     * Holds one fade animator and one move animator per child. Each is reused by setting a new
     * target and new values on every hide and show.
     */
    private ObjectAnimator[] fadeAnimators;
    private ObjectAnimator[] moveAnimators;

    private ImageView firstView;
    private ImageView secondView;
    private ImageView thirdView;

    private LayerDrawable firstDrawable;
    private LayerDrawable secondDrawable;
    private LayerDrawable thirdDrawable;

    /**
     * Index 0 to 2 of the chosen dot. It starts at 1, the middle view.
     */
    private int selectedIndex;
    /**
     * Holds the last colour given to updateColors or setIndicatorColor. A click reuses it to
     * recolour the newly selected dot.
     */
    private int selectedColor;

    public SizeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        iconSize = DensityUtil.dp2px(context, 28f);

        firstView = new ImageView(context);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(iconSize, iconSize);
        params1.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        params1.rightMargin = 0;
        firstView.setLayoutParams(params1);
        firstDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.size_indicator);
        int patting1 = DensityUtil.dp2px(context, 11f);
        // An 11dp inset on every side makes the first view's inner shape the smallest of the
        // three.
        firstDrawable.setLayerInset(1, patting1, patting1, patting1, patting1);
        firstView.setImageDrawable(firstDrawable);
        firstView.setOnClickListener(this);

        secondView = new ImageView(context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(iconSize, iconSize);
        params2.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        // Right margins step by 1.2 icon widths, leaving a 0.2 icon gap. For example, an 84px icon
        // gives margins of 0, 100 and 201px.
        params2.rightMargin = (int) (iconSize * 1.2f);
        secondView.setLayoutParams(params2);
        secondDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.size_indicator);
        int patting2 = DensityUtil.dp2px(context, 9f);
        secondDrawable.setLayerInset(1, patting2, patting2, patting2, patting2);
        secondView.setImageDrawable(secondDrawable);
        secondView.setOnClickListener(this);

        thirdView = new ImageView(context);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(iconSize, iconSize);
        params3.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        params3.rightMargin = (int) (iconSize * 2.4f);
        thirdView.setLayoutParams(params3);
        thirdDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.size_indicator);
        int patting3 = DensityUtil.dp2px(context, 7f);
        thirdDrawable.setLayerInset(1, patting3, patting3, patting3, patting3);
        thirdView.setImageDrawable(thirdDrawable);
        thirdView.setOnClickListener(this);

        addView(firstView);
        addView(secondView);
        addView(thirdView);

        // The start target and value do not matter. Hide and show set both before each start, so
        // clones of one animator serve all three views.
        ObjectAnimator hideAnimator1 = ObjectAnimator.ofFloat(firstView, "x", 0);
        ObjectAnimator hideAnimator2 = hideAnimator1.clone();
        ObjectAnimator hideAnimator3 = hideAnimator1.clone();
        moveAnimators = new ObjectAnimator[]{hideAnimator1, hideAnimator2, hideAnimator3};

        ObjectAnimator fadeHideAnimator1 = ObjectAnimator.ofFloat(firstView, "alpha", 1f, 0f);
        ObjectAnimator fadeHideAnimator2 = fadeHideAnimator1.clone();
        ObjectAnimator fadeHideAnimator3 = fadeHideAnimator1.clone();
        fadeAnimators = new ObjectAnimator[]{fadeHideAnimator1, fadeHideAnimator2, fadeHideAnimator3};

        selectedIndex = 1;
    }

    /**
     * Moves every dot onto the rightmost slot and fades the unselected ones, so only the selected
     * dot stays visible. It does nothing while any dot is below full alpha, which covers both a
     * running animation and the collapsed state.
     */
    public void hide() {
        if (isAnimating()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (selectedIndex != i) {
                fadeAnimators[i].setFloatValues(1, 0);
                fadeAnimators[i].setTarget(getChildAt(i));
                fadeAnimators[i].start();
            }
            // An end x of width minus one icon puts each child in the rightmost slot, stacking all
            // three there.
            moveAnimators[i].setFloatValues(getWidth() - iconSize);
            moveAnimators[i].setTarget(getChildAt(i));
            moveAnimators[i].start();
        }
    }

    /**
     * Any child with alpha other than 1 counts as animating. After hide ends, the unselected dots
     * stay at 0, so this remains true while collapsed.
     */
    public boolean isAnimating() {
        return firstView.getAlpha() != 1 || secondView.getAlpha() != 1 || thirdView.getAlpha() != 1;
    }

    /**
     * Sends each dot back to its own slot and fades the unselected ones in from 0. Unlike hide, it
     * has no guard.
     */
    public void show() {
        for (int i = 0; i < getChildCount(); i++) {
            if (selectedIndex != i) {
                fadeAnimators[i].setFloatValues(0, 1);
                fadeAnimators[i].setTarget(getChildAt(i));
                fadeAnimators[i].start();
            }
            // Slot x for index i is width - icon*(i+1) - 0.2*icon*i. With width 300 and icon 84, i
            // = 0, 1, 2 give 216, 115.2 and 14.4, close to the 216, 116 and 15 the right margins
            // give.
            moveAnimators[i].setFloatValues(getWidth() - iconSize * (i + 1) - iconSize * 0.2f * i);
            moveAnimators[i].setTarget(getChildAt(i));
            moveAnimators[i].start();
        }
    }

    /**
     * Fills the dot at index with color and the other two with translucent black. A white fill
     * also gets a 1px grey stroke; any other fill has its stroke cleared. An index outside 0 to 2
     * greys all three.
     */
    public void updateColors(int index, int color) {
        this.selectedColor = color;
        GradientDrawable shapeLayout1 = (GradientDrawable) firstDrawable.getDrawable(1);
        GradientDrawable shapeLayout2 = (GradientDrawable) secondDrawable.getDrawable(1);
        GradientDrawable shapeLayout3 = (GradientDrawable) thirdDrawable.getDrawable(1);
        int color1 = index == 0 ? color : 0x33000000;
        shapeLayout1.setColor(color1);
        int color2 = index == 1 ? color : 0x33000000;
        shapeLayout2.setColor(color2);
        int color3 = index == 2 ? color : 0x33000000;
        shapeLayout3.setColor(color3);
        if (Color.WHITE == color1) {
            shapeLayout1.setStroke(1, 0xff888888);
        } else {
            shapeLayout1.setStroke(0, 0);
        }
        if (Color.WHITE == color2) {
            shapeLayout2.setStroke(1, 0xff888888);
        } else {
            shapeLayout2.setStroke(0, 0);
        }
        if (Color.WHITE == color3) {
            shapeLayout3.setStroke(1, 0xff888888);
        } else {
            shapeLayout3.setStroke(0, 0);
        }
    }

    /**
     * Recolours only the selected dot and leaves the other two as they are. Any selectedIndex
     * other than 0 or 1 uses the third drawable.
     */
    public void setIndicatorColor(int color) {
        this.selectedColor = color;
        GradientDrawable shaperLayout = null;
        if (selectedIndex == 0) shaperLayout = (GradientDrawable) firstDrawable.getDrawable(1);
        else if (selectedIndex == 1) shaperLayout = (GradientDrawable) secondDrawable.getDrawable(1);
        else shaperLayout = (GradientDrawable) thirdDrawable.getDrawable(1);
        if (Color.WHITE == color) {
            shaperLayout.setStroke(1, 0xff888888);
        } else {
            shaperLayout.setStroke(0, 0);
        }
        shaperLayout.setColor(color);
    }

    /**
     * A click while some dot is below full alpha only expands the row. Otherwise the clicked view
     * becomes selected, the row collapses, the fill moves to the new selection and the listener
     * gets the index.
     */
    @Override
    public void onClick(View v) {
        if (isAnimating()) {
            show();
        } else {
            // Stays 0 if the view is none of the three.
            int index = 0;
            if (v == firstView) {
                index = 0;
            } else if (v == secondView) {
                index = 1;
            } else if (v == thirdView) {
                index = 2;
            }
            selectedIndex = index;
            hide();
            // Hide only starts animators, so the colour change shows at once with the stored
            // selectedColor.
            updateColors(selectedIndex, selectedColor);
            if (sizeChangedListener != null) {
                sizeChangedListener.onSizeChanged(selectedIndex);
            }
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int index);
    }
}
