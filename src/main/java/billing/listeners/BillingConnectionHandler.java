package billing.listeners;

import com.lorsavia.android.Inroads.services.GtxInAppPurchaseService;

import org.json.JSONArray;

import b.a.a.a.f;
import b.a.a.a.h;
import b.a.a.a.l;

// On a good connection: prices the products as in-app products and as subscriptions, sends the
// product list, then the purchases. On a failed one: sends the error message.
public class BillingConnectionHandler implements f {

    private final GtxInAppPurchaseService service;

    public BillingConnectionHandler(GtxInAppPurchaseService service) {
        this.service = service;
    }

    @Override
    public void a(h result) {
        if (result.a != 0) {
            service.notifyContentHubOfPurchaseStatus(service.buildPurchaseObject("error", false, null, null));
            return;
        }
        service.billingClient.a(detailsParams("inapp"), (inappResult, inappDetails) ->
                service.billingClient.a(detailsParams("subs"), (subsResult, subsDetails) -> {
                    JSONArray products = service.addPricesToProducts(service.products, "inapp", inappDetails);
                    products = service.addPricesToProducts(products, "subscription", subsDetails);
                    service.sendProductListToContentHub(products);
                    service.queryAndSendPurchases();
                }));
    }

    private l detailsParams(String skuType) {
        l params = new l();
        params.a = skuType;
        params.b = service.productIds;
        return params;
    }
}
