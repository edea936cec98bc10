// Stand-in: the ad library and its configuration are not rebuilt in this project (there are no ads),
// so there is no ad app id. Only what DebugDialog calls.
package com.quasator.storyhighlightmaker;

import android.content.Context;
import android.util.Log;

public class AdLibConfigGenerator {
    private static final String TAG = "AdLibConfigGenerator";

    /**
     * Logs and returns the ad app id line shown by DebugDialog.
     */
    public static String logAppId(Context context) {
        String appId = context.getString(R.string.debug_no_ad_app_id);
        Log.i(TAG, appId);
        return appId;
    }
}
