// Stand-in for AdColony's AdColonyAppOptions (shrunk name r1.a.a.e): keeps the options it is given.
package r1.a.a;

import java.util.HashMap;
import java.util.Map;

public class e {
    public final Map<String, String> options = new HashMap<>();

    public e a(String key, String value) {
        options.put(key, value);
        return this;
    }
}
