package lib.compat.sdk.impl;

import android.content.Context;
import android.os.StrictMode;

/**
 * API 24 and up: the app hands file:// Uris to the editor and to other apps, which the platform's
 * default VM policy punishes with FileUriExposedException. A fresh policy without that penalty is
 * set.
 */
public class Api24Impl extends Api21Impl {

    @Override
    public void apply(Context context) {
        super.apply(context);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
