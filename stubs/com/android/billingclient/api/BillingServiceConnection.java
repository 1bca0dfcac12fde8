// Stand-in for Google Play's billing library: the client's connection to the Play Store.
package com.android.billingclient.api;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.PlayStore;

/**
 * The binder is cast straight to PlayStore, so the store must be bound in-process, and setup
 * always reports OK whatever the support checks return, unlike the library, which reports failures
 * at setup.
 */
public class BillingServiceConnection implements ServiceConnection {
    private final BillingClientImpl client;
    private final BillingClientStateListener listener;

    public BillingServiceConnection(BillingClientImpl client, BillingClientStateListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        BillingHelper.logVerbose("BillingClient", "Billing service connected.");
        PlayStore store = (PlayStore) service;
        client.store = store;
        client.subscriptionsSupported = store.isBillingSupported(3, "subs");
        client.subscriptionsUpdateSupported = store.isBillingSupported(5, "subs");
        client.extraParamsSupported = store.isBillingSupported(6, "inapp");
        client.pendingPurchasesSupported = store.isBillingSupported(9, "inapp");
        client.offerIdTokenSupported = store.isBillingSupported(14, "inapp");
        client.skuPackageNameSupported = store.isBillingSupported(15, "inapp");
        client.multiItemSupported = store.isBillingSupported(12, "inapp");
        client.pendingPurchasesEnabled = client.pendingPurchasesSupported;
        client.clientState = 2;
        listener.onBillingSetupFinished(BillingResults.OK);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        BillingHelper.logWarn("BillingClient", "Billing service disconnected.");
        client.store = null;
        client.clientState = 0;
    }
}
