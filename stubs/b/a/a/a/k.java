// Stand-in for Google Play's billing library: SKU details read from the store's JSON.
package b.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class k {
    public final String a;
    public final JSONObject b;

    public k(String json) throws JSONException {
        this.a = json;
        this.b = new JSONObject(json);
    }

    public String a() {
        return b.optString("productId");
    }

    public String b() {
        return b.optString("type");
    }

    public String c() {
        return b.optString("packageName");
    }

    public String d() {
        return b.optString("skuDetailsToken");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + a;
    }
}
