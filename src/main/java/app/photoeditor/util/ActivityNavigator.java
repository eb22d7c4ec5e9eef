/*
 * Starts the editor's screens and the system image picker for a result, packing each target's
 * input the way that target is handed it: a data Uri for the editor, a string extra for share,
 * crop and mosaic, and an action string for the selector. Results come back to the calling
 * Activity's onActivityResult under the request code, so callers must pick codes they can tell
 * apart.
 */
package app.photoeditor.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.photoeditor.activity.MosaicActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.activity.ShareActivity;

/**
 * 跨 Activity 导航 Intent 封装。
 * 统一管理 Activity 间的启动参数和跳转方式。
 */
public class ActivityNavigator {

    public static void openEditor(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The request code is fixed at 1 here, so callers match share results against that value
     * rather than one of their own.
     */
    public static void openShare(Activity activity, String path) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, 1);
    }

    public static void openCrop(Activity activity, String imagePath, int requestCode) {
        Intent intent = new Intent(activity, CropActivity.class);
        // Crop and mosaic each take the image path under their own extra key, CROP_PATH and
        // MOSAIC_PATH, not the share screen's "path".
        intent.putExtra("CROP_PATH", imagePath);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openMosaic(Activity activity, String imagePath, int requestCode) {
        Intent intent = new Intent(activity, MosaicActivity.class);
        intent.putExtra("MOSAIC_PATH", imagePath);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openSelector(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PictureSelectActivity.class);
        intent.setAction("PICTURE_SELECT_ACTIVITY_SELECT_ONE");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickImage(Activity activity, int requestCode) {
        // An implicit ACTION_PICK limited to image MIME types, so any installed gallery app may
        // answer; the chosen image comes back as the result Intent's data.
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
