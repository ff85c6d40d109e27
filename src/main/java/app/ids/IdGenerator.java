package app.ids;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Generates short "base 64" time stamps from the current time. A stamp that repeats the previous
 * one gets a "." and a counter appended.
 */
public final class IdGenerator {

  /**
   * The list of digits used in the alphabet.
   */
  public static char[] digits =
      "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_".toCharArray();
  public static int base = digits.length; // == 64
  public static int counter = 0;

  public static String lastStamp;

  public static Map<Character, Integer> digitValues = new HashMap<>(base);

  static {
    for (int i = 0; i < base; i++) {
      digitValues.put(digits[i], i);
    }
  }

  public static String encode(long stamp) {
    StringBuilder result = new StringBuilder();

    do {
      // Digits come out least significant first, and inserting each at the front reverses them.
      // For example, 64 encodes as "10". The do-while makes zero encode as "0".
      int idx = (int) (stamp % base);
      result.insert(0, digits[idx]);
      stamp /= base;
    }

    while (stamp > 0);

    return result.toString();
  }

  public static String generate() {
    long now = new Date().getTime();

    String stamp = encode(now);

    // The counter resets whenever the millisecond stamp changes. Repeats within the same stamp get
    // ".0", ".1" and so on.
    if (!stamp.equals(lastStamp)) {
      counter = 0;
      lastStamp = stamp;
      return stamp;
    }

    return stamp + "." + encode(counter++);
  }
}
