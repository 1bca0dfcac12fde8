// Stand-in for the Play Store's billing service, which the billing client binds to through
// "com.android.vending.billing.InAppBillingService.BIND". It keeps a catalog of SKU details and
// the owned purchases in memory; both are empty ("unpaid") until a test's own call adds to them.
package com.android.vending;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStore extends Binder {
    private final Context context;
    private final Map<String, JSONObject> catalog = new LinkedHashMap<>();
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();

    public PlayStore(Context context) {
        this.context = context;
    }

    // A test's own call: a SKU for sale, as SKU details JSON (productId, type "inapp" or "subs", price, ...).
    public synchronized void addSku(String skuDetailsJson) throws JSONException {
        JSONObject sku = new JSONObject(skuDetailsJson);
        catalog.put(sku.getString("productId"), sku);
    }

    // A test's own call: pays for a SKU, records the purchase and gives the buy screen's result data.
    public synchronized Intent pay(String productId) throws JSONException {
        JSONObject purchase = new JSONObject()
                .put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", context.getPackageName())
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("acknowledged", false);
        owned.put(productId, purchase);
        return new Intent().putExtras(purchasesBundle(Collections.singletonList(purchase)));
    }

    public synchronized boolean isAcknowledged(String productId) {
        return owned.containsKey(productId) && owned.get(productId).optBoolean("acknowledged");
    }

    public boolean isBillingSupported(int apiVersion, String type) {
        return apiVersion >= 3 && apiVersion <= 17 && (type.equals("inapp") || type.equals("subs"));
    }

    public synchronized Bundle getSkuDetails(String type, List<String> productIds) {
        ArrayList<String> details = new ArrayList<>();
        for (String productId : productIds) {
            JSONObject sku = catalog.get(productId);
            if (sku != null && sku.optString("type").equals(type)) {
                details.add(sku.toString());
            }
        }
        Bundle response = response(0);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    public synchronized Bundle getPurchases(String type) {
        List<JSONObject> purchases = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            JSONObject sku = catalog.get(purchase.optString("productId"));
            if (sku != null && sku.optString("type").equals(type)) {
                purchases.add(purchase);
            }
        }
        return purchasesBundle(purchases);
    }

    // 4 (item unavailable) for an unknown SKU or type, 7 (already owned), else 0 and a BUY_INTENT.
    public synchronized Bundle getBuyIntent(int apiVersion, String productId, String type, Bundle extras) {
        JSONObject sku = catalog.get(productId);
        if (sku == null || !sku.optString("type").equals(type)) {
            return response(4);
        }
        if (owned.containsKey(productId)) {
            return response(7);
        }
        Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("productId", productId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle response = response(0);
        response.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
        return response;
    }

    // 0 once the owned purchase with that token is acknowledged, 8 (item not owned) without one.
    public synchronized int acknowledge(String purchaseToken) {
        for (JSONObject purchase : owned.values()) {
            if (purchase.optString("purchaseToken").equals(purchaseToken)) {
                try {
                    purchase.put("acknowledged", true);
                } catch (JSONException e) {
                    return 6;
                }
                return 0;
            }
        }
        return 8;
    }

    private static Bundle response(int code) {
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", code);
        return response;
    }

    private static Bundle purchasesBundle(List<JSONObject> purchases) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : purchases) {
            data.add(purchase.toString());
            signatures.add(sign(purchase.toString()));
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    // The stand-in signs with a digest of the purchase data, not with a key.
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
