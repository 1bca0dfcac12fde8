/*
 * Runs the whole product-list path. It installs a PlayStore with a two-item catalog, starts
 * MainActivity and passes a JSON list to the bridge's loadProducts. It then reads back the
 * messages logged under GtxInAppPurchaseService. The cases cover pricing, an owned subscription,
 * an unreachable store and an entry without productId.
 */
package com.lorsavia.android.Inroads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.PlayStore;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The page's products come back priced, then the owned purchases.
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    /**
     * "unknown" is in no catalog, so it stays in the list with an error price instead of being
     * dropped.
     */
    static final String PRODUCTS = "[{\"productId\": \"article\", \"productType\": \"inapp\"},"
            + " {\"productId\": \"monthly\", \"productType\": \"subscription\"},"
            + " {\"productId\": \"unknown\", \"productType\": \"inapp\"}]";

    static PlayStore storeWithCatalog() throws JSONException {
        PlayStore store = ContentHubFixture.installPlayStore();
        store.addSku("{\"productId\": \"article\", \"type\": \"inapp\", \"price\": \"$1.99\"}");
        // The catalog says "subs" where the page says "subscription"; BillingConnectionHandler
        // bridges the two names.
        store.addSku("{\"productId\": \"monthly\", \"type\": \"subs\", \"price\": \"$4.99\"}");
        return store;
    }

    @Test
    public void pricedProductListThenCancelWithoutSubscription() throws JSONException {
        storeWithCatalog();
        ContentHubFixture.loadProducts(ContentHubFixture.startApp(), PRODUCTS);

        List<JSONObject> messages = ContentHubFixture.messages();
        // Exactly two messages: the product list, then the purchase status, which is "cancel" when
        // nothing is owned.
        assertEquals(2, messages.size());
        assertEquals("productlist", messages.get(0).getString("type"));
        JSONArray products = messages.get(0).getJSONArray("products");
        assertEquals("$1.99", products.getJSONObject(0).getString("productPrice"));
        assertEquals("$4.99", products.getJSONObject(1).getString("productPrice"));
        // A product absent from the store's answer keeps its place with "ERR: no price found for "
        // plus its id.
        assertEquals("ERR: no price found for unknown", products.getJSONObject(2).getString("productPrice"));
        assertEquals("cancel", messages.get(1).getString("type"));
    }

    @Test
    public void ownedSubscriptionIsSentAndAcknowledged() throws JSONException {
        PlayStore store = storeWithCatalog();
        // Paying before the load makes "monthly" owned by the time purchases are queried after the
        // product list.
        store.pay("monthly");
        ContentHubFixture.loadProducts(ContentHubFixture.startApp(), PRODUCTS);

        List<JSONObject> messages = ContentHubFixture.messages();
        assertEquals(2, messages.size());
        JSONObject purchase = messages.get(1);
        assertEquals("purchase", purchase.getString("type"));
        assertEquals("monthly", purchase.getString("productId"));
        assertTrue(purchase.getString("transactionId").startsWith("GPA."));
        assertEquals(1, purchase.getInt("purchaseState"));
        assertFalse(purchase.getString("signedData").isEmpty());
        assertEquals("SUCCESS", purchase.getJSONObject("response").getString("success"));
        // The load path alone acknowledges the owned purchase in the store.
        assertTrue(store.isAcknowledged("monthly"));
    }

    @Test
    public void unreachablePlayStoreSendsError() throws JSONException {
        // Without installPlayStore nothing answers the billing bind, so only the single error
        // message arrives.
        ContentHubFixture.loadProducts(ContentHubFixture.startApp(), PRODUCTS);

        List<JSONObject> messages = ContentHubFixture.messages();
        assertEquals(1, messages.size());
        assertEquals("error", messages.get(0).getString("type"));
        assertEquals("FAILURE", messages.get(0).getJSONObject("response").getString("success"));
    }

    @Test
    public void productWithoutIdKeepsIdsReadBeforeIt() throws JSONException {
        storeWithCatalog();
        MainActivity activity = ContentHubFixture.startApp();
        ContentHubFixture.loadProducts(activity, "[{\"productId\": \"article\", \"productType\": \"inapp\"},"
                + " {\"productType\": \"inapp\"}, {\"productId\": \"monthly\", \"productType\": \"subscription\"}]");

        // Ids are read only up to the entry without productId, so "monthly" after it is never
        // queried. It gets the error price, and the id-less entry is missing from the sent list,
        // which has two products.
        assertEquals(Arrays.asList("article"), activity.purchaseService.productIds);
        JSONArray products = ContentHubFixture.messages().get(0).getJSONArray("products");
        assertEquals(2, products.length());
        assertEquals("$1.99", products.getJSONObject(0).getString("productPrice"));
        assertEquals("ERR: no price found for monthly", products.getJSONObject(1).getString("productPrice"));
    }
}
