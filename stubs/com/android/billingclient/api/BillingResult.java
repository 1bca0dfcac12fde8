// Stand-in for Google Play's billing library: a billing result.
package com.android.billingclient.api;

public class BillingResult {
    public int responseCode;
    public String debugMessage;

    @Override
    public String toString() {
        return "BillingResult " + responseCode + " " + debugMessage;
    }
}
