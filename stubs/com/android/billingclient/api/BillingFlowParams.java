// Stand-in for Google Play's billing library: billing flow parameters.
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * Fields are public and set directly here, with no builder, unlike the library's class, which is
 * built through BillingFlowParams.newBuilder().
 */
public class BillingFlowParams {
    public boolean skuHasPackageName;
    public String obfuscatedAccountId;
    public String oldSku;
    public String oldSkuPurchaseToken;
    public String obfuscatedProfileId;
    public int prorationMode;
    public ArrayList<SkuDetails> skuDetailsList;
    public boolean vrPurchaseFlow;

    public String getOldSkuPurchaseToken() {
        return oldSkuPurchaseToken;
    }

    public int getProrationMode() {
        return prorationMode;
    }

    public boolean isVrPurchaseFlow() {
        return vrPurchaseFlow;
    }

    public ArrayList<SkuDetails> getSkuDetailsList() {
        return skuDetailsList;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
