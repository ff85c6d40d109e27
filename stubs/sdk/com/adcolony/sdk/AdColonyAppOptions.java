// Stand-in for AdColony's AdColonyAppOptions: keeps the options it is given.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    public final Map<String, String> options = new HashMap<>();

    public AdColonyAppOptions setOption(String key, String value) {
        options.put(key, value);
        return this;
    }
}
