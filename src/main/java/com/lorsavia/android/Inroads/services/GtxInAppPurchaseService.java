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

import b.a.a.a.b_2;
import b.a.a.a.c_2;
import b.a.a.a.d_2;
import b.a.a.a.e_2;
import b.a.a.a.f;
import b.a.a.a.g;
import b.a.a.a.h;
import b.a.a.a.h0;
import b.a.a.a.i;
import b.a.a.a.i0;
import b.a.a.a.j;
import b.a.a.a.k;
import b.a.a.a.l;
import b.a.a.a.m;
import b.a.a.a.n;
import b.a.a.a.u;
import b.a.a.a.v;
import b.a.a.a.y;
import b.a.a.a.z;
import billing.listeners.BillingConnectionHandler;
import billing.listeners.PurchaseUpdateHandler;

import com.android.billingclient.api.ProxyBillingActivity;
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

public class GtxInAppPurchaseService {

    public Context context;
    public WebView webView;
    public JSONArray products;
    public List<String> productIds;
    public d_2 billingClient;
    public j purchaseListener;
    public f billingStateListener;

    public GtxInAppPurchaseService(Context context, WebView webView, JSONArray products) {
        this.context = context;
        this.webView = webView;
        this.products = products;

        List<String> productIds = new ArrayList<String>();
        this.productIds = productIds;
        try {
            // The try wraps the whole loop. A product without productId stops it, and only the ids
            // read before that product are kept.
            for (int i = 0; i<products.length(); i++) {
                JSONObject product = (JSONObject) products.get(i);
                productIds.add(product.get("productId").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.purchaseListener = new PurchaseUpdateHandler(this);

        // purchaseListener is built before this check. The check only has to precede construction
        // of the client.
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (this.purchaseListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        this.billingClient = new e_2(null, context, this.purchaseListener);
        this.billingStateListener = new BillingConnectionHandler(this);
    }

    // This method looks up the price for a particular productId in an input list of List<k> objects that
    // were previously retrieved from the BillingClient, then returns a String representation for display
    // in various UI places in an Inroads app.
    public String getPrice(String productId, List<k> detailsList) {
        // A null detailsList throws from this loop. An empty one yields the ERR string.
        for(k ks : detailsList) {
            Log.i("GtxInAppPurchaseService", ks.a() + " != " + productId);
            if (ks.a().equals(productId)) {
                return ks.b.optString("price");
            }
        }
        // The error text is returned instead of null, and addPricesToProducts stores it as
        // productPrice. For example, an unknown "abc" gets "ERR: no price found for abc".
        return ("ERR: no price found for " + productId);
    }

    // Establishes a BillingClient connection that we can use for in-app-purchasing
    // or querying for past purchases.
    public void startConnection() {
        if (this.billingClient == null) {
            return;
        }

        Log.i("GtxInAppPurchaseService", "startConnection " + this.billingClient);
        f stateListener = billingStateListener;
        e_2 client = (e_2) billingClient;
        h result;
        if (client.a()) {
            b.c.a.b.e.d.a_2.a("BillingClient", "Service connection is valid. No need to re-initialize.");
            result = v.k;
        } else {
            int connectionState = client.a;
            if (connectionState == 1) {
                b.c.a.b.e.d.a_2.b("BillingClient", "Client is already in the process of connecting to billing service.");
                result = v.d;
            } else if (connectionState == 3) {
                b.c.a.b.e.d.a_2.b("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                result = v.l;
            } else {
                // The state goes to 1 before binding, so a second call made meanwhile takes the
                // "already connecting" branch. Every failure path below resets it to 0 so a later
                // call can retry. State 3 is final.
                client.a = 1;

                // register the receiver for purchase updates once
                z broadcastManager = client.d;
                y broadcastReceiver = broadcastManager.b;
                Context receiverContext = broadcastManager.a;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // This flag keeps repeated startConnection calls from registering the same
                // receiver twice.
                if (!broadcastReceiver.b_4) {
                    receiverContext.registerReceiver(broadcastReceiver.c.b, filter);
                    broadcastReceiver.b_4 = true;
                }

                b.c.a.b.e.d.a_2.a("BillingClient", "Starting in-app billing setup.");
                client.g_2 = new u(client, stateListener);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
                if (services != null && !services.isEmpty()) {
                    // Only the first resolved service is considered. It must come from
                    // com.android.vending and have a class name.
                    ResolveInfo info = services.get(0);
                    ServiceInfo serviceInfo = info.serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = info.serviceInfo.name;
                        String message;
                        if ("com.android.vending".equals(packageName) && className != null) {
                            ComponentName component = new ComponentName(packageName, className);
                            // bindService needs an explicit intent since Android 5.0, so the
                            // resolved component is set on a copy of the implicit intent. Flag 1
                            // is Context.BIND_AUTO_CREATE.
                            Intent explicitIntent = new Intent(intent);
                            explicitIntent.setComponent(component);
                            explicitIntent.putExtra("playBillingLibraryVersion", client.b_4);
                            if (client.e.bindService(explicitIntent, client.g_2, 1)) {
                                b.c.a.b.e.d.a_2.a("BillingClient", "Service was bonded successfully.");
                                // On a successful bind the listener is not called from here.
                                // client.g_2 keeps the u built with stateListener.
                                return;
                            }
                            message = "Connection to Billing service is blocked.";
                        } else {
                            message = "The device doesn't have valid Play Store.";
                        }
                        b.c.a.b.e.d.a_2.b("BillingClient", message);
                    }
                }
                // Reached when no service resolves, the resolved service is not in the
                // com.android.vending package, or bindService refuses. All three end with v.c.
                client.a = 0;
                b.c.a.b.e.d.a_2.a("BillingClient", "Billing service unavailable on device.");
                result = v.c;
            }
        }
        ((BillingConnectionHandler) stateListener).a(result);
    }

    // Builds the purchase message passed to window.contentHubAction() in the WebView
    public String buildPurchaseObject(String type, boolean success, List<i> purchases, String productId) {

        JSONObject purchaseObject = new JSONObject();
        JSONObject resultObject = new JSONObject();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            purchaseObject.put("type", type);
            purchaseObject.put("mode", type);
            purchaseObject.put("store", "google");
            purchaseObject.put("platform", "android");
            purchaseObject.put("subscriberId", GtxApplication.getInstance().getSubscriberId());
            purchaseObject.put("phoneId", GtxApplication.getInstance().getDeviceId_2());

            i i = null;
            if (purchases != null && purchases.size()>0) {
                // A null productId takes the first purchase. A productId that matches nothing
                // leaves i null, so the message has only the header fields and the response.
                if (productId == null) {
                    i = purchases.get(0);
                } else {
                    for (i ii : purchases) {
                        if (ii.d().equals(productId)) {
                            i = ii;
                            break;
                        }
                    }
                }
            }
            if (i != null) {
                Log.i("GtxInAppPurchaseService", "generatePurchaseObject for sku: " + i.d());

                // acknowledge the purchase
                String purchaseToken = i.c();
                // This IllegalArgumentException is not caught by the JSONException handler, so it
                // propagates to the caller.
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                b_2 acknowledgeParams = new b_2();
                acknowledgeParams.a = purchaseToken;
                c_2 acknowledgeListener = new c_2() {
                    public void a(h result) {
                        Log.i("GtxInAppPurchaseService", "Purchase acknowledged");
                    }
                };
                // The acknowledgement is sent each time a purchase is selected, including restores
                // and every pass of queryAndSendPurchases. Its callback only logs, so the message
                // sent to the page carries no acknowledgement status.
                billingClient.a(acknowledgeParams, acknowledgeListener);

                purchaseObject.put("platform", "android");
                purchaseObject.put("store", "google");
                purchaseObject.put("productId", i.d());

                purchaseObject.put("signature", i.b);

                purchaseObject.put("obfuscatedAccountId", i.a().a);
                purchaseObject.put("obfuscatedProfileId", i.a().b);

                purchaseObject.put("transactionId", i.c.optString("orderId"));

                // A raw purchaseState of 4 is sent as 2. Every other value is sent as 1, including
                // a missing field, which optInt defaults to 1. For example, raw 0 becomes 1 and
                // raw 4 becomes 2.
                purchaseObject.put("purchaseState", i.c.optInt("purchaseState", 1) == 4 ? 2 : 1);

                purchaseObject.put("signedData", i.c());

                purchaseObject.put("transactionTime", i.b());

                // non-purchase messages carry the date as yyyy-MM-dd
                if (type.equals("purchase")) {
                    purchaseObject.put("transactionDate", i.b());
                }
                else {
                    purchaseObject.put("transactionDate", dateFormat.format(new Date(i.b())));
                }

                purchaseObject.put("developerPayload", i.c.optString("orderId"));
            }

            // success is the string "SUCCESS" or "FAILURE", not a boolean.
            resultObject.put("success", success ? "SUCCESS" : "FAILURE");
            purchaseObject.put("response", resultObject);

        } catch (JSONException e) {
            Log.e("GtxInAppPurchaseService", e.toString());
            e.printStackTrace();
        }

        Log.i("GtxInAppPurchaseService", "generatePurchaseObject: " + purchaseObject);
        // After a JSONException the fields put so far are still returned.
        return purchaseObject.toString();
    }

    public void launchPurchaseFlow(Activity activity, String productId, String prodType) {

        Log.i("GtxInAppPurchaseService", "purchase productId: " + productId + " prodType: " + prodType);

        List productIds = new ArrayList();
        productIds.add(productId);

        ArrayList<String> skuList = null;
        String proType = null;
        // TODO do we ever supply more than 1 product at a time?
        if (prodType.equals("subscription")) {
            skuList = new ArrayList<>(productIds);
            proType = "subs";
        } else {
            skuList = new ArrayList<>(productIds);
            proType = "inapp";
        }

        l sceBuilder = new l();
        sceBuilder.a = proType;
        sceBuilder.b = skuList;

        m skuDetailsResponseListener = new m() {
            @Override
            public void a(h result, List<k> products) {

                Log.i("GtxInAppPurchaseService", "onSkuDetailsResponse " + result.a + " " + result.b);
                Log.i("GtxInAppPurchaseService", " products " + products);

                // Only the first returned product is used, even if several match.
                if (products != null && products.size() >= 1) {
                    // now that we have a list of matching products, we can launch a purchase flow
                    // for the selected productId
                    k product = products.get(0);
                    ArrayList<k> nlist = new ArrayList<>();
                    nlist.add(product);

                    // validate the SKU details for the billing flow parameters
                    if (nlist.isEmpty()) {
                        throw new IllegalArgumentException("SkuDetails must be provided.");
                    }
                    for (int index = 0; index < nlist.size(); index++) {
                        if (nlist.get(index) == null) {
                            throw new IllegalArgumentException("SKU cannot be null.");
                        }
                    }
                    if (nlist.size() > 1) {
                        k firstDetails = nlist.get(0);
                        String firstType = firstDetails.b();
                        for (k details : nlist) {
                            // A "play_pass_subs" SKU on either side skips both the type check and
                            // the package check.
                            if (!firstType.equals("play_pass_subs") && !details.b().equals("play_pass_subs")
                                    && !firstType.equals(details.b())) {
                                throw new IllegalArgumentException("SKUs should have the same type.");
                            }
                        }
                        String firstPackageName = firstDetails.c();
                        for (k details : nlist) {
                            if (!firstType.equals("play_pass_subs") && !details.b().equals("play_pass_subs")
                                    && !firstPackageName.equals(details.c())) {
                                throw new IllegalArgumentException("All SKUs must have the same package name.");
                            }
                        }
                    }

                    g flowParams = new g();
                    flowParams.a = !nlist.get(0).c().isEmpty();
                    flowParams.b = null;
                    flowParams.e = null;
                    flowParams.c = null;
                    flowParams.d = null;
                    flowParams.f = 0;
                    flowParams.g = nlist;
                    flowParams.h = false;
                    Log.i("GtxInAppPurchaseService", flowParams.toString());

                    // Check if the user has already purchased this product
                    Log.i("GtxInAppPurchaseService", "Checking if sku was already purchased: " + product.a());

                    // Owned purchases are looked up by the product's b() and matched on product
                    // id. A match sends a "restore" message instead of opening the buy screen.
                    i.a_2 purchasesResult = billingClient.a(product.b());
                    Log.i("GtxInAppPurchaseService", "Number of purchases found: " + purchasesResult.a.size());
                    boolean alreadyPurchased = false;
                    String foundProductId = null;

                    if (purchasesResult.a.size() > 0) {
                        for(i purchase : purchasesResult.a){
                            Log.i("GtxInAppPurchaseService", purchase.d());
                            if (purchase.d().equals(product.a())) {
                                alreadyPurchased = true;
                                Log.i("GtxInAppPurchaseService", "alreadyPurchased " + purchase.d());
                                foundProductId = purchase.d();
                            }
                        }
                    }

                    h responseCode = null;
                    if (alreadyPurchased) {
                        // build wrapper object, product list
                        String wrapperObject = buildPurchaseObject("restore", true, purchasesResult.a, foundProductId);
                        notifyContentHubOfPurchaseStatus(wrapperObject);
                    }
                    else {
                        responseCode = launchBillingFlow((e_2) billingClient, activity, flowParams);
                        Log.i("GtxInAppPurchaseService", "launchBillingWorkflow responseCode " + responseCode.a);
                    }
                }
                else {
                    Log.w("GtxInAppPurchaseService", "could not find product");
                    String wrapperObject = buildPurchaseObject( "error", false, null, null);
                    notifyContentHubOfPurchaseStatus(wrapperObject);
                }
            }
        };

        this.billingClient.a(sceBuilder, skuDetailsResponseListener);
    }

    // Starts the Play billing flow for the SKU in flowParams and returns the billing result.
    // Failures are also reported to the client's purchase listener.
    private h launchBillingFlow(e_2 client, Activity activity, g flowParams) {
        // The checks run in a fixed order and stop at the first one that fails: not ready (v.l),
        // subs unsupported (v.n), replacement SKU unsupported (v.o), extra params unsupported
        // (v.g), multi-item unsupported (v.p).
        if (!client.a()) {
            client.a(v.l);
            return v.l;
        }

        ArrayList<k> skuDetailsList = flowParams.d();
        k skuDetails = skuDetailsList.get(0);
        String skuType = skuDetails.b();
        if (skuType.equals("subs") && !client.h) {
            b.c.a.b.e.d.a_2.b("BillingClient", "Current client doesn't support subscriptions.");
            client.a(v.n);
            return v.n;
        }
        String oldSku = flowParams.c;
        if (oldSku != null && !client.i) {
            b.c.a.b.e.d.a_2.b("BillingClient", "Current client doesn't support subscriptions update.");
            client.a(v.o);
            return v.o;
        }
        // flowParams.a is set from a non-empty c() of the product in launchPurchaseFlow. That
        // alone makes this true, and then client.k must be set or the call returns v.g.
        boolean hasExtraParams = flowParams.h || flowParams.b != null || flowParams.e != null
                || flowParams.f != 0 || flowParams.a;
        if (hasExtraParams && !client.k) {
            b.c.a.b.e.d.a_2.b("BillingClient", "Current client doesn't support extra params for buy intent.");
            client.a(v.g);
            return v.g;
        }
        if (skuDetailsList.size() > 1 && !client.r) {
            b.c.a.b.e.d.a_2.b("BillingClient", "Current client doesn't support multi-item purchases.");
            client.a(v.p);
            return v.p;
        }

        String skuListText = "";
        for (int index = 0; index < skuDetailsList.size(); index++) {
            skuListText = skuListText + skuDetailsList.get(index);
            if (index < skuDetailsList.size() - 1) {
                skuListText = skuListText + ", ";
            }
        }
        b.c.a.b.e.d.a_2.a("BillingClient",
                "Constructing buy intent for " + skuListText + ", item type: " + skuType);

        Callable callable;
        if (client.k) {
            boolean pendingPurchasesSupported = client.m;
            boolean pendingPurchasesEnabled = client.s;
            Bundle bundle = new Bundle();
            bundle.putString("playBillingLibraryVersion", client.b_4);
            if (flowParams.b() != 0) {
                bundle.putInt("prorationMode", flowParams.b());
            }
            if (!TextUtils.isEmpty(flowParams.e())) {
                bundle.putString("accountId", flowParams.e());
            }
            if (!TextUtils.isEmpty(flowParams.f())) {
                bundle.putString("obfuscatedProfileId", flowParams.f());
            }
            if (flowParams.c()) {
                bundle.putBoolean("vr", true);
            }
            if (!TextUtils.isEmpty(flowParams.c)) {
                bundle.putStringArrayList("skusToReplace",
                        new ArrayList<>(Arrays.asList(new String[]{flowParams.c})));
            }
            if (!TextUtils.isEmpty(flowParams.a())) {
                bundle.putString("oldSkuPurchaseToken", flowParams.a());
            }
            if (!TextUtils.isEmpty(null)) {
                bundle.putString("oldSkuPurchaseId", null);
            }
            if (!TextUtils.isEmpty(null)) {
                bundle.putString("paymentsPurchaseParams", null);
            }
            if (pendingPurchasesSupported && pendingPurchasesEnabled) {
                bundle.putBoolean("enablePendingPurchases", true);
            }

            ArrayList<String> skuDetailsTokens = new ArrayList<>();
            ArrayList<String> offerIdTokens = new ArrayList<>();
            ArrayList<String> offerIds = new ArrayList<>();
            ArrayList<Integer> offerTypes = new ArrayList<>();
            boolean hasOfferIdTokens = false;
            boolean hasOfferIds = false;
            boolean hasOfferTypes = false;
            // Every list gets one entry per SKU, empty or not, so positions line up with the SKUs.
            // A list goes into the bundle only if at least one entry is non-empty. For example,
            // offer ids "" and "x" are sent as ["", "x"].
            for (int index = 0; index < skuDetailsList.size(); index++) {
                k details = skuDetailsList.get(index);
                if (!details.d().isEmpty()) {
                    skuDetailsTokens.add(details.d());
                }
                String offerIdToken = "";
                try {
                    offerIdToken = new JSONObject(details.a).optString("offer_id_token");
                } catch (JSONException e) {
                    // an unparsable entry keeps an empty offer id token
                }
                String offerId = details.b.optString("offer_id");
                int offerType = details.b.optInt("offer_type");
                offerIdTokens.add(offerIdToken);
                hasOfferIdTokens |= !TextUtils.isEmpty(offerIdToken);
                offerIds.add(offerId);
                hasOfferIds |= !TextUtils.isEmpty(offerId);
                offerTypes.add(Integer.valueOf(offerType));
                hasOfferTypes |= offerType != 0;
            }
            if (!skuDetailsTokens.isEmpty()) {
                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
            }
            if (hasOfferIdTokens) {
                // Offer id tokens require client.p. Without it the call returns v.h before any buy
                // request is made.
                if (!client.p) {
                    client.a(v.h);
                    return v.h;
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
            if (!TextUtils.isEmpty(skuDetails.c())) {
                bundle.putString("skuPackageName", skuDetails.c());
                hasSkuPackageName = true;
            } else {
                hasSkuPackageName = false;
            }
            if (!TextUtils.isEmpty(null)) {
                bundle.putString("accountName", null);
            }
            // The first SKU travels as skuDetails. Only the SKUs from index 1 onward go into the
            // additional lists.
            if (skuDetailsList.size() > 1) {
                ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                for (int index = 1; index < skuDetailsList.size(); index++) {
                    additionalSkus.add(skuDetailsList.get(index).a());
                    additionalSkuTypes.add(skuDetailsList.get(index).b());
                }
                bundle.putStringArrayList("additionalSkus", additionalSkus);
                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
            }
            // PROXY_PACKAGE is read from the launching activity's intent. If that package is not
            // installed, its version is sent as "package not found".
            if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                bundle.putString("proxyPackage", proxyPackage);
                try {
                    bundle.putString("proxyPackageVersion",
                            client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    bundle.putString("proxyPackageVersion", "package not found");
                }
            }
            // The protocol level passed to h0 falls through in order: 15 when client.q is set and
            // the SKU has a package name, else 9 when client.m is set, else 7 when flowParams.c()
            // is true, else 6. For example, q false and m true gives 9 whatever flowParams holds.
            int apiVersion = client.q && hasSkuPackageName ? 15 : client.m ? 9 : flowParams.c() ? 7 : 6;
            callable = new h0(client, apiVersion, skuDetails, skuType, flowParams, bundle);
        } else {
            // Without client.k, a replacement SKU uses i0 and anything else uses n. No bundle is
            // built in that case.
            callable = oldSku != null ? new i0(client, flowParams, skuDetails) : new n(client, skuDetails, skuType);
        }

        // The task is scheduled with a 5000 ms limit and the wait below uses the same 5000 ms, so
        // a slow response surfaces as a TimeoutException and returns v.m. Any other exception
        // returns v.l.
        Future future = client.a(callable, 5000L, null);
        try {
            Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
            int responseCode = b.c.a.b.e.d.a_2.a(buyIntentBundle, "BillingClient");
            String debugMessage = b.c.a.b.e.d.a_2.b(buyIntentBundle, "BillingClient");
            // A non-zero code from the bundle becomes a new h carrying that code and the debug
            // message.
            if (responseCode != 0) {
                b.c.a.b.e.d.a_2.b("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                h result = new h();
                result.a = responseCode;
                result.b = debugMessage;
                client.a(result);
                return result;
            }
            // v.k is returned once the buy screen is started. It does not mean the purchase
            // completed.
            Intent intent = new Intent(activity, ProxyBillingActivity.class);
            intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
            activity.startActivity(intent);
        } catch (TimeoutException | CancellationException e) {
            b.c.a.b.e.d.a_2.b("BillingClient",
                    "Time out while launching billing flow: ; for sku: " + skuListText + "; try to reconnect");
            client.a(v.m);
            return v.m;
        } catch (Exception e) {
            b.c.a.b.e.d.a_2.b("BillingClient",
                    "Exception while launching billing flow: ; for sku: " + skuListText + "; try to reconnect");
            client.a(v.l);
            return v.l;
        }
        return v.k;
    }

    public void queryAndSendPurchases() {

        // inapp purchases
        i.a_2 inappPurchasesResult = this.billingClient.a("inapp");
        List<i> inappPurchases = inappPurchasesResult.a;
        if (inappPurchases != null && inappPurchases.size()>0) {
            Log.i("GtxInAppPurchaseService", "found inapp purchases " + inappPurchases.size());

            // send purchased id(s) to Content Hub
            for(i purchase : inappPurchases){
                Log.i("GtxInAppPurchaseService", purchase.d() + " " + purchase);
                // One message is sent per purchase. Passing the full list with that id makes
                // buildPurchaseObject select it. With duplicate ids, each message uses the first
                // match.
                String wrapperObject = buildPurchaseObject( "purchase", true, inappPurchases, purchase.d());
                notifyContentHubOfPurchaseStatus(wrapperObject);
            }
        }
        else {
            Log.i("GtxInAppPurchaseService", "no inapp purchases found");
        }

        // subscription purchases
        i.a_2 subsPurchasesResult = this.billingClient.a("subs");
        List<i> subscriptionPurchases = subsPurchasesResult.a;
        if (subscriptionPurchases != null && subscriptionPurchases.size()>0) {
            Log.i("GtxInAppPurchaseService", "found subscription purchases " + subscriptionPurchases.size());

            // send purchased id(s) to Content Hub
            for(i purchase : subscriptionPurchases){
                Log.i("GtxInAppPurchaseService", purchase.d() + " " + purchase);
                String wrapperObject = buildPurchaseObject( "purchase", true, subscriptionPurchases, purchase.d());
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

    public JSONArray addPricesToProducts(JSONArray products, String productType, List<k> prods) {

        if (prods == null || prods.size() == 0) {
            Log.w("GtxInAppPurchaseService", "No sku details were passed in, cannot look up prices");
        }

        JSONArray updatedProducts = new JSONArray();
        for (int i = 0; i < products.length(); i++) {
            try {
                JSONObject product = products.getJSONObject(i);
                Log.i("GtxInAppPurchaseService", "looking at " + product);

                // A product missing productType or productId throws before updatedProducts.put, so
                // it is left out of the result.
                if (product.get("productType").equals(productType)) {
                    String productPrice = getPrice((String) product.get("productId"), prods);
                    Log.i("GtxInAppPurchaseService", "adding productPrice " + productPrice + " for product with type " + productType);

                    // getJSONObject returns the stored object, so the caller's products array gets
                    // the price too.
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

        // purchaseObject is inserted as a JS literal, so it must be a JSON text such as
        // JSONObject.toString() produces.
        String js = "window.contentHubAction(" + purchaseObject + ")";

        Log.i("GtxInAppPurchaseService", "----------- notifyContentHubOfPurchaseStatus:evaluateJavascript -------------\n" + js);
        // evaluateJavascript must be called on the WebView's thread, so callers of this method
        // must be on it.
        webView.evaluateJavascript(js, new ValueCallback() {
            @Override
            public void onReceiveValue(Object s) {
                Log.i("GtxInAppPurchaseService", "notifyContentHubOfPurchaseStatus:evaluateJavascript response: " + (String) s);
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
            // resultObject is stored by reference, so the "success" put below still appears in the
            // output.
            productListObject.put("response", resultObject);
            productListObject.put("products", filteredProducts);

            resultObject.put("success", "SUCCESS");
        } catch (JSONException e) {
            Log.e("GtxInAppPurchaseService", e.toString());
            e.printStackTrace();
        }

        // A JSONException leaves a partial object, which is still sent to the page.
        String js = "window.contentHubAction(" + productListObject.toString() + ")";

        Log.i("GtxInAppPurchaseService", "----------- sendProductListToContentHub:evaluateJavascript -------------\n" + js);
        this.webView.evaluateJavascript(js, new ValueCallback() {
            @Override
            public void onReceiveValue(Object s) {
                Log.i("GtxInAppPurchaseService", "sendProductListToContentHub:evaluateJavascript response: " + (String) s);
            }
        });
    }
}
