// Stand-in for Google Play's billing library: a billing result.
package b.a.a.a;

public class h {
    public int a;
    public String b;

    @Override
    public String toString() {
        return "BillingResult " + a + " " + b;
    }
}
