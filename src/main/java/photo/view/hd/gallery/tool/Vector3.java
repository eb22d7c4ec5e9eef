/*
 * Mutable 3D float vector whose operations change this instance in place. add and subtract fold
 * another vector in, set and copyFrom overwrite all three fields, and isEqualTo compares exactly
 * with no tolerance.
 */
package photo.view.hd.gallery.tool;

public final class Vector3 {
    public void add(Vector3 v) {
        this.x += v.x;
        this.y += v.y;
        this.z += v.z;
    }

    public boolean isEqualTo(Vector3 v) {
        return this.x == v.x && this.y == v.y && this.z == v.z;
    }
    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void copyFrom(Vector3 v) {
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
    }

    public void subtract(Vector3 v) {
        this.x -= v.x;
        this.y -= v.y;
        this.z -= v.z;
    }
    @Override
    public String toString() {
        return new String("(" + x + ", " + y + ", " + z + ")");
    }

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.set(x, y, z);
    }

    public float x;
    public float y;
    public float z;
}
