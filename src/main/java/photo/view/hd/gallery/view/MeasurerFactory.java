package photo.view.hd.gallery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import photo.view.hd.gallery.R;

/**
 * Measurers that size a view by an aspect ratio (width / height).
 */
public class MeasurerFactory {

    /** Height follows the width: height = width / ratio. */
    public static final int MODE_BY_WIDTH = 0;
    /** Width follows the height: width = height * ratio, as for a horizontal strip of tiles. */
    public static final int MODE_BY_HEIGHT = 1;

    /**
     * Takes the space the parent offers and returns the width and height measure specs.
     */
    public interface Measurer {
        int[] measure(int width, int height);
    }

    public static Measurer create(final int mode, final float ratio) {
        return new Measurer() {
            @Override
            public int[] measure(int width, int height) {
                float r = ratio > 0 ? ratio : 1f;
                int w, h;
                if (mode == MODE_BY_HEIGHT) {
                    h = height;
                    w = Math.round(height * r);
                } else {
                    w = width;
                    h = Math.round(width / r);
                }
                return new int[]{View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)};
            }
        };
    }

    /**
     * Reads app:square_a_by_width and app:square_b_ratio (the SquareLayout attributes); null when
     * neither is set, so the view measures as usual.
     */
    public static Measurer fromAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return null;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SquareLayout);
        try {
            if (!ta.hasValue(R.styleable.SquareLayout_square_a_by_width)
                    && !ta.hasValue(R.styleable.SquareLayout_square_b_ratio)) {
                return null;
            }
            boolean byWidth = ta.getBoolean(R.styleable.SquareLayout_square_a_by_width, true);
            return create(byWidth ? MODE_BY_WIDTH : MODE_BY_HEIGHT,
                    ta.getFloat(R.styleable.SquareLayout_square_b_ratio, 1f));
        } finally {
            ta.recycle();
        }
    }
}
