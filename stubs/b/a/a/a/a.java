// Stand-in for Google Play's billing library: a purchase's obfuscated account and profile ids.
package b.a.a.a;

public class a {
    public final String a;
    public final String b;

    public a(String accountId, String profileId) {
        this.a = accountId;
        this.b = profileId;
    }
}
