/*
 * Reacts to the end of billing setup. On response code 0 it queries details for every id in
 * service.productIds twice: first as "inapp", then, inside the first callback, as "subs". It
 * prices service.products from both answers, sends the list to the page, and only then asks the
 * service to query and send purchases. Any other code sends one error message and nothing else.
 */
package billing.listeners;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.lorsavia.android.Inroads.services.GtxInAppPurchaseService;

import org.json.JSONArray;

// On a good connection: prices the products as in-app products and as subscriptions, sends the
// product list, then the purchases. On a failed one: sends the error message.
public class BillingConnectionHandler implements BillingClientStateListener {

    private final GtxInAppPurchaseService service;

    public BillingConnectionHandler(GtxInAppPurchaseService service) {
        this.service = service;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // A failed setup never reaches the queries, so the page gets the error and no product
        // list, as ProductListTest.unreachablePlayStoreSendsError expects.
        if (result.responseCode != 0) {
            service.notifyContentHubOfPurchaseStatus(service.buildPurchaseObject("error", false, null, null));
            return;
        }
        service.billingClient.querySkuDetailsAsync(detailsParams("inapp"), (inappResult, inappDetails) ->
                service.billingClient.querySkuDetailsAsync(detailsParams("subs"), (subsResult, subsDetails) -> {
                    JSONArray products = service.addPricesToProducts(service.products, "inapp", inappDetails);
                    // The subscription pass runs on the list already priced for in-app products,
                    // so both kinds end up priced in one array.
                    products = service.addPricesToProducts(products, "subscription", subsDetails);
                    service.sendProductListToContentHub(products);
                    service.queryAndSendPurchases();
                }));
    }

    /**
     * Both queries send the same id list and differ only in skuType, which is "subs" here while
     * the page's product type is "subscription".
     */
    private SkuDetailsParams detailsParams(String skuType) {
        SkuDetailsParams params = new SkuDetailsParams();
        params.skuType = skuType;
        params.skusList = service.productIds;
        return params;
    }
}
