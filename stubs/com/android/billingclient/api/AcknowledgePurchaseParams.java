// Stand-in for Google Play's billing library: acknowledge parameters.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    public String purchaseToken;
}
