// Stand-in for OfferToro's settings holder (shrunk name r1.i.a.a).
package r1.i.a;

public class a {
    private static final a INSTANCE = new a();
    /** App id, secret key, user id. */
    public String a, b, c;

    public static a a() {
        return INSTANCE;
    }
}
