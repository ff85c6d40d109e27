package r1.c.a;

import java.util.Map;

/**
 * seldara player metadata (shrunk name): the values go out as request parameters.
 */
public class g {

    public final Map<String, String> a;

    public g(Map<String, String> values, Map<String, String> extras) {
        a = values;
    }
}
