// Stand-in for AdColony's AdColonyAppOptions (shrunk name r1.a.a.e).
package r1.a.a;

public class e {
    public e a(String key, String value) {
        return this;
    }
}
