/*
 * Connects a page shown in a WebView with the Play billing client. It keeps the page's product
 * list, opens the billing service connection, looks up SKU details, and either starts the buy
 * screen or reports a purchase the user already owns. Results go back to the page as JSON passed
 * to window.contentHubAction. The constructor builds the BillingClientImpl and the two handler
 * objects, and both handlers get a reference back to this instance. launchBillingFlow returns
 * SERVICE_DISCONNECTED unless the client is ready, so startConnection has to succeed before a
 * purchase can be launched. Every message to the page is built by buildPurchaseObject or
 * sendProductListToContentHub and then sent through evaluateJavascript on the shared webView.
 */
package com.lorsavia.android.Inroads.services;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import billing.listeners.BillingConnectionHandler;
import billing.listeners.PurchaseUpdateHandler;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingBroadcastManager;
import com.android.billingclient.api.BillingBroadcastReceiver;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingHelper;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingResults;
import com.android.billingclient.api.BillingServiceConnection;
import com.android.billingclient.api.BuyIntentCall;
import com.android.billingclient.api.BuyIntentExtraParamsCall;
import com.android.billingclient.api.BuyIntentToReplaceSkusCall;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lorsavia.android.Inroads.GtxApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one WebView and one product list. Every method reads the public fields set
 * in the constructor, so replacing a field later changes what all of them see.
 */
public class GtxInAppPurchaseService {

    public Context context;
    public WebView webView;
    /**
     * Product entries supplied by the page. Each entry is a JSON object; the constructor reads its
     * productId, and addPricesToProducts reads productType and productId.
     */
    public JSONArray products;
    /**
     * Product id strings copied from products in array order. Collection stops at the first entry
     * that throws a JSONException.
     */
    public List<String> productIds;
    /**
     * Always created as a BillingClientImpl in the constructor. startConnection and the purchase
     * flow cast it back to that class to reach its state fields.
     */
    public BillingClient billingClient;
    /**
     * Receives purchase updates from the billing client. launchBillingFlow reports each of its
     * failures there as well as returning them.
     */
    public PurchasesUpdatedListener purchaseListener;
    /**
     * Receives the setup result. startConnection either calls it directly or hands it to the
     * BillingServiceConnection.
     */
    public BillingClientStateListener billingStateListener;

    public GtxInAppPurchaseService(Context context, WebView webView, JSONArray products) {
        this.context = context;
        this.webView = webView;
        this.products = products;

        List<String> productIds = new ArrayList<String>();
        this.productIds = productIds;
        // A JSONException, for example an entry without productId, ends the loop. Ids collected
        // before the bad entry are kept, and construction goes on.
        try {
            for (int i = 0; i<products.length(); i++) {
                JSONObject product = (JSONObject) products.get(i);
                productIds.add(product.get("productId").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.purchaseListener = new PurchaseUpdateHandler(this);

        // A null context is rejected here, before any billing client exists. The product ids and
        // the purchase handler have already been set at this point.
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (this.purchaseListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        // The client is given purchaseListener, so purchase updates from the billing side reach
        // PurchaseUpdateHandler.
        this.billingClient = new BillingClientImpl(null, context, this.purchaseListener);
        // Built after billingClient, so the handler can reach a fully formed client through this
        // instance.
        this.billingStateListener = new BillingConnectionHandler(this);
    }

    // This method looks up the price for a particular productId in an input list of SkuDetails objects that
    // were previously retrieved from the BillingClient, then returns a String representation for display
    // in various UI places in an Inroads app.
    public String getPrice(String productId, List<SkuDetails> detailsList) {
        // Linear scan in which the first SkuDetails whose SKU matches wins. A missing "price" key
        // yields an empty string, because optString is used.
        for(SkuDetails details : detailsList) {
            Log.i("GtxInAppPurchaseService", details.getSku() + " != " + productId);
            if (details.getSku().equals(productId)) {
                return details.parsedJson.optString("price");
            }
        }
        // No match returns readable text instead of null. Example: productId "gold" with details
        // only for "silver" returns "ERR: no price found for gold", and addPricesToProducts stores
        // that text as productPrice.
        return ("ERR: no price found for " + productId);
    }

    // Establishes a BillingClient connection that we can use for in-app-purchasing
    // or querying for past purchases.
    public void startConnection() {
        // Without a client the method returns silently and the state listener is never told.
        if (this.billingClient == null) {
            return;
        }

        Log.i("GtxInAppPurchaseService", "startConnection " + this.billingClient);
        BillingClientStateListener stateListener = billingStateListener;
        BillingClientImpl client = (BillingClientImpl) billingClient;
        BillingResult result;
        // A ready client is reported as OK to the listener without rebinding.
        if (client.isReady()) {
            BillingHelper.logVerbose("BillingClient", "Service connection is valid. No need to re-initialize.");
            result = BillingResults.OK;
        } else {
            // Only states 1 and 3 stop a new attempt. Any other value, including 0 after an
            // earlier failed bind, goes on to bind again.
            int connectionState = client.clientState;
            if (connectionState == 1) {
                BillingHelper.logWarn("BillingClient", "Client is already in the process of connecting to billing service.");
                result = BillingResults.CLIENT_CONNECTING;
            } else if (connectionState == 3) {
                BillingHelper.logWarn("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                result = BillingResults.SERVICE_DISCONNECTED;
            } else {
                // The state is set to 1 before binding, so a second call made during the bind gets
                // CLIENT_CONNECTING instead of starting a second bind.
                client.clientState = 1;

                // register the receiver for purchase updates once
                BillingBroadcastManager broadcastManager = client.broadcastManager;
                BillingBroadcastReceiver broadcastReceiver = broadcastManager.receiver;
                Context receiverContext = broadcastManager.context;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The registered flag keeps repeated calls from registering the same receiver
                // twice.
                if (!broadcastReceiver.registered) {
                    receiverContext.registerReceiver(broadcastReceiver.manager.receiver, filter);
                    broadcastReceiver.registered = true;
                }

                BillingHelper.logVerbose("BillingClient", "Starting in-app billing setup.");
                client.serviceConnection = new BillingServiceConnection(client, stateListener);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                // Only the first resolved service is considered. A null or empty result falls
                // straight through to the unavailable path.
                List<ResolveInfo> services = client.context.getPackageManager().queryIntentServices(intent, 0);
                if (services != null && !services.isEmpty()) {
                    ResolveInfo info = services.get(0);
                    ServiceInfo serviceInfo = info.serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = info.serviceInfo.name;
                        String message;
                        // The resolved service must belong to com.android.vending and have a class
                        // name. Otherwise the bind is skipped and the device is reported as
                        // lacking a valid store.
                        if ("com.android.vending".equals(packageName) && className != null) {
                            ComponentName component = new ComponentName(packageName, className);
                            // bindService needs an explicit intent since Android 5.0, so the
                            // resolved component is set on a copy of the implicit intent.
                            Intent explicitIntent = new Intent(intent);
                            explicitIntent.setComponent(component);
                            // The library version travels with the bind intent for the service to
                            // read.
                            explicitIntent.putExtra("playBillingLibraryVersion", client.libraryVersion);
                            if (client.context.bindService(explicitIntent, client.serviceConnection, Context.BIND_AUTO_CREATE)) {
                                BillingHelper.logVerbose("BillingClient", "Service was bonded successfully.");
                                // On a successful bind the listener is not called from here.
                                // client.serviceConnection keeps the BillingServiceConnection built with
                                // stateListener.
                                return;
                            }
                            message = "Connection to Billing service is blocked.";
                        } else {
                            message = "The device doesn't have valid Play Store.";
                        }
                        BillingHelper.logWarn("BillingClient", message);
                    }
                }
                // Reached when no service resolves, the resolved service is not in the
                // com.android.vending package, or bindService refuses. All three end with
                // BillingResults.BILLING_UNAVAILABLE.
                client.clientState = 0;
                BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
                result = BillingResults.BILLING_UNAVAILABLE;
            }
        }
        // Reached by the ready, connecting, closed and unavailable paths. In those four cases the
        // listener hears the result before this method returns.
        stateListener.onBillingSetupFinished(result);
    }

    // Builds the purchase message passed to window.contentHubAction() in the WebView
    public String buildPurchaseObject(String type, boolean success, List<Purchase> purchases, String productId) {

        JSONObject purchaseObject = new JSONObject();
        JSONObject resultObject = new JSONObject();
        // The pattern uses the device's default locale and time zone, and it is applied only to
        // messages whose type is not "purchase".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            // type and mode always carry the same value.
            purchaseObject.put("type", type);
            purchaseObject.put("mode", type);
            purchaseObject.put("store", "google");
            purchaseObject.put("platform", "android");
            // Both ids come from the application singleton on every call, including error and
            // cancel messages that have no purchase.
            purchaseObject.put("subscriberId", GtxApplication.getInstance().getSubscriberId());
            purchaseObject.put("phoneId", GtxApplication.getInstance().getAndroidId());

            Purchase purchase = null;
            if (purchases != null && purchases.size()>0) {
                // A null productId takes the first purchase. A productId that matches nothing
                // leaves purchase null, so the message has only the header fields and the response.
                if (productId == null) {
                    purchase = purchases.get(0);
                } else {
                    for (Purchase candidate : purchases) {
                        if (candidate.getSku().equals(productId)) {
                            purchase = candidate;
                            break;
                        }
                    }
                }
            }
            if (purchase != null) {
                Log.i("GtxInAppPurchaseService", "generatePurchaseObject for sku: " + purchase.getSku());

                // acknowledge the purchase
                String purchaseToken = purchase.getPurchaseToken();
                // This IllegalArgumentException is not caught by the JSONException handler below,
                // so it reaches the caller of buildPurchaseObject.
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                AcknowledgePurchaseParams acknowledgeParams = new AcknowledgePurchaseParams();
                acknowledgeParams.purchaseToken = purchaseToken;
                AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        Log.i("GtxInAppPurchaseService", "Purchase acknowledged");
                    }
                };
                // An acknowledgement is sent each time a purchase is matched, which includes
                // restore messages and every message from queryAndSendPurchases. Its result only
                // goes to a log line.
                billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);

                // These repeat the platform and store values already put in the header.
                purchaseObject.put("platform", "android");
                purchaseObject.put("store", "google");
                purchaseObject.put("productId", purchase.getSku());

                purchaseObject.put("signature", purchase.signature);

                purchaseObject.put("obfuscatedAccountId", purchase.getAccountIdentifiers().obfuscatedAccountId);
                purchaseObject.put("obfuscatedProfileId", purchase.getAccountIdentifiers().obfuscatedProfileId);

                // orderId becomes an empty string when the purchase JSON has none.
                purchaseObject.put("transactionId", purchase.parsedJson.optString("orderId"));

                // A raw purchaseState of 4 is sent as 2 and every other value as 1. A missing
                // field defaults to 1, so it is also sent as 1. Example: raw 0 gives 1, raw 4
                // gives 2.
                purchaseObject.put("purchaseState", purchase.parsedJson.optInt("purchaseState", 1) == 4 ? 2 : 1);

                // The purchase token is sent under signedData, the same token passed to the
                // acknowledgement above.
                purchaseObject.put("signedData", purchase.getPurchaseToken());

                // Raw purchase time as a number, as getPurchaseTime returns it.
                purchaseObject.put("transactionTime", purchase.getPurchaseTime());

                // non-purchase messages carry the date as yyyy-MM-dd
                if (type.equals("purchase")) {
                    // For type "purchase", transactionDate carries the same raw number as
                    // transactionTime.
                    purchaseObject.put("transactionDate", purchase.getPurchaseTime());
                }
                else {
                    purchaseObject.put("transactionDate", dateFormat.format(new Date(purchase.getPurchaseTime())));
                }

                // developerPayload repeats the orderId value sent as transactionId.
                purchaseObject.put("developerPayload", purchase.parsedJson.optString("orderId"));
            }

            // The response object is filled before it is attached, so it always carries "SUCCESS"
            // or "FAILURE".
            resultObject.put("success", success ? "SUCCESS" : "FAILURE");
            purchaseObject.put("response", resultObject);

        } catch (JSONException e) {
            // A JSONException leaves purchaseObject holding whatever was put before it, and that
            // partial object is still returned.
            Log.e("GtxInAppPurchaseService", e.toString());
            e.printStackTrace();
        }

        Log.i("GtxInAppPurchaseService", "generatePurchaseObject: " + purchaseObject);
        return purchaseObject.toString();
    }

    public void launchPurchaseFlow(Activity activity, String productId, String prodType) {

        Log.i("GtxInAppPurchaseService", "purchase productId: " + productId + " prodType: " + prodType);

        // Always a one-element list holding the requested id.
        List productIds = new ArrayList();
        productIds.add(productId);

        ArrayList<String> skuList = null;
        String skuType = null;
        // TODO do we ever supply more than 1 product at a time?
        if (prodType.equals("subscription")) {
            skuList = new ArrayList<>(productIds);
            skuType = "subs";
        } else {
            skuList = new ArrayList<>(productIds);
            skuType = "inapp";
        }

        SkuDetailsParams skuDetailsParams = new SkuDetailsParams();
        skuDetailsParams.skuType = skuType;
        skuDetailsParams.skusList = skuList;

        // This callback runs when the SKU query answers, after launchPurchaseFlow has already
        // returned.
        SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> products) {

                Log.i("GtxInAppPurchaseService", "onSkuDetailsResponse " + result.responseCode + " " + result.debugMessage);
                Log.i("GtxInAppPurchaseService", " products " + products);

                // Only the first returned SkuDetails is used. A null or empty answer sends an
                // "error" message with FAILURE and no purchase fields.
                if (products != null && products.size() >= 1) {
                    // now that we have a list of matching products, we can launch a purchase flow
                    // for the selected productId
                    SkuDetails product = products.get(0);
                    ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                    skuDetailsList.add(product);

                    // validate the SKU details for the billing flow parameters
                    if (skuDetailsList.isEmpty()) {
                        throw new IllegalArgumentException("SkuDetails must be provided.");
                    }
                    for (int index = 0; index < skuDetailsList.size(); index++) {
                        if (skuDetailsList.get(index) == null) {
                            throw new IllegalArgumentException("SKU cannot be null.");
                        }
                    }
                    // Entries must share type and package name with the first entry, unless either
                    // side is play_pass_subs.
                    if (skuDetailsList.size() > 1) {
                        SkuDetails firstDetails = skuDetailsList.get(0);
                        String firstType = firstDetails.getType();
                        for (SkuDetails details : skuDetailsList) {
                            if (!firstType.equals("play_pass_subs") && !details.getType().equals("play_pass_subs")
                                    && !firstType.equals(details.getType())) {
                                throw new IllegalArgumentException("SKUs should have the same type.");
                            }
                        }
                        String firstPackageName = firstDetails.getSkuPackageName();
                        for (SkuDetails details : skuDetailsList) {
                            if (!firstType.equals("play_pass_subs") && !details.getType().equals("play_pass_subs")
                                    && !firstPackageName.equals(details.getSkuPackageName())) {
                                throw new IllegalArgumentException("All SKUs must have the same package name.");
                            }
                        }
                    }

                    BillingFlowParams flowParams = new BillingFlowParams();
                    // True whenever the product reports a non-empty package name.
                    // launchBillingFlow then requires extra-params support.
                    flowParams.skuHasPackageName = !skuDetailsList.get(0).getSkuPackageName().isEmpty();
                    // Leaving these null, zero or false means only skuHasPackageName can turn on
                    // hasExtraParams in launchBillingFlow.
                    flowParams.obfuscatedAccountId = null;
                    flowParams.obfuscatedProfileId = null;
                    flowParams.oldSku = null;
                    flowParams.oldSkuPurchaseToken = null;
                    flowParams.prorationMode = 0;
                    flowParams.skuDetailsList = skuDetailsList;
                    flowParams.vrPurchaseFlow = false;
                    Log.i("GtxInAppPurchaseService", flowParams.toString());

                    // Check if the user has already purchased this product
                    Log.i("GtxInAppPurchaseService", "Checking if sku was already purchased: " + product.getSku());

                    // Owned purchases are looked up by the product's type and matched on product
                    // id. A match sends a "restore" message instead of opening the buy screen.
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(product.getType());
                    Log.i("GtxInAppPurchaseService", "Number of purchases found: " + purchasesResult.purchasesList.size());
                    boolean alreadyPurchased = false;
                    String foundProductId = null;

                    if (purchasesResult.purchasesList.size() > 0) {
                        // The loop does not stop at a match. Every match has the same SKU, so
                        // foundProductId ends the same either way.
                        for(Purchase purchase : purchasesResult.purchasesList){
                            Log.i("GtxInAppPurchaseService", purchase.getSku());
                            if (purchase.getSku().equals(product.getSku())) {
                                alreadyPurchased = true;
                                Log.i("GtxInAppPurchaseService", "alreadyPurchased " + purchase.getSku());
                                foundProductId = purchase.getSku();
                            }
                        }
                    }

                    BillingResult billingResult = null;
                    if (alreadyPurchased) {
                        // build wrapper object, product list
                        String wrapperObject = buildPurchaseObject("restore", true, purchasesResult.purchasesList, foundProductId);
                        notifyContentHubOfPurchaseStatus(wrapperObject);
                    }
                    else {
                        // The result is only logged here. Failures also reach purchaseListener
                        // through notifyPurchasesUpdated inside launchBillingFlow.
                        billingResult = launchBillingFlow((BillingClientImpl) billingClient, activity, flowParams);
                        Log.i("GtxInAppPurchaseService", "launchBillingWorkflow responseCode " + billingResult.responseCode);
                    }
                }
                else {
                    Log.w("GtxInAppPurchaseService", "could not find product");
                    String wrapperObject = buildPurchaseObject( "error", false, null, null);
                    notifyContentHubOfPurchaseStatus(wrapperObject);
                }
            }
        };

        // The SKU query is asynchronous. Everything after it, including the owned-purchase check,
        // happens in the listener above.
        this.billingClient.querySkuDetailsAsync(skuDetailsParams, skuDetailsResponseListener);
    }

    // Starts the Play billing flow for the SKU in flowParams and returns the billing result.
    // Failures are also reported to the client's purchase listener.
    private BillingResult launchBillingFlow(BillingClientImpl client, Activity activity, BillingFlowParams flowParams) {
        // The checks run in a fixed order and stop at the first one that fails: not ready
        // (SERVICE_DISCONNECTED), subs unsupported (SUBSCRIPTIONS_NOT_SUPPORTED), replacement SKU
        // unsupported (SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED), extra params unsupported
        // (EXTRA_PARAMS_NOT_SUPPORTED), multi-item unsupported (MULTI_ITEM_NOT_SUPPORTED).
        if (!client.isReady()) {
            client.notifyPurchasesUpdated(BillingResults.SERVICE_DISCONNECTED);
            return BillingResults.SERVICE_DISCONNECTED;
        }

        // The first entry decides the SKU type and package name used for the whole request.
        ArrayList<SkuDetails> skuDetailsList = flowParams.getSkuDetailsList();
        SkuDetails skuDetails = skuDetailsList.get(0);
        String skuType = skuDetails.getType();
        // Only the type "subs" needs subscription support; every other type passes this check.
        if (skuType.equals("subs") && !client.subscriptionsSupported) {
            BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions.");
            client.notifyPurchasesUpdated(BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED);
            return BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED;
        }
        String oldSku = flowParams.oldSku;
        if (oldSku != null && !client.subscriptionsUpdateSupported) {
            BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions update.");
            client.notifyPurchasesUpdated(BillingResults.SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED);
            return BillingResults.SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED;
        }
        // flowParams.skuHasPackageName is set from a non-empty package name of the product in
        // launchPurchaseFlow. That alone makes this true, and then client.extraParamsSupported must
        // be set or the call returns BillingResults.EXTRA_PARAMS_NOT_SUPPORTED.
        boolean hasExtraParams = flowParams.vrPurchaseFlow || flowParams.obfuscatedAccountId != null
                || flowParams.obfuscatedProfileId != null || flowParams.prorationMode != 0 || flowParams.skuHasPackageName;
        if (hasExtraParams && !client.extraParamsSupported) {
            BillingHelper.logWarn("BillingClient", "Current client doesn't support extra params for buy intent.");
            client.notifyPurchasesUpdated(BillingResults.EXTRA_PARAMS_NOT_SUPPORTED);
            return BillingResults.EXTRA_PARAMS_NOT_SUPPORTED;
        }
        if (skuDetailsList.size() > 1 && !client.multiItemSupported) {
            BillingHelper.logWarn("BillingClient", "Current client doesn't support multi-item purchases.");
            client.notifyPurchasesUpdated(BillingResults.MULTI_ITEM_NOT_SUPPORTED);
            return BillingResults.MULTI_ITEM_NOT_SUPPORTED;
        }

        // Joins the entries' string forms with ", ", for log messages only. Example: two entries
        // give "a, b".
        String skuListText = "";
        for (int index = 0; index < skuDetailsList.size(); index++) {
            skuListText = skuListText + skuDetailsList.get(index);
            if (index < skuDetailsList.size() - 1) {
                skuListText = skuListText + ", ";
            }
        }
        BillingHelper.logVerbose("BillingClient",
                "Constructing buy intent for " + skuListText + ", item type: " + skuType);

        Callable callable;
        // With extra params, a Bundle of optional fields is built. The protocol level is chosen
        // below from what the client reports it supports.
        if (client.extraParamsSupported) {
            boolean pendingPurchasesSupported = client.pendingPurchasesSupported;
            boolean pendingPurchasesEnabled = client.pendingPurchasesEnabled;
            Bundle bundle = new Bundle();
            bundle.putString("playBillingLibraryVersion", client.libraryVersion);
            // prorationMode is written only when non-zero, so 0 adds nothing to the bundle.
            if (flowParams.getProrationMode() != 0) {
                bundle.putInt("prorationMode", flowParams.getProrationMode());
            }
            if (!TextUtils.isEmpty(flowParams.getObfuscatedAccountId())) {
                bundle.putString("accountId", flowParams.getObfuscatedAccountId());
            }
            if (!TextUtils.isEmpty(flowParams.getObfuscatedProfileId())) {
                bundle.putString("obfuscatedProfileId", flowParams.getObfuscatedProfileId());
            }
            if (flowParams.isVrPurchaseFlow()) {
                bundle.putBoolean("vr", true);
            }
            if (!TextUtils.isEmpty(flowParams.oldSku)) {
                bundle.putStringArrayList("skusToReplace",
                        new ArrayList<>(Arrays.asList(new String[]{flowParams.oldSku})));
            }
            if (!TextUtils.isEmpty(flowParams.getOldSkuPurchaseToken())) {
                bundle.putString("oldSkuPurchaseToken", flowParams.getOldSkuPurchaseToken());
            }
            if (!TextUtils.isEmpty(null)) {
                bundle.putString("oldSkuPurchaseId", null);
            }
            if (!TextUtils.isEmpty(null)) {
                bundle.putString("paymentsPurchaseParams", null);
            }
            // Pending purchases are enabled only when the client both supports them and has them
            // enabled.
            if (pendingPurchasesSupported && pendingPurchasesEnabled) {
                bundle.putBoolean("enablePendingPurchases", true);
            }

            // The three offer lists hold one entry per SKU, blanks included, so their positions
            // line up with skuDetailsList. skuDetailsTokens skips empty tokens.
            ArrayList<String> skuDetailsTokens = new ArrayList<>();
            ArrayList<String> offerIdTokens = new ArrayList<>();
            ArrayList<String> offerIds = new ArrayList<>();
            ArrayList<Integer> offerTypes = new ArrayList<>();
            boolean hasOfferIdTokens = false;
            boolean hasOfferIds = false;
            boolean hasOfferTypes = false;
            for (int index = 0; index < skuDetailsList.size(); index++) {
                SkuDetails details = skuDetailsList.get(index);
                if (!details.getSkuDetailsToken().isEmpty()) {
                    skuDetailsTokens.add(details.getSkuDetailsToken());
                }
                String offerIdToken = "";
                try {
                    // The offer id token is read from a fresh parse of originalJson, while
                    // offer_id and offer_type come from parsedJson.
                    offerIdToken = new JSONObject(details.originalJson).optString("offer_id_token");
                } catch (JSONException e) {
                    // an unparsable entry keeps an empty offer id token
                }
                String offerId = details.parsedJson.optString("offer_id");
                int offerType = details.parsedJson.optInt("offer_type");
                offerIdTokens.add(offerIdToken);
                // Each flag turns on if any single entry has a value. That one entry is enough to
                // send the whole list, blanks included.
                hasOfferIdTokens |= !TextUtils.isEmpty(offerIdToken);
                offerIds.add(offerId);
                hasOfferIds |= !TextUtils.isEmpty(offerId);
                offerTypes.add(offerType);
                hasOfferTypes |= offerType != 0;
            }
            if (!skuDetailsTokens.isEmpty()) {
                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
            }
            if (hasOfferIdTokens) {
                // Offer id tokens require client.offerIdTokenSupported. Without it the call returns
                // BillingResults.OFFER_ID_TOKEN_NOT_SUPPORTED before any buy request
                // is made.
                if (!client.offerIdTokenSupported) {
                    client.notifyPurchasesUpdated(BillingResults.OFFER_ID_TOKEN_NOT_SUPPORTED);
                    return BillingResults.OFFER_ID_TOKEN_NOT_SUPPORTED;
                }
                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
            }
            if (hasOfferIds) {
                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
            }
            if (hasOfferTypes) {
                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
            }
            boolean hasSkuPackageName;
            // An empty package name leaves hasSkuPackageName false, which keeps the protocol level
            // below 15.
            if (!TextUtils.isEmpty(skuDetails.getSkuPackageName())) {
                bundle.putString("skuPackageName", skuDetails.getSkuPackageName());
                hasSkuPackageName = true;
            } else {
                hasSkuPackageName = false;
            }
            if (!TextUtils.isEmpty(null)) {
                bundle.putString("accountName", null);
            }
            // The first SKU goes in the buy request itself, so only entries from index 1 onward
            // are listed as additional.
            if (skuDetailsList.size() > 1) {
                ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                for (int index = 1; index < skuDetailsList.size(); index++) {
                    additionalSkus.add(skuDetailsList.get(index).getSku());
                    additionalSkuTypes.add(skuDetailsList.get(index).getType());
                }
                bundle.putStringArrayList("additionalSkus", additionalSkus);
                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
            }
            // The proxy package comes from the launching activity's intent. A name the package
            // manager cannot find is recorded as the text "package not found" instead of failing
            // the launch.
            if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                bundle.putString("proxyPackage", proxyPackage);
                try {
                    bundle.putString("proxyPackageVersion",
                            client.context.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    bundle.putString("proxyPackageVersion", "package not found");
                }
            }
            // The protocol level passed to BuyIntentExtraParamsCall falls through in order: 15 when
            // client.skuPackageNameSupported is set and the SKU has a package name, else 9 when
            // client.pendingPurchasesSupported is set, else 7 when flowParams.isVrPurchaseFlow() is
            // true, else 6. For example, skuPackageNameSupported false and pendingPurchasesSupported
            // true gives 9 whatever flowParams holds.
            int apiVersion = client.skuPackageNameSupported && hasSkuPackageName ? 15
                    : client.pendingPurchasesSupported ? 9 : flowParams.isVrPurchaseFlow() ? 7 : 6;
            callable = new BuyIntentExtraParamsCall(client, apiVersion, skuDetails, skuType, flowParams, bundle);
        } else {
            // Without client.extraParamsSupported, a replacement SKU uses BuyIntentToReplaceSkusCall
            // and anything else uses BuyIntentCall. No bundle is built in that case.
            callable = oldSku != null ? new BuyIntentToReplaceSkusCall(client, flowParams, skuDetails)
                    : new BuyIntentCall(client, skuDetails, skuType);
        }

        // The task is scheduled with a 5000 ms limit and the wait below uses the same 5000 ms, so
        // a slow response surfaces as a TimeoutException and returns BillingResults.SERVICE_TIMEOUT.
        // Any other exception returns BillingResults.SERVICE_DISCONNECTED.
        Future future = client.executeAsync(callable, 5000L, null);
        try {
            Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
            // The response code and debug message are read from the bundle returned by the
            // buy-intent call.
            int responseCode = BillingHelper.getResponseCode(buyIntentBundle, "BillingClient");
            String debugMessage = BillingHelper.getDebugMessage(buyIntentBundle, "BillingClient");
            // A non-zero code from the bundle becomes a new BillingResult carrying that code and the
            // debug message.
            if (responseCode != 0) {
                BillingHelper.logWarn("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                BillingResult result = new BillingResult();
                result.responseCode = responseCode;
                result.debugMessage = debugMessage;
                client.notifyPurchasesUpdated(result);
                return result;
            }
            // BillingResults.OK is returned once the buy screen is started. It does not mean the
            // purchase completed.
            Intent intent = new Intent(activity, ProxyBillingActivity.class);
            // The pending buy intent from the bundle is handed to ProxyBillingActivity, which the
            // activity starts.
            intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
            activity.startActivity(intent);
        } catch (TimeoutException | CancellationException e) {
            BillingHelper.logWarn("BillingClient",
                    "Time out while launching billing flow: ; for sku: " + skuListText + "; try to reconnect");
            client.notifyPurchasesUpdated(BillingResults.SERVICE_TIMEOUT);
            return BillingResults.SERVICE_TIMEOUT;
        } catch (Exception e) {
            BillingHelper.logWarn("BillingClient",
                    "Exception while launching billing flow: ; for sku: " + skuListText + "; try to reconnect");
            client.notifyPurchasesUpdated(BillingResults.SERVICE_DISCONNECTED);
            return BillingResults.SERVICE_DISCONNECTED;
        }
        return BillingResults.OK;
    }

    /**
     * Sends one "purchase" message for each owned inapp purchase and for each owned subscription.
     * When no subscription is owned, it sends a single "cancel" message instead. No inapp
     * purchases means nothing is sent for that type.
     */
    public void queryAndSendPurchases() {

        // inapp purchases
        Purchase.PurchasesResult inappPurchasesResult = this.billingClient.queryPurchases("inapp");
        List<Purchase> inappPurchases = inappPurchasesResult.purchasesList;
        if (inappPurchases != null && inappPurchases.size()>0) {
            Log.i("GtxInAppPurchaseService", "found inapp purchases " + inappPurchases.size());

            // send purchased id(s) to Content Hub
            for(Purchase purchase : inappPurchases){
                Log.i("GtxInAppPurchaseService", purchase.getSku() + " " + purchase);
                // The full list is passed together with this purchase's SKU, so two purchases with
                // the same SKU both produce messages for the first one. Each message also
                // acknowledges that purchase again.
                String wrapperObject = buildPurchaseObject( "purchase", true, inappPurchases, purchase.getSku());
                notifyContentHubOfPurchaseStatus(wrapperObject);
            }
        }
        else {
            Log.i("GtxInAppPurchaseService", "no inapp purchases found");
        }

        // subscription purchases
        Purchase.PurchasesResult subsPurchasesResult = this.billingClient.queryPurchases("subs");
        List<Purchase> subscriptionPurchases = subsPurchasesResult.purchasesList;
        if (subscriptionPurchases != null && subscriptionPurchases.size()>0) {
            Log.i("GtxInAppPurchaseService", "found subscription purchases " + subscriptionPurchases.size());

            // send purchased id(s) to Content Hub
            for(Purchase purchase : subscriptionPurchases){
                Log.i("GtxInAppPurchaseService", purchase.getSku() + " " + purchase);
                String wrapperObject = buildPurchaseObject( "purchase", true, subscriptionPurchases, purchase.getSku());
                notifyContentHubOfPurchaseStatus(wrapperObject);
            }
        }
        else {
            Log.i("GtxInAppPurchaseService", "no subscription purchases found");
            // if no active subscriptions were returned
            // send cancel message to content hub
            String wrapperObject = buildPurchaseObject( "cancel", true, null, null);
            notifyContentHubOfPurchaseStatus(wrapperObject);
        }
    }

    /**
     * Returns a new array of the entries that parsed. Entries of the given productType get
     * productPrice set. The JSONObjects are the same ones held in the input array, so the input
     * entries change too.
     */
    public JSONArray addPricesToProducts(JSONArray products, String productType, List<SkuDetails> prods) {

        // This only logs. Matching entries still go through getPrice, which returns its error text
        // when no SKU matches.
        if (prods == null || prods.size() == 0) {
            Log.w("GtxInAppPurchaseService", "No sku details were passed in, cannot look up prices");
        }

        JSONArray updatedProducts = new JSONArray();
        for (int i = 0; i < products.length(); i++) {
            try {
                JSONObject product = products.getJSONObject(i);
                Log.i("GtxInAppPurchaseService", "looking at " + product);

                // An entry whose productType is not equal to productType is copied over unchanged.
                if (product.get("productType").equals(productType)) {
                    String productPrice = getPrice((String) product.get("productId"), prods);
                    Log.i("GtxInAppPurchaseService", "adding productPrice " + productPrice + " for product with type " + productType);

                    product.put("productPrice", productPrice);
                }
                updatedProducts.put(product);
            } catch (JSONException e) {
                Log.e("GtxInAppPurchaseService", e.toString());
                e.printStackTrace();
            }
        }

        Log.i("GtxInAppPurchaseService", updatedProducts.toString());
        return updatedProducts;
    }

    public void notifyContentHubOfPurchaseStatus(String purchaseObject) {

        // The JSON text is pasted in as a JavaScript object literal, so the page receives an
        // object, not a string.
        String js = "window.contentHubAction(" + purchaseObject + ")";

        Log.i("GtxInAppPurchaseService", "----------- notifyContentHubOfPurchaseStatus:evaluateJavascript -------------\n" + js);
        // WebView methods have to be called on the thread that owns the WebView. The callback only
        // logs what the page's script returns.
        webView.evaluateJavascript(js, new ValueCallback() {
            @Override
            public void onReceiveValue(Object s) {
                Log.i("GtxInAppPurchaseService", "notifyContentHubOfPurchaseStatus:evaluateJavascript response: " + s);
            }
        });
    }

    //{"type": "productlist", "platform": "android", "response": {"success": "SUCCESS"}, "products": []}
    public void sendProductListToContentHub(JSONArray filteredProducts) {

        JSONObject productListObject = new JSONObject();
        JSONObject resultObject = new JSONObject();

        try {
            productListObject.put("type", "productlist");
            productListObject.put("platform", "android");
            // resultObject is attached before "success" is put on it. JSONObject keeps the
            // reference, so the later put still appears in the sent message.
            productListObject.put("response", resultObject);
            productListObject.put("products", filteredProducts);

            resultObject.put("success", "SUCCESS");
        } catch (JSONException e) {
            Log.e("GtxInAppPurchaseService", e.toString());
            e.printStackTrace();
        }

        // The message is built and sent the same way as in notifyContentHubOfPurchaseStatus, but
        // it always carries SUCCESS and the given product array.
        String js = "window.contentHubAction(" + productListObject.toString() + ")";

        Log.i("GtxInAppPurchaseService", "----------- sendProductListToContentHub:evaluateJavascript -------------\n" + js);
        this.webView.evaluateJavascript(js, new ValueCallback() {
            @Override
            public void onReceiveValue(Object s) {
                Log.i("GtxInAppPurchaseService", "sendProductListToContentHub:evaluateJavascript response: " + s);
            }
        });
    }
}
