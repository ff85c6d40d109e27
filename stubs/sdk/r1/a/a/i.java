// Stand-in for AdColony's AdColonyInterstitial (shrunk name r1.a.a.i).
package r1.a.a;

public class i {
    /** How many ads were shown; a real one opens its full-screen ad here. */
    public static int shown;

    public boolean show() {
        shown++;
        return true;
    }
}
