// Stand-in for Fyber's request error (shrunk name r1.g.l.d).
package r1.g.l;

public class d {
    public String a;

    public d(String message) {
        a = message;
    }
}
