package app.util;

import java.io.IOException;

/**
 * Extends IOException, so any handler catching IOException also catches decoding failures.
 */
public class Utf8DecodeException extends IOException {
  public Utf8DecodeException(String message) {
    super(message);
  }
}
