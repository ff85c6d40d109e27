package app.task;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with regular notifications
 * on intervals along the way.
 */
public abstract class CountdownTimer {
    /**
     * The amount of time until stop
     **/
    public long millisInFuture;
    /**
     * The timetick notification interval
     **/
    public long countdownInterval = 1000L;
    public long stopTimeMillis;
    public long pausedRemaining;
    public boolean paused = false;
    public boolean stopped = false;
    public boolean finished;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Same lock as start(), so a message cannot be handled while start() is still
            // resetting the flags.
            synchronized (CountdownTimer.this) {
                // A paused timer drops the message and queues no new one, so ticks stop until
                // another message is sent.
                if (paused) {
                    return;
                }
                // elapsedRealtime is not affected by wall clock changes.
                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                    finished = true;
                } else if (millisLeft < countdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    // For example, with a 1000 ms interval, an onTick taking 300 ms gives a 700 ms
                    // delay. One taking 2300 ms gives -1300, raised in steps of 1000 to 700.
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // take into account user's onTick taking time to run
                    long delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime();
                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += countdownInterval;
                    // When stopped is set, no further message is queued.
                    if (!stopped) sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

    /**
     * Start the countdown
     */
    public synchronized final CountdownTimer start() {
        // Zero or less calls onFinish at once, on the calling thread, with no handler message.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));
        stopped = false;
        paused = false;
        return this;
    }

    abstract public void onTick(long millisLeft);

    abstract public void onFinish();
}
