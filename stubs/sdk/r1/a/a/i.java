// Stand-in for AdColony's AdColonyInterstitial (shrunk name r1.a.a.i).
package r1.a.a;

public class i {
}
