// Stand-in for Google Play's billing library: SKU details read from the store's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON is exposed as public fields here, where the library offers getOriginalJson().
 */
public class SkuDetails {
    public final String originalJson;
    public final JSONObject parsedJson;

    public SkuDetails(String json) throws JSONException {
        this.originalJson = json;
        this.parsedJson = new JSONObject(json);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getType() {
        return parsedJson.optString("type");
    }

    public String getSkuPackageName() {
        return parsedJson.optString("packageName");
    }

    public String getSkuDetailsToken() {
        return parsedJson.optString("skuDetailsToken");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
