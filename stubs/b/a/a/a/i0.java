// Stand-in for Google Play's billing library: asks the store for a buy intent that replaces
// the flow's old SKU.
package b.a.a.a;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

public class i0 implements Callable<Bundle> {
    private final e_2 client;
    private final g params;
    private final k sku;

    public i0(e_2 client, g params, k sku) {
        this.client = client;
        this.params = params;
        this.sku = sku;
    }

    @Override
    public Bundle call() {
        Bundle extras = new Bundle();
        extras.putStringArrayList("skusToReplace", new ArrayList<>(Collections.singletonList(params.c)));
        return client.store.getBuyIntent(5, sku.a(), "subs", extras);
    }
}
