// Stand-in for Google Play's billing library: the acknowledge listener.
package b.a.a.a;

public interface c_2 {
    void a(h result);
}
