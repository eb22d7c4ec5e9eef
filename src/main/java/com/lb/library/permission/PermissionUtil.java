/*
 * Checks and requests runtime permissions and folds each outcome into one denial callback.
 * requestPermissions either asks the system at once or first shows the request's rationale dialog
 * through CommonDialog. The activity passes its onRequestPermissionsResult to this class, which
 * collects the permissions that were not granted and calls onPermissionsDenied. Cancelling the
 * rationale dialog reports every requested permission as denied without asking the system, but
 * only to an activity that implements PermissionCallbacks.
 */
package com.lb.library.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lb.library.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    /**
     * There is no "granted" callback: onPermissionsDenied follows every result, with the denied
     * permissions (possibly none), and the caller checks hasPermissions there.
     */
    public interface PermissionCallbacks {
        void onPermissionsDenied(int requestCode, List<String> deniedPermissions);

        void onCameraPermissionDenied(int requestCode, List<String> deniedPermissions);
    }

    /**
     * True only when every permission is granted; an empty list gives true because the loop never
     * runs.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the system for the permissions. When the system advises explaining first (the user
     * has declined before) and the request carries a message, that message is shown in a dialog
     * first: OK asks, Cancel counts as a denial.
     */
    public static void requestPermissions(final PermissionRequest request) {
        final Activity activity = request.getActivity();
        final String[] permissions = request.getPermissions();
        CommonDialog.Params params = request.getDialogParams();
        if (params != null && !TextUtils.isEmpty(params.message) && shouldShowRationale(activity, permissions)) {
            // Both listeners are written into the request's own Params and replace any the caller
            // set.
            params.positiveButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode());
                }
            };
            params.negativeButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An activity that does not implement PermissionCallbacks hears nothing of the
                    // cancel; the list is a new ArrayList, so the receiver may change it.
                    if (activity instanceof PermissionCallbacks) {
                        ((PermissionCallbacks) activity).onPermissionsDenied(request.getRequestCode(),
                                new ArrayList<>(Arrays.asList(permissions)));
                    }
                }
            };
            CommonDialog.show(activity, params);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode());
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallbacks callbacks) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching grant result counts as denied; e.g. permissions [A,
            // B] with results [GRANTED] give denied [B].
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        callbacks.onPermissionsDenied(requestCode, denied);
    }

    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // A single permission that wants an explanation is enough to show the dialog for the
            // whole set.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
