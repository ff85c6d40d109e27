// Stand-in for OfferToro's offers listener (shrunk name r1.i.a.j.a).
package r1.i.a.j;

public interface a {
    void a();

    void a(String message);
}
