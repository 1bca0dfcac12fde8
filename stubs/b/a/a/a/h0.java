// Stand-in for Google Play's billing library: asks the store for a buy intent with extra params.
package b.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class h0 implements Callable<Bundle> {
    private final e_2 client;
    private final int apiVersion;
    private final k sku;
    private final String type;
    private final Bundle extras;

    public h0(e_2 client, int apiVersion, k sku, String type, g params, Bundle extras) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.sku = sku;
        this.type = type;
        this.extras = extras;
    }

    @Override
    public Bundle call() {
        return client.store.getBuyIntent(apiVersion, sku.a(), type, extras);
    }
}
