package net.jalvitro.steampowers;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.net2.ApiRequest;
import net.jalvitro.steampowers.vollyrestapi.AppController;

/**
 * What the app hands to its Volley queue (url, method, form parameters), recorded as each request is queued, so a
 * test can tell what was sent and that nothing was.
 */
public final class RequestLog implements RequestQueue.RequestEventListener {

    public static final class Sent {
        public final String url;
        public final int method;
        public final Map<String, String> params;

        Sent(String url, int method, Map<String, String> params) {
            this.url = url;
            this.method = method;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + url + " " + params;
        }
    }

    private final List<Sent> sent = Collections.synchronizedList(new ArrayList<>());

    private RequestLog() {}

    /** Starts recording on the current Application's queue. */
    public static RequestLog attach() {
        RequestLog log = new RequestLog();
        AppController.getInstance().getRequestQueue().addRequestEventListener(log);
        return log;
    }

    @Override
    public void onRequestEvent(Request<?> request, int event) {
        if (event != RequestQueue.RequestEvent.REQUEST_QUEUED) return;
        Map<String, String> params = request instanceof ApiRequest ? new HashMap<>(((ApiRequest) request).params) : Map.of();
        sent.add(new Sent(request.getUrl(), request.getMethod(), params));
    }

    /** Every request queued to this url so far. */
    public List<Sent> to(String url) {
        synchronized (sent) {
            return sent.stream().filter(s -> s.url.equals(url)).collect(Collectors.toList());
        }
    }

    /** The requests to the app's REST backend (images and ad servers left out). */
    public List<Sent> toBackend() {
        synchronized (sent) {
            return sent.stream().filter(s -> s.url.startsWith("https://backend.example/")).collect(Collectors.toList());
        }
    }
}
