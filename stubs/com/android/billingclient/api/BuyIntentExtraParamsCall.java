// Stand-in for Google Play's billing library: asks the store for a buy intent with extra params.
package com.android.billingclient.api;

import android.os.Bundle;

import java.util.concurrent.Callable;

/**
 * The params argument is ignored here and only the extras bundle reaches the store.
 */
public class BuyIntentExtraParamsCall implements Callable<Bundle> {
    private final BillingClientImpl client;
    private final int apiVersion;
    private final SkuDetails sku;
    private final String type;
    private final Bundle extras;

    public BuyIntentExtraParamsCall(BillingClientImpl client, int apiVersion, SkuDetails sku, String type,
            BillingFlowParams params, Bundle extras) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.sku = sku;
        this.type = type;
        this.extras = extras;
    }

    @Override
    public Bundle call() {
        return client.store.getBuyIntent(apiVersion, sku.getSku(), type, extras);
    }
}
