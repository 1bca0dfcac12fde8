// Stand-in for Google Play's billing library: the billing client, talking to the Play Store
// stand-in (com.android.vending.PlayStore) that it binds to.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.PlayStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;

public class BillingClientImpl extends BillingClient {
    // 0 disconnected, 1 connecting, 2 connected, 3 closed
    public int clientState;
    public String libraryVersion;
    public BillingBroadcastManager broadcastManager;
    public Context context;
    public BillingServiceConnection serviceConnection;
    public PlayStore store;
    // store features, set on connection
    public boolean subscriptionsSupported;
    public boolean subscriptionsUpdateSupported;
    public boolean extraParamsSupported;
    public boolean pendingPurchasesSupported;
    public boolean offerIdTokenSupported;
    public boolean skuPackageNameSupported;
    public boolean multiItemSupported;
    public boolean pendingPurchasesEnabled;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillingClientImpl(String libraryVersion, Context context, PurchasesUpdatedListener purchasesListener) {
        this.libraryVersion = libraryVersion == null ? "stand-in" : libraryVersion;
        this.context = context.getApplicationContext();
        this.broadcastManager = new BillingBroadcastManager(this.context, purchasesListener);
    }

    public boolean isReady() {
        return clientState == 2 && store != null && serviceConnection != null;
    }

    // Hands a failed result to the purchases listener.
    public void notifyPurchasesUpdated(BillingResult result) {
        broadcastManager.receiver.listener.onPurchasesUpdated(result, null);
    }

    // Runs the callable on the client's executor; it is cancelled when not done in time.
    public Future executeAsync(Callable callable, long timeoutMillis, Runnable onTimeout) {
        Future future = executor.submit(callable);
        mainHandler.postDelayed(() -> {
            if (!future.isDone()) {
                future.cancel(true);
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, timeoutMillis);
        return future;
    }

    /**
     * This stub calls the listener on the calling thread before returning, where the billing
     * library acknowledges asynchronously.
     */
    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!isReady()) {
            listener.onAcknowledgePurchaseResponse(BillingResults.SERVICE_DISCONNECTED);
            return;
        }
        listener.onAcknowledgePurchaseResponse(BillingResults.result(store.acknowledge(params.purchaseToken), ""));
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(isReady() ? store.getPurchases(skuType) : null);
    }

    /**
     * This stub queries the store and calls the listener synchronously on the calling thread. The
     * billing library instead runs the query in the background and delivers the result later on
     * the main thread. Here, BillingConnectionHandler's nested callbacks finish inside its own
     * onBillingSetupFinished.
     */
    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!isReady()) {
            listener.onSkuDetailsResponse(BillingResults.SERVICE_DISCONNECTED, null);
            return;
        }
        Bundle response = store.getSkuDetails(params.skuType, params.skusList);
        BillingResult result = BillingResults.result(BillingHelper.getResponseCode(response, "BillingClient"),
                BillingHelper.getDebugMessage(response, "BillingClient"));
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String json : response.getStringArrayList("DETAILS_LIST")) {
                details.add(new SkuDetails(json));
            }
        } catch (JSONException e) {
            BillingHelper.logWarn("BillingClient", "Got a JSON exception trying to decode SkuDetails.");
            result.responseCode = 6;
            details = null;
        }
        listener.onSkuDetailsResponse(result, details);
    }
}
