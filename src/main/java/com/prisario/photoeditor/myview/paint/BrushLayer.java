package com.prisario.photoeditor.myview.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * What a stroke is painted with: a plain colour, or a picture (placed by a matrix, clamped or
 * tiled) seen through the stroke.
 */
public class BrushLayer {
    private final int color;
    private final Bitmap bitmap;
    private final Matrix matrix;
    private final Shader.TileMode tileX, tileY;
    private float scale = 1f;

    public BrushLayer(int color) {
        this.color = color;
        this.bitmap = null;
        this.matrix = null;
        this.tileX = this.tileY = Shader.TileMode.CLAMP;
    }

    public BrushLayer(Bitmap bitmap) {
        this(bitmap, null);
    }

    public BrushLayer(Bitmap bitmap, Matrix matrix) {
        this(bitmap, matrix, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    public BrushLayer(Bitmap bitmap, Matrix matrix, Shader.TileMode tileX, Shader.TileMode tileY) {
        this.color = 0;
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    /**
     * The ratio of the picture to the screen the layer was made for.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getColor() {
        return color;
    }

    public void apply(Paint paint) {
        if (bitmap == null) {
            paint.setShader(null);
            paint.setColor(color);
        } else {
            BitmapShader shader = new BitmapShader(bitmap, tileX, tileY);
            if (matrix != null) {
                shader.setLocalMatrix(matrix);
            }
            paint.setColor(0xFF000000);
            paint.setShader(shader);
        }
    }
}
