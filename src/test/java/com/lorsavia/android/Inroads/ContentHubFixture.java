package com.lorsavia.android.Inroads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.PlayStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// Plays the device's and the page's parts for tests and the start example.
public class ContentHubFixture {

    // Makes the Play Store stand-in reachable through the billing client's BIND intent.
    public static PlayStore installPlayStore() {
        Application application = RuntimeEnvironment.getApplication();
        PlayStore store = new PlayStore(application);
        ComponentName component = new ComponentName("com.android.vending", "com.android.vending.PlayStore");
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(application.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(application).setComponentNameAndServiceForBindService(component, store);
        return store;
    }

    public static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // The page's call through the WebView's "GtxApp", then whatever the main thread has to do after it.
    public static void loadProducts(MainActivity activity, String productsJson) {
        bridge(activity).loadProducts(productsJson);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void purchase(MainActivity activity, String productId, String productType) {
        bridge(activity).purchase(productId, productType);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity.ContentHubBridge bridge(MainActivity activity) {
        return (MainActivity.ContentHubBridge) shadowOf(activity.webView).getJavascriptInterface("GtxApp");
    }

    // Each message the app has sent to window.contentHubAction, read from its log.
    public static List<JSONObject> messages() throws JSONException {
        List<JSONObject> messages = new ArrayList<>();
        String call = "window.contentHubAction(";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GtxInAppPurchaseService")) {
            int start = item.msg.indexOf(call);
            if (start >= 0) {
                messages.add(new JSONObject(item.msg.substring(start + call.length(), item.msg.length() - 1)));
            }
        }
        return messages;
    }
}
