// Stand-in for Google Play's billing library: shows the store's buy screen (BUY_INTENT) and
// broadcasts its result as PURCHASES_UPDATED to the billing client.
package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        try {
            startIntentSenderForResult(buyIntent.getIntentSender(), 100, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            BillingHelper.logWarn("ProxyBillingActivity", "Got exception while trying to start a purchase flow: " + e);
            onActivityResult(100, RESULT_CANCELED, null);
        }
    }

    // Without an OK result from the buy screen the user cancelled (1).
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent update = new Intent("com.android.vending.billing.PURCHASES_UPDATED").setPackage(getPackageName());
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            update.putExtras(data.getExtras());
        } else {
            update.putExtra("RESPONSE_CODE", 1);
        }
        sendBroadcast(update);
        finish();
    }
}
