/*
 * Builds fixed folder paths under the primary external storage root once, when the class loads:
 * the root itself and the Video and Favorite folders under DCIM.
 */
package photo.view.hd.gallery.tool;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public static final String externalRoot = Environment.getExternalStorageDirectory().getPath();

    public static final String videoDir;

    public static final String favoriteDir;

    static {
        String cameraDir = externalRoot + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;

        // These paths have no trailing slash, so callers add their own separator.
        videoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Video";

        favoriteDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Favorite";

        String searchDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Search";
    }

}
