// Stand-in for Google Play's billing library: the billing client, talking to the Play Store
// stand-in (com.android.vending.PlayStore) that it binds to.
package b.a.a.a;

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

public class e_2 extends d_2 {
    // 0 disconnected, 1 connecting, 2 connected, 3 closed
    public int a;
    public String b_4;
    public z d;
    public Context e;
    public u g_2;
    public PlayStore store;
    // store features, set on connection
    public boolean h;
    public boolean i;
    public boolean k;
    public boolean m;
    public boolean p;
    public boolean q;
    public boolean r;
    public boolean s;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public e_2(String libraryVersion, Context context, j purchasesListener) {
        this.b_4 = libraryVersion == null ? "stand-in" : libraryVersion;
        this.e = context.getApplicationContext();
        this.d = new z(this.e, purchasesListener);
    }

    public boolean a() {
        return a == 2 && store != null && g_2 != null;
    }

    // Hands a failed result to the purchases listener.
    public void a(h result) {
        d.b.a.a(result, null);
    }

    // Runs the callable on the client's executor; it is cancelled when not done in time.
    public Future a(Callable callable, long timeoutMillis, Runnable onTimeout) {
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

    @Override
    public void a(b_2 params, c_2 listener) {
        if (!a()) {
            listener.a(v.l);
            return;
        }
        listener.a(v.result(store.acknowledge(params.a), ""));
    }

    @Override
    public i.a_2 a(String skuType) {
        return new i.a_2(a() ? store.getPurchases(skuType) : null);
    }

    @Override
    public void a(l params, m listener) {
        if (!a()) {
            listener.a(v.l, null);
            return;
        }
        Bundle response = store.getSkuDetails(params.a, params.b);
        h result = v.result(b.c.a.b.e.d.a_2.a(response, "BillingClient"),
                b.c.a.b.e.d.a_2.b(response, "BillingClient"));
        List<k> details = new ArrayList<>();
        try {
            for (String json : response.getStringArrayList("DETAILS_LIST")) {
                details.add(new k(json));
            }
        } catch (JSONException e) {
            b.c.a.b.e.d.a_2.b("BillingClient", "Got a JSON exception trying to decode SkuDetails.");
            result.a = 6;
            details = null;
        }
        listener.a(result, details);
    }
}
