// Stand-in for Google Play's billing library: asks the store for a buy intent.
package com.android.billingclient.api;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class BuyIntentCall implements Callable<Bundle> {
    private final BillingClientImpl client;
    private final SkuDetails sku;
    private final String type;

    public BuyIntentCall(BillingClientImpl client, SkuDetails sku, String type) {
        this.client = client;
        this.sku = sku;
        this.type = type;
    }

    @Override
    public Bundle call() {
        return client.store.getBuyIntent(3, sku.getSku(), type, null);
    }
}
