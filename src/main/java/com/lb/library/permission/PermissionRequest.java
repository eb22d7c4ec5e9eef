/*
 * Holds one permission request in final fields, built through Builder and read by
 * PermissionUtil.requestPermissions. Builder takes the activity, request code and permissions up
 * front and optional dialog params later; build copies these references into the request.
 */
package com.lb.library.permission;

import android.app.Activity;

import com.lb.library.dialog.CommonDialog;

/**
 * One runtime-permission request: the activity asking, its request code, the permissions and
 * the style (and rationale message) of the dialog shown before asking again.
 */
public class PermissionRequest {

    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final CommonDialog.Params dialogParams;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions;
        this.dialogParams = builder.dialogParams;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        // A copy is handed out, so callers cannot change the request's own array.
        return permissions.clone();
    }

    public CommonDialog.Params getDialogParams() {
        // The Params object itself is returned, not a copy, and PermissionUtil writes its button
        // listeners into it.
        return dialogParams;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private CommonDialog.Params dialogParams;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public Builder setDialogParams(CommonDialog.Params dialogParams) {
            this.dialogParams = dialogParams;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
