/*
 * Builds a CommonDialog that sends the user to this app's system settings page, with the result
 * coming back under the builder's request code. Builder gathers the activity, optional Params and
 * the code. The constructor falls back to OK/Cancel Params, and show fills in a default message,
 * the settings button text and both listeners before showing.
 */
package com.lb.library.permission;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lb.library.dialog.CommonDialog;

import photo.view.hd.gallery.R;

/**
 * Shown after a permission was denied for good: OK opens the app's page in the system settings
 * for a result with the request code; Cancel returns that request code at once with
 * RESULT_CANCELED. Either way the activity hears back in onActivityResult.
 */
public class SettingsDialog {

    private final Activity activity;
    private final CommonDialog.Params params;
    private final int requestCode;

    private SettingsDialog(Builder builder) {
        this.activity = builder.activity;
        // Without params, Params.create supplies the Cancel text the negative button needs; the OK
        // text is replaced in show.
        this.params = builder.params != null ? builder.params : CommonDialog.Params.create(builder.activity);
        this.requestCode = builder.requestCode;
    }

    public void show() {
        if (TextUtils.isEmpty(params.message)) {
            // Only an empty message is filled in; a message from the caller is kept, while the
            // positive text and both listeners are always overwritten in the given Params.
            params.message = activity.getString(R.string.lib_permission_settings_message);
        }
        params.positiveButtonText = activity.getString(R.string.lib_permission_settings);
        params.positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, requestCode);
            }
        };
        params.negativeButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // createPendingResult delivers to this activity's onActivityResult; FLAG_ONE_SHOT
                // lets it fire once, and FLAG_IMMUTABLE, which exists from API 23, is added there.
                int flags = PendingIntent.FLAG_ONE_SHOT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags |= PendingIntent.FLAG_IMMUTABLE;
                }
                try {
                    activity.createPendingResult(requestCode, new Intent(), flags).send(Activity.RESULT_CANCELED);
                } catch (PendingIntent.CanceledException ignored) {
                }
            }
        };
        CommonDialog.show(activity, params);
    }

    public static class Builder {
        private final Activity activity;
        private CommonDialog.Params params;
        /**
         * Stays 0 when setRequestCode is not called.
         */
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDialogParams(CommonDialog.Params params) {
            this.params = params;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public SettingsDialog build() {
            return new SettingsDialog(this);
        }
    }
}
