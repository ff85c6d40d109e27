// Stand-in for Fyber's RequestCallback.
package com.fyber.requesters;

import android.content.Intent;

/**
 * Fyber's RequestCallback also declares onAdNotAvailable(AdFormat), which this stub leaves out.
 */
public interface RequestCallback {
    void onRequestError(RequestError error);

    void onAdAvailable(Intent intent);
}
