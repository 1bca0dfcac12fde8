package com.lorsavia.android.Inroads;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.vending.PlayStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the app under Robolectric and plays the page's part: hands it two products, then asks to
// buy one. Prints each message the app sends the page. Nothing is paid. Not part of the test run:
// mvn -B test -Dtest=StartExample
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        PlayStore store = ContentHubFixture.installPlayStore();
        store.addSku("{\"productId\": \"premium_article\", \"type\": \"inapp\", \"price\": \"$1.99\"}");
        store.addSku("{\"productId\": \"monthly_pass\", \"type\": \"subs\", \"price\": \"$4.99\"}");

        MainActivity activity = ContentHubFixture.startApp();
        System.out.println("page loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        ContentHubFixture.loadProducts(activity, "[{\"productId\": \"premium_article\", \"productType\": \"inapp\"},"
                + " {\"productId\": \"monthly_pass\", \"productType\": \"subscription\"}]");
        ContentHubFixture.purchase(activity, "premium_article", "inapp");
        for (JSONObject message : ContentHubFixture.messages()) {
            System.out.println("window.contentHubAction(" + message + ")");
        }

        Intent buyScreen = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + buyScreen.getComponent().getClassName()
                + " with BUY_INTENT " + buyScreen.getParcelableExtra("BUY_INTENT"));
        ProxyBillingActivity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, buyScreen).setup().get();
        System.out.println("buy screen started for a result: "
                + shadowOf(proxy).getLastIntentSenderRequest().intentSender);
    }
}
