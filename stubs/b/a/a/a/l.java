// Stand-in for Google Play's billing library: SKU details parameters (type, SKU ids).
package b.a.a.a;

import java.util.List;

public class l {
    public String a;
    public List<String> b;
}
