/*
 * Pairs a Bitmap with a rotation in degrees and reports the rotated size and a Matrix that draws
 * the bitmap rotated about its centre into those rotated bounds.
 */
package photo.view.hd.gallery.tool;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatedBitmap {
    private Bitmap bitmap;
    private int rotation;

    public RotatedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rotation = 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getRotatedHeight() {
        if (isSideways()) {
            return bitmap.getWidth();
        }
        return bitmap.getHeight();
    }

    public Matrix getRotationMatrix() {
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            // Moves the bitmap centre to the origin, rotates, then moves to the centre of the
            // rotated bounds; a 400x300 bitmap at 90 degrees is shifted by (-200, -150), rotated
            // and shifted by (150, 200).
            matrix.preTranslate((float) (-(bitmap.getWidth() / 2)), (float) (-(bitmap.getHeight() / 2)));
            matrix.postRotate((float) rotation);
            matrix.postTranslate((float) (getRotatedWidth() / 2), (float) (getRotatedHeight() / 2));
        }
        return matrix;
    }

    public int getRotation() {
        return rotation;
    }

    public int getRotatedWidth() {
        if (isSideways()) {
            return bitmap.getHeight();
        }
        return bitmap.getWidth();
    }

    public boolean isSideways() {
        // An odd count of quarter turns swaps width and height: 90 and 270 give 1 and 3, and -90
        // gives -1, all sideways; a value such as 45 counts as 0 quarter turns.
        return ((rotation / 90) % 2) != 0;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setRotation(int i) {
        rotation = i;
    }
}
