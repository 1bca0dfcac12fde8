/*
 * Exercises the bridge's purchase call after setUp has loaded ProductListTest's products against
 * its catalog. Each case checks the last message sent to the page. The cases are an unknown id, an
 * already-owned product answered with a restore, a paid buy, a cancelled buy, and the order of the
 * billing client's refusals. startedBuyScreen checks that the purchase started
 * ProxyBillingActivity carrying a BUY_INTENT PendingIntent. It also checks that the proxy then
 * starts that intent's sender for a result.
 */
package com.lorsavia.android.Inroads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.vending.PlayStore;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

// The page asks to buy, and the store's answer comes back to it.
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {

    private PlayStore store;
    private MainActivity activity;

    @Before
    public void setUp() throws JSONException {
        store = ProductListTest.storeWithCatalog();
        activity = ContentHubFixture.startApp();
        // The load already leaves two messages, the product list and the purchase status, before
        // any purchase call.
        ContentHubFixture.loadProducts(activity, ProductListTest.PRODUCTS);
    }

    @Test
    public void unknownProductSendsError() throws JSONException {
        // An id missing from the catalog gives an error message and starts no activity.
        ContentHubFixture.purchase(activity, "unknown", "inapp");

        assertMessage("error", "FAILURE");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ownedProductIsRestored() throws JSONException {
        // Owning the product first turns the request into a "restore" instead of a buy screen.
        store.pay("article");
        ContentHubFixture.purchase(activity, "article", "inapp");

        JSONObject restore = assertMessage("restore", "SUCCESS");
        assertEquals("article", restore.getString("productId"));
        // A restore carries a yyyy-MM-dd date, not the purchase time in milliseconds.
        assertTrue(restore.getString("transactionDate").matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(store.isAcknowledged("article"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void paidPurchaseIsSentAndAcknowledged() throws JSONException {
        ContentHubFixture.purchase(activity, "article", "inapp");
        ProxyBillingActivity proxy = startedBuyScreen();
        ShadowActivity.IntentSenderRequest buyScreen = shadowOf(proxy).getLastIntentSenderRequest();

        // store.pay returns the result Intent that the proxy receives with RESULT_OK, which leads
        // to the purchase message.
        shadowOf(proxy).callOnActivityResult(buyScreen.requestCode, Activity.RESULT_OK, store.pay("article"));
        // Idling the main looper runs what the result posted before the assertions read the log.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject purchase = assertMessage("purchase", "SUCCESS");
        assertEquals("article", purchase.getString("productId"));
        assertFalse(purchase.getString("signature").isEmpty());
        assertTrue(purchase.getString("transactionId").startsWith("GPA."));
        assertTrue(store.isAcknowledged("article"));
        // The proxy finishes itself once the result is passed on.
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void cancelledPurchaseSendsFailure() throws JSONException {
        ContentHubFixture.purchase(activity, "monthly", "subscription");
        ProxyBillingActivity proxy = startedBuyScreen();

        shadowOf(proxy).callOnActivityResult(shadowOf(proxy).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertMessage("purchase", "FAILURE");
    }

    // launchBillingFlow stops at its first refusal: subscriptions, extra params, offer id tokens.
    @Test
    public void billingFlowRefusalsInOrder() throws JSONException {
        // The packageName and the offer_id_token give the two products extra needs that the client
        // checks after subscription support.
        store.addSku("{\"productId\": \"yearly\", \"type\": \"subs\", \"packageName\": \"com.other\"}");
        store.addSku("{\"productId\": \"offer\", \"type\": \"inapp\", \"offer_id_token\": \"token\"}");
        BillingClientImpl client = (BillingClientImpl) activity.purchaseService.billingClient;
        // The flags are changed after setUp because the client sets them when it connects.
        client.subscriptionsSupported = false;
        client.extraParamsSupported = false;
        ContentHubFixture.purchase(activity, "yearly", "subscription");
        assertMessage("purchase", "FAILURE");
        assertTrue(warned("doesn't support subscriptions."));
        // With subscriptions off, the first check refuses, so the extra params check never runs.
        assertFalse(warned("doesn't support extra params"));

        client.subscriptionsSupported = true;
        // With subscriptions allowed, the same product now stops at the extra params check.
        ContentHubFixture.purchase(activity, "yearly", "subscription");
        assertMessage("purchase", "FAILURE");
        assertTrue(warned("doesn't support extra params"));

        client.extraParamsSupported = true;
        client.offerIdTokenSupported = false;
        ContentHubFixture.purchase(activity, "offer", "inapp");
        assertMessage("purchase", "FAILURE");
        // Five messages: two from setUp plus one failure for each of the three refused purchases.
        assertEquals(5, ContentHubFixture.messages().size());
        // No refusal opened a buy screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private ProxyBillingActivity startedBuyScreen() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), started.getComponent().getClassName());
        PendingIntent buyIntent = started.getParcelableExtra("BUY_INTENT");
        assertNotNull(buyIntent);
        ProxyBillingActivity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, started).setup().get();
        // The proxy must launch exactly the sender from BUY_INTENT, for a result.
        assertEquals(buyIntent.getIntentSender(), shadowOf(proxy).getLastIntentSenderRequest().intentSender);
        return proxy;
    }

    private static JSONObject assertMessage(String type, String success) throws JSONException {
        List<JSONObject> messages = ContentHubFixture.messages();
        // Only the newest message is checked, since setUp and earlier steps leave messages before
        // it.
        JSONObject last = messages.get(messages.size() - 1);
        assertEquals(type, last.getString("type"));
        assertEquals(success, last.getJSONObject("response").getString("success"));
        return last;
    }

    private static boolean warned(String text) {
        // Refusal warnings are logged under the "BillingClient" tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
