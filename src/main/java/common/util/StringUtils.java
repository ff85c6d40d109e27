package common.util;

import android.text.TextUtils;

/**
 * Text helpers used by AppIdentity.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * Surrounding white space is dropped; null stays null.
     */
    public static String normalize(String s) {
        return s == null ? null : s.trim();
    }
}
