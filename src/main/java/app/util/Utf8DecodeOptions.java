package app.util;

/**
 * Options for decodeUtf8.
 */
public class Utf8DecodeOptions {
  /**
   * Starts true, so a lone surrogate throws unless something clears it.
   */
  public boolean strict = true;
}
