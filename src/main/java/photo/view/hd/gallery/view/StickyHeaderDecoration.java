/*
 * Draws a floating label over a RecyclerView that shows the section title of the first visible
 * position, fetched from a SectionTitleProvider, on a rounded translucent background. The
 * constructor sets text size, colour, paddings, margins and background from dp and sp values, and
 * the setters can override them before the next draw. The layout manager must be a
 * LinearLayoutManager, since onDrawOver casts it.
 */
package photo.view.hd.gallery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtil;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {


    private SectionTitleProvider titleProvider;

    private Paint textPaint;

    private Drawable background;


    private int topMargin;
    private int leftMargin;
    private int bottomPadding;
    private int textPadding;
    private int rightPadding;

    /**
     * How far the background extends above the label's top edge.
     */
    private int verticalOffset;

    /**
     * Kept in pixels as the label's height; top plus textSize gives its bottom.
     */
    private int textSize;

    public StickyHeaderDecoration(Context context, SectionTitleProvider titleProvider) {
        this.titleProvider = titleProvider;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setTextSize(DensityUtil.sp2px(context, 14));
        setTextColor(0xFF333333);
        setTextPadding(DensityUtil.dp2px(context, 12));
        setRightPadding(DensityUtil.dp2px(context, 12));
        setVerticalOffset(DensityUtil.dp2px(context, 4));
        setBottomPadding(DensityUtil.dp2px(context, 4));
        setLeftMargin(DensityUtil.dp2px(context, 4));
        setTopMargin(DensityUtil.dp2px(context, 8));
        GradientDrawable backgroundMaksedDrawable = new GradientDrawable();
        backgroundMaksedDrawable.setCornerRadius(DensityUtil.dp2px(context, 10));
        backgroundMaksedDrawable.setColor(0xDBFFFFFF);
        setBackground(backgroundMaksedDrawable);
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public void setTextPadding(int textPadding) {
        this.textPadding = textPadding;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public void setTextColor(int color) {
        this.textPaint.setColor(color);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
    }


    /**
     * No space is reserved; the label is drawn over the items.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Child 0's holder decides whether the first adapter item is showing, while the title
        // comes from the first visible position.
        if (titleProvider != null && parent.getChildCount() != 0) {
            View view = parent.getChildAt(0);
            RecyclerView.ViewHolder holder = parent.findContainingViewHolder(view);
            if (holder == null) {
                return;
            }
            int adapterPosition = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
            String title = titleProvider.getSectionTitle(adapterPosition);
            if (title == null) {
                title = "";
            }

            // For top below: with textSize 42 and topMargin 24, a first item at top -20 gives top
            // 20 - 66 = -46; once it scrolls past -66, or any later item leads, top is 24.
            int left = leftMargin;
            // While the first item scrolls in, the header is pushed up with it
            int top = holder.getAdapterPosition() == 0 && view.getTop() > -(textSize + topMargin) ? -view.getTop() - (textSize + topMargin) : topMargin;
            int bottom = top + textSize;
            // The label is as wide as the measured title, and the background adds textPadding and
            // rightPadding on the right, e.g. left 12, text 100 and both paddings 36 give a
            // background from x 12 to 184, spanning top - verticalOffset to bottom +
            // bottomPadding.
            int right = (int) (left + textPaint.measureText(title));

            if (background != null) {
                background.setBounds(left, top - verticalOffset, right + textPadding + rightPadding, bottom + bottomPadding);
                background.draw(c);
            }
            // Text starts textPadding in from the background's left, and its baseline comes from
            // DensityUtil.getTextBaseline given the label's vertical midpoint.
            c.drawText(title, left + textPadding, DensityUtil.getTextBaseline(textPaint, (top + bottom) / 2), textPaint);
        }
    }
}
