// Stand-in for Google Play's billing library: receives PURCHASES_UPDATED and hands its result and
// purchases to the purchases listener.
package com.android.billingclient.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Builds a billing result and purchase list from each broadcast's extras and passes both to the
 * listener.
 */
public class BillingBroadcastReceiver extends BroadcastReceiver {
    public final PurchasesUpdatedListener listener;
    public boolean registered;
    public final BillingBroadcastManager manager;

    public BillingBroadcastReceiver(BillingBroadcastManager manager, PurchasesUpdatedListener purchasesListener) {
        this.manager = manager;
        this.listener = purchasesListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        BillingResult result = BillingResults.result(BillingHelper.getResponseCode(extras, "BillingBroadcastManager"),
                BillingHelper.getDebugMessage(extras, "BillingBroadcastManager"));
        listener.onPurchasesUpdated(result, new Purchase.PurchasesResult(extras).purchasesList);
    }
}
