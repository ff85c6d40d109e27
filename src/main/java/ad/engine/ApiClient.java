/*
 * Sends the SDK's REST calls. Each call fills a RestRequest with the environment's base URL,
 * headers and a type label, runs it on the shared RestClient, and turns the reply into a result,
 * or into null or false on failure. Until initialize stores a token, requests carry no
 * Authorization header. Replies coded 201 or more go to reportError, which queues a PostErrorTask.
 * Thrown errors go to postError, which queues an upload through logException.
 */
package ad.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import app.task.TaskQueue;
import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * Main client for communication with the server.
 *
 */
public final class ApiClient {
    /**
     * Created by getHttpClient on first use; API calls, error uploads and downloads all go through
     * it.
     */
    public RestClient httpClient;
    /**
     * Copied from ServerConfig when the client is made. Its url prefixes every API path, while
     * fetchEndCard and downloadFile take full URLs instead.
     */
    public ServerEnvironment environment = ServerConfig.environment;
    /**
     * Set by initialize whenever it parses a reply; while it is null or empty, buildHeaders adds
     * no Authorization header.
     */
    public String authToken = null;

    public final RestClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new RestClient();
        }
        return httpClient;
    }

    /**
     * Posts device info to the init path and keeps the parsed token for later calls. Returns null
     * when parsing yields nothing or anything throws; those throws are only logged locally, never
     * uploaded.
     */
    public Initialization initialize() {
        Initialization initResponse = null;
        RestRequest request = null;

        try {
            request = new RestRequest("POST", "/init");
            request.baseUrl = environment.url;
            request.buildHeaders(null);
            request.jsonBody = Initialization.buildDeviceInfo();
            request.requestType = "INIT";

            RestClient.Response response = getHttpClient().execute(request);
            initResponse = Initialization.parse(response);

            if (initResponse != null) {
                this.authToken = initResponse.token;
            }

            // Initialization is passed as a RestResponse; reportError queues a report only when it
            // is non-null with a code of 201 or more.
            reportError(initResponse, request);
        } catch (Throwable e) {
            SdkLog.error("RestClient", e);
        }

        return initResponse;
    }

    /**
     * Requests campaigns for a placement by GET, with query params built from the connection type,
     * the count wanted and the ids already cached. Returns null when anything throws, after
     * queueing the error through postError.
     */
    public CampaignResponse getCampaigns(String placementId, int requestedCampaignsCount,
            List<String> alreadyCachedCampaignsIds) {
        RestRequest request = null;
        CampaignResponse response = null;

        try {
            String connectionType = AppUtils.getConnectionType();

            CampaignRequest campaignRequest = new CampaignRequest(connectionType, placementId,
                    requestedCampaignsCount, alreadyCachedCampaignsIds);

            request = new RestRequest("GET", "/campaigns");
            request.baseUrl = environment.url;
            request.buildHeaders(authToken);
            request.requestType = "CAMPAIGNS";
            request.urlParams = campaignRequest.toQueryParams();

            RestClient.Response resp = getHttpClient().execute(request);
            response = CampaignResponse.parseResponse(resp);
            reportError(response, request);
        } catch (Throwable e) {
            postError(e, "Request of get campaign failed");
        }

        return response;
    }

    /**
     * A null or empty id returns null with no request. String.format puts the id into the path, so
     * abc gives /impressions/abc. The result is also null for an empty body or a success body that
     * isn't a JSON object.
     */
    public RestResponse impressionStarted(String impressionId) {
        if (TextUtils.isEmpty(impressionId)) {
            return null;
        }

        RestResponse response = null;
        RestRequest request = null;

        try {
            request =
                    new RestRequest("POST", "/impressions/%s", impressionId);

            request.baseUrl = environment.url;
            request.buildHeaders(authToken);
            request.requestType = "IMPRESSIONS_STARTED";

            RestClient.Response resp = getHttpClient().execute(request);
            response = RestResponse.fromResponse(resp);
            reportError(response, request);
        } catch (Throwable e) {
            postError(e, "Post of impression started failed");
        }

        return response;
    }

    public RestResponse impressionFinished(String impressionId) {
        if (TextUtils.isEmpty(impressionId)) {
            return null;
        }

        RestResponse response = null;
        RestRequest request = null;

        try {
            request =
                    new RestRequest("POST", "/impressions/%s/finished", impressionId);

            request.baseUrl = environment.url;
            request.buildHeaders(authToken);
            request.requestType = "IMPRESSIONS_FINISHED";

            RestClient.Response resp = getHttpClient().execute(request);
            response = RestResponse.fromResponse(resp);
            reportError(response, request);
        } catch (Throwable e) {
            postError(e, "Post of impression finished failed");
        }

        return response;
    }

    /**
     * When campaignId is non-empty, it is wrapped in a one-entry ParamsMap and passed to
     * data.putAll, so data must then be non-null. A null data here throws, which ends in postError
     * and a null return.
     */
    public RestResponse impressionClick(String campaignId, String impressionId, ParamsMap<String, Object> data) {
        if (TextUtils.isEmpty(impressionId)) {
            return null;
        }

        try {
            RestRequest request =
                    new RestRequest("POST", "/impressions/%s/click", impressionId);
            request.baseUrl = environment.url;
            request.buildHeaders(authToken);
            if (!TextUtils.isEmpty(campaignId)) {
                ParamsMap<String, Object> map = new ParamsMap<>();
                map.entries.add(map.new Entry("campaignId", campaignId));
                data.putAll(map);
            }
            request.urlParams = data;
            request.requestType = "IMPRESSIONS_CLICK";

            RestClient.Response resp = getHttpClient().execute(request);

            RestResponse response = RestResponse.fromResponse(resp);
            reportError(response, request);
            return response;
        } catch (Throwable e) {
            postError(e, "Post of impression click failed");
        }

        return null;
    }

    /**
     * PostErrorTask runs this on the queue. It uploads the failed response and its request as the
     * exception and log fields, with device info. It returns quietly when either is null or there
     * is no network. Its own failures are logged locally only, so a failed upload never queues
     * another.
     */
    public final void sendErrorLog(RestResponse response, RestRequest restRequest) {
        try {
            if (response == null || restRequest == null) {
                return;
            }

            // skip logging all exceptions when there is no connection
            Context appContext = AdSdk.appContext;
            if (!isNetworkAvailable(appContext)) {
                return;
            }

            RestRequest request = newErrorLogRequest();

            // initialize the POST parameters:
            JSONObject obj = new JSONObject();
            try {
                AppUtils.fillDeviceInfo(obj);
                obj.put("exception", response.toString());
                obj.put("log", restRequest.toString());
                obj.put("description", "Error on backend side");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            request.jsonBody = obj.toString();

            getHttpClient().execute(request);
        } catch (Throwable e) {
            SdkLog.error("RestClient", e);
        }
    }

    public final RestRequest newErrorLogRequest() {
        RestRequest request = new RestRequest("POST", "/logError");
        request.baseUrl = environment.url;
        request.buildHeaders(authToken);
        request.requestType = "LOG_ERROR";
        return request;
    }

    /**
     * Copies fileUrl into rootDir/fileName, resuming from the current length when the file exists.
     * Returns true when the file already reaches the reported size or the copy reaches end of
     * stream. Returns false for an uncreatable folder, a status other than 200 or 206, an
     * interruption or any throw.
     */
    public boolean downloadFile(URL fileUrl, File rootDir, String fileName) {
        SdkLog.debug("Starting file downloading...");

        boolean success = true;
        InputStream inputStream;
        FileOutputStream outputStream;

        try {

            if (!rootDir.exists()) {
                SdkLog.debug("check folder");
                // A failed mkdirs isn't final: the folder is checked again, and only its absence
                // returns false.
                if (!rootDir.mkdirs()) {
                    SdkLog.debug("Can't create cache directory. File: " + rootDir + "\nexists: "
                            + rootDir.exists());
                    if (!rootDir.exists()) {
                        return false;
                    }
                }
            }

            HttpURLConnection connection = getHttpClient().createConnection(fileUrl);
            File file = new File(rootDir, fileName);
            long lengthOfFile = 0L;

            // Example: 4000 bytes on disk and a reported size of 10000 opens a new connection for
            // bytes=4000-, while 10000 or more on disk returns true with no transfer. An unknown
            // length reads as -1, so any existing file, even an empty one, counts as complete.
            if (file.exists()) {
                lengthOfFile = file.length();
                // Set up a range:
                long contentSize = connection.getContentLength(); // total size
                SdkLog.debug("Downloaded: " + lengthOfFile + "    Size: " + contentSize);
                if (lengthOfFile >= contentSize) {
                    SdkLog.debug("Wiping file");
                    connection.disconnect();
                    return true;
                }
                // getContentLength connected, so the range goes on a new connection.
                connection.disconnect();
                connection = getHttpClient().createConnection(fileUrl);
                try {
                    connection.setRequestProperty("Range", "bytes=" + file.length() + "-");
                    SdkLog.debug("Resuming from :" + file.length());
                } catch (Throwable e) {
                    // Without the Range header the partial file is deleted, so the whole file is
                    // fetched into a fresh one.
                    file.delete();
                }
            }

            int responseCode = connection.getResponseCode(); // then get response
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                // Adds the local length to this reply's length: a 206 carrying 6000 bytes after
                // 4000 on disk logs 10000.0.
                SdkLog.debug("Total Length" + (float) (connection.getContentLength() + lengthOfFile));
                connection.connect();
                inputStream = connection.getInputStream();
                // Appends only to a partial answer to the range; a full answer starts the file from
                // scratch.
                outputStream = (responseCode != HttpURLConnection.HTTP_PARTIAL) ? new FileOutputStream(file) : new FileOutputStream(file, true);
            } else {
                SdkLog.debug("Server returned HTTP " + responseCode + " " + connection.getResponseMessage());
                RestResponse crashReport = new RestResponse("error", connection.getResponseMessage(), responseCode);
                RestRequest request = new RestRequest();
                request.baseUrl = fileUrl.toString();
                reportError(crashReport, request);
                connection.disconnect();
                return false;
            }

            byte[] buffer = new byte[8192];
            int read;
            try {
                // Copies 8192 bytes at a time until read returns -1. Thread.interrupted clears the
                // flag as it reads it. A set flag stops the copy and makes the result false,
                // leaving a partial file that a later call resumes from.
                while ((read = inputStream.read(buffer)) >= 0) {
                    if (!Thread.interrupted()) {
                        outputStream.write(buffer, 0, read);
                    } else {
                        if (SdkLog.enabled) {
                            Log.w("AdNetwork", "Caching interrupted.");
                        }
                        if (SdkLog.writeToFile) {
                            SdkLog.writeFile("AdNetwork", "Caching interrupted.", false);
                        }
                        success = false;
                        break;
                    }
                }
            } finally {
                // Runs even when a write throws; that throw then reaches the outer catch and makes
                // the result false.
                inputStream.close();
                outputStream.close();
                connection.disconnect();
            }

            SdkLog.debug("Downloading finished: " + file.getPath());
        } catch (Throwable e) {
            success = false;
            postError(e, "Caching file is failed");
        }

        return success;
    }

    /**
     * GETs the canReward path plus the id. The result is true only when the body is the word true
     * in any letter case, as Boolean.valueOf parses it. The status code isn't checked and
     * reportError isn't called.
     */
    public boolean canReward(String impressionId) {

        if (TextUtils.isEmpty(impressionId)) {
            return false;
        }
        boolean canReward = false;
        RestRequest request = null;
        try {
            request = new RestRequest("GET", "/canReward/%s", impressionId);
            request.baseUrl = environment.url;
            request.buildHeaders(authToken);
            request.requestType = "CAN_REWARD";
            RestClient.Response resp = getHttpClient().execute(request);
            canReward = Boolean.valueOf(resp.body);
        } catch (Throwable e) {
            postError(e, "Check CanReward of campaign failed");
        }
        return canReward;
    }

    /**
     * Fetches a full URL with baseUrl left empty and returns the body even at status 201 or more;
     * those statuses also queue a report with the body as the error text. Returns null for an
     * empty url or any throw.
     */
    public String fetchEndCard(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String endCardHtml = null;
        RestRequest request = null;

        try {
            request = new RestRequest();
            request.baseUrl = "";
            request.url = url;
            request.buildHeaders(authToken);
            request.requestType = "END_CARD";
            RestClient.Response resp = getHttpClient().execute(request);
            endCardHtml = resp.body;
            boolean isError = resp.statusCode >= HttpURLConnection.HTTP_CREATED;
            if (isError) {
                // 201 - is created
                RestResponse crashReport = new RestResponse();
                try {
                    crashReport.code = resp.statusCode;
                    crashReport.error = resp.body;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                reportError(crashReport, request);
            }
        } catch (Throwable e) {
            postError(e, "HTML downloading is failed");
        }

        return endCardHtml;
    }

    /**
     * Queues a PostErrorTask only for a non-null response and request with a code of 201 or more;
     * a code of 200, or a null parse result, queues nothing.
     */
    public final void reportError(RestResponse crashReport, RestRequest crashRequest) {
        boolean hasError = crashReport != null && crashReport.code >= HttpURLConnection.HTTP_CREATED;
        if (hasError && crashReport != null && crashRequest != null) {
            TaskQueue.enqueue(new PostErrorTask(this, "postErrorAsync", 0, "", crashReport, crashRequest));
        }
    }

    /**
     * Returns false for a null context, no active network, or one that isn't connected.
     * ImpressionTask and both error uploads check it before sending.
     */
    public static boolean isNetworkAvailable(Context appContext) {
        boolean inet = appContext != null;
        if (inet) {
            ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            inet = networkInfo != null && networkInfo.isConnected();
        }
        return inet;
    }

    /**
     * Always logs locally first. Then, only with a network, it uploads the exception text, stack
     * trace and description with device info; its own failures are never re-queued.
     */
    public final void logException(Throwable e, String description) {
        if (e == null) {
            return;
        }
        SdkLog.error("RestClient", e);
        try {
            // skip logging all exceptions when there is no connection
            Context appContext = AdSdk.appContext;
            if (!isNetworkAvailable(appContext)) {
                return;
            }

            RestRequest request = newErrorLogRequest();

            // initialize the POST parameters:
            JSONObject obj = new JSONObject();
            try {
                AppUtils.fillDeviceInfo(obj);
                obj.put("exception", e.toString());
                obj.put("log", Log.getStackTraceString(e));
                obj.put("description", description);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            request.jsonBody = obj.toString();

            getHttpClient().execute(request);
        } catch (Throwable throwable) {
            SdkLog.error("RestClient", throwable);
        }
    }

    /**
     * Ignores a null throwable; otherwise it queues logException under the same postErrorAsync tag
     * as PostErrorTask, so the caller does no network work.
     */
    public void postError(final Throwable throwable, final String description) {
        if (throwable == null) {
            return;
        }

        TaskQueue.enqueue(new TaskQueue.Job("postErrorAsync", 0, "") {
            @Override
            public void doWork() {
                logException(throwable, description);
            }
        });
    }
}
