// Stand-in for Google Play's billing library: the billing client state listener.
package b.a.a.a;

public interface f {
    void a(h result);
}
