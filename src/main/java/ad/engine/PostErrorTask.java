package ad.engine;

import app.task.TaskQueue;

/**
 * Task that reports a failed backend response.
 *
 */
public class PostErrorTask extends TaskQueue.Job {
    public final RestClient2 restClient;
    public final RestResponse response;
    public final RestRequest request;

    /**
     * doWork runs later on the task queue. sendErrorLog itself ignores null arguments and sends
     * nothing without an active network.
     */
    public PostErrorTask(RestClient2 restClient, String type, int delayMs, String id,
            RestResponse resp, RestRequest req) {
        super(type, delayMs, id);
        this.restClient = restClient;
        this.response = resp;
        this.request = req;
    }

    @Override
    public void doWork() {
        restClient.sendErrorLog(response, request);
    }
}
