// Stand-in for Google Play's billing library: asks the store for a buy intent that replaces
// the flow's old SKU.
package com.android.billingclient.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

public class BuyIntentToReplaceSkusCall implements Callable<Bundle> {
    private final BillingClientImpl client;
    private final BillingFlowParams params;
    private final SkuDetails sku;

    public BuyIntentToReplaceSkusCall(BillingClientImpl client, BillingFlowParams params, SkuDetails sku) {
        this.client = client;
        this.params = params;
        this.sku = sku;
    }

    @Override
    public Bundle call() {
        Bundle extras = new Bundle();
        extras.putStringArrayList("skusToReplace", new ArrayList<>(Collections.singletonList(params.oldSku)));
        return client.store.getBuyIntent(5, sku.getSku(), "subs", extras);
    }
}
