/*
 * Builds a WebView with JavaScript enabled, registers a ContentHubBridge as "GtxApp", then loads
 * R.string.content_hub_url. The page drives billing through the bridge. loadProducts builds a new
 * GtxInAppPurchaseService from the product list and starts its connection. purchase hands a
 * product to that service's purchase flow, and is dropped while no service exists. Both post their
 * work with runOnUiThread, so purchaseService is written and read on the UI thread only.
 */
package com.lorsavia.android.Inroads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorsavia.android.Inroads.services.GtxInAppPurchaseService;

import org.json.JSONArray;
import org.json.JSONException;

// Shows the Content Hub page in a WebView and gives the page the bridge "GtxApp".
public class MainActivity extends Activity {

    public WebView webView;
    public GtxInAppPurchaseService purchaseService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Added before loadUrl because a WebView exposes injected objects only to pages loaded
        // after the call.
        webView.addJavascriptInterface(new ContentHubBridge(), "GtxApp");
        setContentView(webView);
        webView.loadUrl(getString(R.string.content_hub_url));
    }

    // Called by the page from its own thread; the work runs on the UI thread.
    public class ContentHubBridge {

        // productsJson: [{"productId": "...", "productType": "inapp" | "subscription"}, ...]
        @JavascriptInterface
        public void loadProducts(final String productsJson) {
            runOnUiThread(() -> {
                try {
                    // Each call replaces the previous service; invalid JSON only logs and leaves
                    // purchaseService unchanged.
                    purchaseService = new GtxInAppPurchaseService(MainActivity.this, webView, new JSONArray(productsJson));
                    purchaseService.startConnection();
                } catch (JSONException e) {
                    Log.e("MainActivity", "products are not a JSON array: " + e);
                }
            });
        }

        @JavascriptInterface
        public void purchase(final String productId, final String productType) {
            runOnUiThread(() -> {
                if (purchaseService != null) {
                    purchaseService.launchPurchaseFlow(MainActivity.this, productId, productType);
                }
            });
        }
    }
}
