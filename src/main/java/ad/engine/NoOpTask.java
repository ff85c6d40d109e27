/*
 * Does nothing when run; AdSdk posts it to the main thread when initialize is called while already
 * initialized.
 */
package ad.engine;

public final class NoOpTask implements Runnable {
    @Override
    public void run() {
    }
}
