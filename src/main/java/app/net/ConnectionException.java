package app.net;

import java.io.IOException;

/**
 * Extends IOException, so any handler catching IOException also catches connection failures.
 */
public class ConnectionException extends IOException {
  public ConnectionException(String message) {
    super(message);
  }
}
