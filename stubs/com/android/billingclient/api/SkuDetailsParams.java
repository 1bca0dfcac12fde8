// Stand-in for Google Play's billing library: SKU details parameters (type, SKU ids).
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    public String skuType;
    public List<String> skusList;
}
