/*
 * Application subclass that stores itself in a static field in onCreate, so any code can reach the
 * lazily built Volley queue, image loader and socket.io socket through getInstance. Requests are
 * tagged as they are queued, so screens can cancel them by tag. Both handleError forms turn a
 * Volley error into the same text through getErrorMessage. The login and sign-up hooks do nothing.
 */
package net.jalvitro.steampowers.vollyrestapi;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.net.URISyntaxException;

import app.net.BitmapLruCache;
import app.util.AppUtils;
import io.socket.client.IO;
import io.socket.client.Socket;
import net.jalvitro.steampowers.R;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();
    // The orders socket.io server runs beside the REST backend.
    public static final String SOCKET_URL = "https://backend.example:3000";

    private static AppController instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private Socket socket;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs; the platform creates the Application before
        // any activity starts.
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use with the application context, then reused by every later call.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null)
            imageLoader = new ImageLoader(getRequestQueue(), new BitmapLruCache());
        return imageLoader;
    }

    public void addToRequestQueue(Request<?> req, String tag) {
        // A null or empty tag falls back to TAG, so untagged requests can still be cancelled
        // together with cancelPendingRequests(TAG).
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Before the first request no queue exists and there is nothing to cancel; the check
        // avoids creating one just to cancel.
        if (requestQueue != null)
            requestQueue.cancelAll(tag);
    }

    public String getErrorMessage(VolleyError error) {
        if (error instanceof NoConnectionError || error instanceof TimeoutError)
            return getString(R.string.s_no_connection);
        // NoConnectionError and TimeoutError share the no-connection string; any other error with
        // a null message shows "Error".
        return error.getMessage() != null ? error.getMessage() : "Error";
    }

    public void handleError(VolleyError error, Context context) {
        // A null context skips the dialog silently. The TextView form instead makes the view
        // visible and puts the message in it.
        if (context != null)
            AppUtils.showMessageDialog(getErrorMessage(error), context);
    }

    public void handleError(VolleyError error, TextView view) {
        view.setVisibility(View.VISIBLE);
        view.setText(getErrorMessage(error));
    }

    public String getAppVersion() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A null versionName and any lookup failure both give an empty string.
            return version != null ? version : "";
        } catch (Exception e) {
            return "";
        }
    }

    public Socket getSocket() {
        if (socket == null) {
            try {
                // IO.socket builds the client without connecting it; a malformed address surfaces
                // as an unchecked exception.
                socket = IO.socket(SOCKET_URL);
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
        return socket;
    }

    public void onUserLogin(String username) {
    }

    public void onUserSignUp(String username) {
    }
}
