package com.seldara.android;

import java.util.Map;

/**
 * seldara player metadata: the values go out as request parameters.
 */
public class PlayerMetaData {

    public final Map<String, String> values;

    public PlayerMetaData(Map<String, String> values, Map<String, String> extras) {
        this.values = values;
    }
}
