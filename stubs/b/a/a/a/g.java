// Stand-in for Google Play's billing library: billing flow parameters.
package b.a.a.a;

import java.util.ArrayList;

public class g {
    public boolean a;
    public String b;
    public String c;
    public String d;
    public String e;
    public int f;
    public ArrayList<k> g;
    public boolean h;

    public String a() {
        return d;
    }

    public int b() {
        return f;
    }

    public boolean c() {
        return h;
    }

    public ArrayList<k> d() {
        return g;
    }

    public String e() {
        return b;
    }

    public String f() {
        return e;
    }
}
