// Stand-in for Google Play's billing library: a purchase read from the store's JSON and signature.
package com.android.billingclient.api;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON and signature are public fields here, where the library offers getters, and
 * PurchasesResult is built from a store bundle, unlike the library's, which takes a BillingResult
 * and a purchase list.
 */
public class Purchase {
    public final String originalJson;
    public final String signature;
    public final JSONObject parsedJson;

    public Purchase(String json, String signature) throws JSONException {
        this.originalJson = json;
        this.signature = signature;
        this.parsedJson = new JSONObject(json);
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(parsedJson.optString("obfuscatedAccountId", null),
                parsedJson.optString("obfuscatedProfileId", null));
    }

    public long getPurchaseTime() {
        return parsedJson.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return parsedJson.optString("purchaseToken");
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    // The purchases in a store's bundle (lists of purchase data and signatures); none without one.
    public static class PurchasesResult {
        public final List<Purchase> purchasesList = new ArrayList<>();

        public PurchasesResult(Bundle bundle) {
            List<String> data = bundle == null ? null : bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = bundle == null ? null : bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int index = 0; data != null && index < data.size(); index++) {
                try {
                    purchasesList.add(new Purchase(data.get(index), signatures.get(index)));
                } catch (JSONException e) {
                    Log.w("BillingClient", "Got an exception trying to decode the purchase: " + e);
                }
            }
        }
    }
}
