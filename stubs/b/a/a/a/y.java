// Stand-in for Google Play's billing library: receives PURCHASES_UPDATED and hands its result and
// purchases to the purchases listener.
package b.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class y extends BroadcastReceiver {
    public final j a;
    public boolean b_4;
    public final z c;

    public y(z manager, j purchasesListener) {
        this.c = manager;
        this.a = purchasesListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        h result = v.result(b.c.a.b.e.d.a_2.a(extras, "BillingBroadcastManager"),
                b.c.a.b.e.d.a_2.b(extras, "BillingBroadcastManager"));
        a.a(result, new i.a_2(extras).a);
    }
}
