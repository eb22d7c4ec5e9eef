/*
 * Plane geometry for the pattern view. distance returns the Euclidean length, and isWithinCircle
 * compares squared lengths without a square root, so a point exactly on the rim counts as outside.
 */
package photo.view.hd.gallery.view.lock;

public class GeometryUtils {

    static double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    static boolean isWithinCircle(double circleCenterX, double circleCenterY, double radius, double pointX, double pointY) {
        return (circleCenterX - pointX) * (circleCenterX - pointX) + (circleCenterY - pointY) * (circleCenterY - pointY) < radius
                * radius;
    }
}
