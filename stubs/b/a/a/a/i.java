// Stand-in for Google Play's billing library: a purchase read from the store's JSON and signature.
package b.a.a.a;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class i {
    public final String a;
    public final String b;
    public final JSONObject c;

    public i(String json, String signature) throws JSONException {
        this.a = json;
        this.b = signature;
        this.c = new JSONObject(json);
    }

    public a a() {
        return new a(c.optString("obfuscatedAccountId", null), c.optString("obfuscatedProfileId", null));
    }

    public long b() {
        return c.optLong("purchaseTime");
    }

    public String c() {
        return c.optString("purchaseToken");
    }

    public String d() {
        return c.optString("productId");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + a;
    }

    // The purchases in a store's bundle (lists of purchase data and signatures); none without one.
    public static class a_2 {
        public final List<i> a = new ArrayList<>();

        public a_2(Bundle bundle) {
            List<String> data = bundle == null ? null : bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = bundle == null ? null : bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int index = 0; data != null && index < data.size(); index++) {
                try {
                    a.add(new i(data.get(index), signatures.get(index)));
                } catch (JSONException e) {
                    Log.w("BillingClient", "Got an exception trying to decode the purchase: " + e);
                }
            }
        }
    }
}
