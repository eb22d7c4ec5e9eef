package com.prisario.photoeditor.myview.collage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.entity.CollagePhoto;

import app.photo.editor.R;

/**
 * One cell of the collage: shows its photo cropped to the cell, turned and flipped as the photo
 * says, with rounded corners, and a border while it is selected.
 */
public class JigsawModelView extends AppCompatImageView {
    private CollagePhoto collagePhoto;
    // the picture as loaded (filters applied), before rotation and flips
    private Bitmap source;
    private boolean needDrawBoundary;
    private float radius;
    private final Paint boundaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    // counts loads, so that only the result of the latest one is shown
    int loadToken;

    public JigsawModelView(Context context, CollagePhoto photo) {
        super(context);
        this.collagePhoto = photo;
        setScaleType(ScaleType.CENTER_CROP);
        boundaryPaint.setStyle(Paint.Style.STROKE);
        boundaryPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        boundaryPaint.setColor(context.getResources().getColor(R.color.theme_color));
    }

    public CollagePhoto getCollagePhoto() {
        return collagePhoto;
    }

    void setCollagePhoto(CollagePhoto photo) {
        this.collagePhoto = photo;
    }

    public boolean isNeedDrawBoundary() {
        return needDrawBoundary;
    }

    public void setNeedDrawBoundary(boolean needDrawBoundary) {
        this.needDrawBoundary = needDrawBoundary;
        invalidate();
    }

    void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    void setSource(Bitmap source) {
        this.source = source;
        refreshTransform();
    }

    /**
     * Shows the loaded picture turned by the photo's rotation, then flipped on the screen axes.
     */
    void refreshTransform() {
        if (source == null) {
            setImageDrawable(null);
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(collagePhoto.getRotation());
        matrix.postScale(collagePhoto.isFlipHorizontal() ? -1 : 1, collagePhoto.isFlipVertical() ? -1 : 1);
        setImageBitmap(matrix.isIdentity() ? source
                : Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        if (radius > 0) {
            canvas.save();
            clipPath.reset();
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        if (needDrawBoundary) {
            float half = boundaryPaint.getStrokeWidth() / 2;
            bounds.inset(half, half);
            canvas.drawRoundRect(bounds, radius, radius, boundaryPaint);
        }
    }
}
