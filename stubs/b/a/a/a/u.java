// Stand-in for Google Play's billing library: the client's connection to the Play Store.
package b.a.a.a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.PlayStore;

public class u implements ServiceConnection {
    private final e_2 client;
    private final f listener;

    public u(e_2 client, f listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        b.c.a.b.e.d.a_2.a("BillingClient", "Billing service connected.");
        PlayStore store = (PlayStore) service;
        client.store = store;
        client.h = store.isBillingSupported(3, "subs");
        client.i = store.isBillingSupported(5, "subs");
        client.k = store.isBillingSupported(6, "inapp");
        client.m = store.isBillingSupported(9, "inapp");
        client.p = store.isBillingSupported(14, "inapp");
        client.q = store.isBillingSupported(15, "inapp");
        client.r = store.isBillingSupported(12, "inapp");
        client.s = client.m;
        client.a = 2;
        listener.a(v.k);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        b.c.a.b.e.d.a_2.b("BillingClient", "Billing service disconnected.");
        client.store = null;
        client.a = 0;
    }
}
