// Stand-in for Google Play's billing library: holds the receiver of purchase updates.
package b.a.a.a;

import android.content.Context;

public class z {
    public final Context a;
    public final y b;

    public z(Context context, j purchasesListener) {
        this.a = context;
        this.b = new y(this, purchasesListener);
    }
}
