// Stand-in for Google Play's billing library: the billing results it reports itself.
package b.a.a.a;

public final class v {
    public static final h c = result(3, "Billing service unavailable on device.");
    public static final h d = result(5, "Client is already in the process of connecting to billing service.");
    public static final h g = result(-2, "Client does not support extra params.");
    public static final h h = result(-2, "Client does not support the feature.");
    public static final h k = result(0, "");
    public static final h l = result(-1, "Service connection is disconnected.");
    public static final h m = result(-3, "Timeout communicating with service.");
    public static final h n = result(-2, "Client does not support subscriptions.");
    public static final h o = result(-2, "Client does not support subscriptions update.");
    public static final h p = result(-2, "Client does not support multi-item purchases.");

    static h result(int code, String message) {
        h result = new h();
        result.a = code;
        result.b = message;
        return result;
    }
}
