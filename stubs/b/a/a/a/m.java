// Stand-in for Google Play's billing library: the SKU details listener.
package b.a.a.a;

import java.util.List;

public interface m {
    void a(h result, List<k> skuDetails);
}
