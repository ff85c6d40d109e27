package app.task;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The queue that the ad engine's events go through: a keyed job waits for the running one. */
public class TaskQueueTest {

    @Test
    public void aDelayedJobWaitingBehindItsKeyKeepsItsOwnDeadline() throws Exception {
        CountDownLatch release = new CountDownLatch(1), done = new CountDownLatch(1);
        long[] ranAt = new long[1];
        TaskQueue.enqueue(new TaskQueue.Job("", 0, "delayed-key") {
            @Override
            public void doWork() {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
        long start = System.currentTimeMillis();
        TaskQueue.enqueue(new TaskQueue.Job("", 500, "delayed-key") {
            @Override
            public void doWork() {
                ranAt[0] = System.currentTimeMillis();
                done.countDown();
            }
        });
        release.countDown(); // the running job finishes at once; the waiting one still waits its 500 ms
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(ranAt[0] - start >= 400);
    }
}
