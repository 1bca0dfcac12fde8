// Stand-in for Google Play's billing library: the purchases updated listener.
package b.a.a.a;

import java.util.List;

public interface j {
    void a(h result, List<i> purchases);
}
