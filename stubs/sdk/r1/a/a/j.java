// Stand-in for AdColony's AdColonyInterstitialListener (shrunk name r1.a.a.j).
package r1.a.a;

public abstract class j {
    /** Filled. */
    public abstract void a(i ad);

    /** Not filled. */
    public void a(m zone) {
    }
}
