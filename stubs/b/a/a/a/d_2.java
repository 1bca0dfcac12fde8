// Stand-in for Google Play's billing library: the billing client.
package b.a.a.a;

public abstract class d_2 {
    public abstract void a(b_2 params, c_2 listener);

    public abstract i.a_2 a(String skuType);

    public abstract void a(l params, m listener);
}
