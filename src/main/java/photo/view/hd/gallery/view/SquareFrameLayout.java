/*
 * Measures a FrameLayout through a pluggable MeasurerFactory.Measurer, either from XML attributes
 * or set later with setSquare; without one it measures normally.
 */
package photo.view.hd.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    private MeasurerFactory.Measurer ratioCalculator;
    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratioCalculator = MeasurerFactory.fromAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(ratioCalculator != null) {
            // Takes the default size from the incoming specs, then passes the measurer's two
            // results to super.onMeasure as the width and height specs.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            int[] ints = ratioCalculator.measure(getMeasuredWidth(), getMeasuredHeight());
            super.onMeasure(ints[0], ints[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setSquare(MeasurerFactory.Measurer measurer) {
        ratioCalculator = measurer;
        requestLayout();
    }
}
