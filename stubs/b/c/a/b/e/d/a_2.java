// Stand-in for a helper of Google Play's billing library (not served by Maven Central):
// logging and reading the store's result bundles.
package b.c.a.b.e.d;

import android.os.Bundle;
import android.util.Log;

public class a_2 {

    public static void a(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }

    // The store's response code; a missing bundle is an error (6).
    public static int a(Bundle bundle, String tag) {
        if (bundle == null) {
            b(tag, "Unexpected null bundle received!");
            return 6;
        }
        return bundle.getInt("RESPONSE_CODE", 0);
    }

    public static String b(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}
