// Stand-in for AdColony's AdColonyZone (shrunk name r1.a.a.m).
package r1.a.a;

public class m {
    public m(String zoneId) {
    }
}
