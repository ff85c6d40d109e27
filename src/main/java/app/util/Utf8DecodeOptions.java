package app.util;

/**
 * Ultra simple enabled/disabled toggle
 */
public class Utf8DecodeOptions {
  /**
   * Starts true, so a new toggle counts as enabled until something clears it.
   */
  public boolean enabled = true;
}
