package billing.listeners;

import com.lorsavia.android.Inroads.services.GtxInAppPurchaseService;

import java.util.List;

import b.a.a.a.h;
import b.a.a.a.i;
import b.a.a.a.j;

// Sends the page one purchase message per purchase of an OK result, or one failure message.
public class PurchaseUpdateHandler implements j {

    private final GtxInAppPurchaseService service;

    public PurchaseUpdateHandler(GtxInAppPurchaseService service) {
        this.service = service;
    }

    @Override
    public void a(h result, List<i> purchases) {
        if (result.a != 0 || purchases == null) {
            service.notifyContentHubOfPurchaseStatus(service.buildPurchaseObject("purchase", false, null, null));
            return;
        }
        for (i purchase : purchases) {
            service.notifyContentHubOfPurchaseStatus(service.buildPurchaseObject("purchase", true, purchases, purchase.d()));
        }
    }
}
