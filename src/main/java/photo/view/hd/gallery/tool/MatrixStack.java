/*
 * Holds a 4x4 transform in an array sized for 32 matrices, used at the current offset, and changes
 * it in place with android.opengl.Matrix.
 */
package photo.view.hd.gallery.tool;

import android.opengl.Matrix;

public class MatrixStack {
    private float matrix[];
    private float tmp_matrix[];
    private int offset;

    public MatrixStack() {
        allocate(32);
    }

    private void allocate(int nCapacity) {
        matrix = new float[nCapacity * 16];
        tmp_matrix = new float[32];
        loadIdentity();
    }

    public void transformVector(float[] v, float[] result) {
        Matrix.multiplyMV(result, 0, matrix, offset, v, 0);
    }

    public void loadIdentity() {
        Matrix.setIdentityM(matrix, offset);
    }

    public void rotate(float a, float x, float y, float z) {
        Matrix.setRotateM(tmp_matrix, 0, a, x, y, z);
        // Copies the current matrix into the second half of the scratch array, so the product is
        // read from the copy while being written back into matrix.
        System.arraycopy(matrix, offset, tmp_matrix, 16, 16);
        // Result is current times rotation, so the rotation applies to vectors before the existing
        // transform.
        Matrix.multiplyMM(matrix, offset, tmp_matrix, 16, tmp_matrix, 0);
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(matrix, offset, x, y, z);
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(matrix, offset, x, y, z);
    }
}
