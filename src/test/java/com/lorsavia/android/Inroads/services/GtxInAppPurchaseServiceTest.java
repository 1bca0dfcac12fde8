/*
 * Tests the service's helpers directly, on a service built with an empty product list that never
 * connects, using hand-made SkuDetails and Purchase objects. It checks how addPricesToProducts
 * filters and prices products and what getPrice returns for an id without details. It also checks
 * how buildPurchaseObject sets purchaseState, transactionDate and the fields present, by message
 * type and by whether the id matches a purchase.
 */
package com.lorsavia.android.Inroads.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lorsavia.android.Inroads.ContentHubFixture;
import com.lorsavia.android.Inroads.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The rules that the product list and the purchase messages rest on.
@RunWith(RobolectricTestRunner.class)
public class GtxInAppPurchaseServiceTest {

    private GtxInAppPurchaseService service;

    @Before
    public void setUp() {
        MainActivity activity = ContentHubFixture.startApp();
        // startConnection is never called, so only the helpers that need no billing connection
        // run.
        service = new GtxInAppPurchaseService(activity, activity.webView, new JSONArray());
    }

    @Test
    public void pricesProductsOfTheTypeAndLeavesOutThoseWithoutType() throws JSONException {
        JSONArray products = new JSONArray("[{\"productId\": \"a\", \"productType\": \"inapp\"},"
                + " {\"productId\": \"b\", \"productType\": \"subscription\"}, {\"productId\": \"c\"}]");
        List<SkuDetails> details = Collections.singletonList(new SkuDetails("{\"productId\": \"a\", \"price\": \"$1.00\"}"));

        JSONArray priced = service.addPricesToProducts(products, "inapp", details);

        // "c" has no productType and is left out; "b" stays in place unpriced because this call
        // adds only in-app prices.
        assertEquals(2, priced.length());
        assertEquals("$1.00", priced.getJSONObject(0).getString("productPrice"));
        assertFalse(priced.getJSONObject(1).has("productPrice"));
        // With no details for "b", getPrice returns the error string built from the id.
        assertEquals("ERR: no price found for b", service.getPrice("b", details));
    }

    @Test
    public void purchaseStateAndTransactionDateFollowTheMessageType() throws JSONException {
        List<Purchase> purchases = Arrays.asList(purchase("pending", 4), purchase("bought", 0));

        JSONObject restore = new JSONObject(service.buildPurchaseObject("restore", true, purchases, "pending"));
        JSONObject bought = new JSONObject(service.buildPurchaseObject("purchase", true, purchases, "bought"));

        // Raw state 4 becomes purchaseState 2, and raw state 0 becomes 1.
        assertEquals(2, restore.getInt("purchaseState"));
        // A "restore" formats its date as yyyy-MM-dd; a "purchase" keeps purchaseTime in
        // milliseconds, 1700000000000 here.
        assertTrue(restore.getString("transactionDate").matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals(1, bought.getInt("purchaseState"));
        assertEquals(1700000000000L, bought.getLong("transactionDate"));
    }

    @Test
    public void productIdMatchingNoPurchaseGivesOnlyHeaderAndResponse() throws JSONException {
        // "other" matches no purchase in the list, so the message holds only type and response.
        JSONObject message = new JSONObject(service.buildPurchaseObject("purchase", true,
                Collections.singletonList(purchase("bought", 0)), "other"));

        assertFalse(message.has("productId"));
        assertFalse(message.has("transactionId"));
        assertEquals("purchase", message.getString("type"));
        assertEquals("SUCCESS", message.getJSONObject("response").getString("success"));
    }

    private static Purchase purchase(String productId, int purchaseState) throws JSONException {
        // The fixed purchaseTime lets the test compare transactionDate exactly.
        return new Purchase("{\"productId\": \"" + productId + "\", \"purchaseState\": " + purchaseState
                + ", \"purchaseTime\": 1700000000000, \"purchaseToken\": \"token-" + productId + "\"}", "signature");
    }
}
