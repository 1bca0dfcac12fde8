/*
 * Turns purchase updates into page messages. A non-zero code or a null list gives one "purchase"
 * message with success false. Otherwise each purchase gives its own "purchase" message, so an
 * empty OK list sends nothing.
 */
package billing.listeners;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.lorsavia.android.Inroads.services.GtxInAppPurchaseService;

import java.util.List;

// Sends the page one purchase message per purchase of an OK result, or one failure message.
public class PurchaseUpdateHandler implements PurchasesUpdatedListener {

    private final GtxInAppPurchaseService service;

    public PurchaseUpdateHandler(GtxInAppPurchaseService service) {
        this.service = service;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.responseCode != 0 || purchases == null) {
            service.notifyContentHubOfPurchaseStatus(service.buildPurchaseObject("purchase", false, null, null));
            return;
        }
        for (Purchase purchase : purchases) {
            // The whole list is passed along with this purchase's sku; buildPurchaseObject picks
            // the matching entry.
            service.notifyContentHubOfPurchaseStatus(service.buildPurchaseObject("purchase", true, purchases, purchase.getSku()));
        }
    }
}
