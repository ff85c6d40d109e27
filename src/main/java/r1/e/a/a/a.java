package r1.e.a.a;

/**
 * Outlined string concatenation (shrunk name), called by the app under this name.
 */
public final class a {

    public static String a(String first, String second) {
        return first + second;
    }
}
