// Stand-in for Google Play's billing library: asks the store for a buy intent.
package b.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class n implements Callable<Bundle> {
    private final e_2 client;
    private final k sku;
    private final String type;

    public n(e_2 client, k sku, String type) {
        this.client = client;
        this.sku = sku;
        this.type = type;
    }

    @Override
    public Bundle call() {
        return client.store.getBuyIntent(3, sku.a(), type, null);
    }
}
