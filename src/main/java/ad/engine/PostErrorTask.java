/*
 * A queued job that holds a failed response and its request; when it runs, it passes both to
 * ApiClient.sendErrorLog, which checks the network and uploads them.
 */
package ad.engine;

import app.task.TaskQueue;

/**
 * Task that reports a failed backend response.
 *
 */
public class PostErrorTask extends TaskQueue.Job {
    public final ApiClient apiClient;
    public final RestResponse response;
    public final RestRequest request;

    public PostErrorTask(ApiClient apiClient, String tag, int delayMs, String key,
            RestResponse resp, RestRequest req) {
        super(tag, delayMs, key);
        this.apiClient = apiClient;
        this.response = resp;
        this.request = req;
    }

    @Override
    public void doWork() {
        apiClient.sendErrorLog(response, request);
    }
}
