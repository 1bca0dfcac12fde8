// Stand-in for a helper of Google Play's billing library (not served by Maven Central):
// logging and reading the store's result bundles.
package com.android.billingclient.api;

import android.os.Bundle;
import android.util.Log;

public class BillingHelper {

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    // The store's response code; a missing bundle is an error (6).
    public static int getResponseCode(Bundle bundle, String tag) {
        if (bundle == null) {
            logWarn(tag, "Unexpected null bundle received!");
            return 6;
        }
        return bundle.getInt("RESPONSE_CODE", 0);
    }

    public static String getDebugMessage(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}
