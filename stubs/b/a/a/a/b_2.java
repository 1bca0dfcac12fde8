// Stand-in for Google Play's billing library: acknowledge parameters.
package b.a.a.a;

public class b_2 {
    public String a;
}
