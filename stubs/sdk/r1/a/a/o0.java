// Stand-in for AdColony's internal string check (shrunk name r1.a.a.o0).
package r1.a.a;

public class o0 {
    public static boolean d(String s) {
        return s != null && !s.isEmpty();
    }
}
