// Stand-in for Google Play's billing library: holds the receiver of purchase updates.
package com.android.billingclient.api;

import android.content.Context;

public class BillingBroadcastManager {
    public final Context context;
    public final BillingBroadcastReceiver receiver;

    public BillingBroadcastManager(Context context, PurchasesUpdatedListener purchasesListener) {
        this.context = context;
        this.receiver = new BillingBroadcastReceiver(this, purchasesListener);
    }
}
