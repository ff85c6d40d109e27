package app.task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wrapper around an executor, which only supports receiving jobs. Works like a
 * job/task/thread List which can run immediately, or execute them after a timer
 * or one after the other (e.g. single-threaded).
 */
public final class TaskQueue {

    /**
     * Thread pool for running jobs as soon as possible.
     */
    public static final Executor scheduledPool = Executors
            .newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    /**
     * Thread pool to run only one job at a time.
     */
    public static final Executor singleExecutor = Executors.newSingleThreadExecutor();

    /**
     * Which thread pool to use to run the current job
     */
    public static Executor executor = scheduledPool;

    /**
     * Job wrapper which supports an optional tag, an optional key and a delay
     * before execution.
     *
     * @param tag      Optional tag, empty for none. A job with a tag is kept in
     *                 the pending list until it finishes.
     * @param delay    How many ms to wait before executing this job. Zero or
     *                 less executes immediately.
     * @param key      Optional key, empty for none. While a job with the same
     *                 key is scheduled, this job waits and is started once that
     *                 one finishes.
     */
    public abstract static class Job implements Runnable {

        /**
         * A job with a tag is tracked in the pending list until it finishes
         */
        public String tag;
        /**
         * Only one job per key is scheduled at a time; the others wait in the
         * pending list and are started when the running one finishes.
         */
        public String key;
        public Future<?> future;
        public long deadline;
        public int delayMs;

        public AtomicBoolean ran = new AtomicBoolean();
        public boolean scheduled;

        /**
         * Null and empty strings both leave tag and key null.
         */
        public Job(String tag, int delay, String key) {
            if (!"".equals(tag))
                this.tag = tag;
            // For example, a delay of 500 ms at time T gives a deadline of T + 500. Without a
            // delay, both fields stay 0.
            if (delay > 0) {
                delayMs = delay;
                deadline = System.currentTimeMillis() + delay;
            }
            if (!"".equals(key)) {
                this.key = key;
            }
        }

        public abstract void doWork();

        public final void finishJob() {
            if (tag != null || key != null) {
                currentKey.set(null);
                synchronized (TaskQueue.class) {
                    // Removing this job first keeps the key search below from finding the job that
                    // just finished.
                    pending.remove(this);
                    if (key != null) {
                        Job next = null;
                        String pendingKey = this.key;
                        int count = pending.size();
                        // Only the first match in list order is started, so waiting jobs with the
                        // same key start in the order they were enqueued.
                        for (int i = 0; i < count; i++) {
                            if (pendingKey.equals(pending.get(i).key)) {
                                next = pending.remove(i);
                                break;
                            }
                        }
                        if (next != null) {
                            // A delayed waiting job gets the time left until its own deadline,
                            // never below zero. For example, a deadline 300 ms ahead gives 300,
                            // and one already past gives 0.
                            if (next.delayMs != 0)
                                next.delayMs = Math.max(0, (int) (next.deadline - System.currentTimeMillis()));
                            // This call is reentrant, because enqueue synchronizes on the same
                            // TaskQueue.class monitor already held here.
                            TaskQueue.enqueue(next);
                        }
                    }
                }
            }
        }

        @Override
        public void run() {
            // A second run call returns without calling doWork or finishJob again.
            if (this.ran.getAndSet(true)) {
                return;
            }
            try {
                currentKey.set(this.key);
                doWork();
            } finally {
                // Runs even if doWork throws, so pending is always cleaned up and the next job
                // with the same key still starts.
                finishJob();
            }
        }
    }

    public static final ThreadLocal<String> currentKey = new ThreadLocal<>();

    /**
     * Always uses the single-thread executor, whatever executor is set, so these run one at a time
     * in submission order.
     */
    public static void execute(Runnable task) {
        singleExecutor.execute(task);
    }

    /**
     * Read and changed only while holding the TaskQueue.class monitor, because ArrayList is not
     * thread-safe.
     */
    public static final List<Job> pending = new ArrayList<>();

    /**
     * A keyed job whose key is already scheduled is not started here; it is still added to
     * pending, unscheduled and with no future, and the finishJob of the running job later
     * re-enqueues it.
     */
    public synchronized static void enqueue(Job job) {
        Future<?> future = null;
        if (job.key == null || !isRedundant(job)) {
            job.scheduled = true;
            if (job.delayMs > 0) {
                // A delay needs a ScheduledExecutorService; with any other executor this throws
                // and the job is not added to pending.
                if (executor instanceof ScheduledExecutorService) {
                    future = ((ScheduledExecutorService) executor).schedule(job, job.delayMs, TimeUnit.MILLISECONDS);
                } else {
                    throw new IllegalArgumentException("The executor set does not support scheduling");
                }
            } else if (executor instanceof ExecutorService) {
                future = ((ExecutorService) executor).submit(job);
            } else {
                // A plain Executor returns no Future, so the job's future stays null.
                executor.execute(job);
            }
        }
        // Jobs with neither a tag nor a key are never tracked.
        if (job.tag != null || job.key != null) {
            job.future = future;
            pending.add(job);
        }
    }

    /**
     * Only scheduled pending jobs count, so jobs still waiting never block each other. Callers
     * pass a job with a non-null key.
     */
    private static boolean isRedundant(Job job) {
        String key = job.key;
        for (Job other : pending) {
            if (other.scheduled && (key.equals(other.key))) {
                return true;
            }
        }
        return false;
    }
}
