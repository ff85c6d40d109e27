// Stand-in for AdColony's internal string check.
package com.adcolony.sdk;

public class StringCheck {
    public static boolean isValid(String s) {
        return s != null && !s.isEmpty();
    }
}
