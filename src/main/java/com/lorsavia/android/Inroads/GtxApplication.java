/*
 * Stores the running Application in a static field in onCreate, so other code can reach it through
 * getInstance, which returns null until then. It also reads the subscriber id from
 * TelephonyManager and Settings.Secure.ANDROID_ID.
 */
package com.lorsavia.android.Inroads;

import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class GtxApplication extends Application {

    private static GtxApplication instance;

    public static GtxApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    // The phone's subscriber id; null without it or without the READ_PHONE_STATE permission.
    public String getSubscriberId() {
        try {
            return ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSubscriberId();
        } catch (SecurityException e) {
            Log.w("GtxApplication", "no permission to read the subscriber id");
            return null;
        }
    }

    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
