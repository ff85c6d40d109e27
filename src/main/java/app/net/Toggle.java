package app.net;

/**
 * Ultra simple enabled/disabled toggle
 */
public class Toggle {
  /**
   * Starts true, so a new toggle counts as enabled until something clears it.
   */
  public boolean enabled = true;
}
