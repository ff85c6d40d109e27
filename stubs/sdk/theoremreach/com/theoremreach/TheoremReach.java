// Stand-in for the TheoremReach survey SDK: no survey available.
package theoremreach.com.theoremreach;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TheoremReach {
    private static TheoremReach instance;
    private TheoremReachSurveyListener listener;

    public static TheoremReach initWithApiKeyAndUserIdAndActivityContext(String apiKey, String userId, Activity activity) {
        return getInstance();
    }

    public static synchronized TheoremReach getInstance() {
        if (instance == null) instance = new TheoremReach();
        return instance;
    }

    public void setTheoremReachSurveyListener(TheoremReachSurveyListener listener) {
        this.listener = listener;
    }

    public boolean isSurveyAvailable() {
        // Always false, unlike the real SDK.
        return false;
    }

    public void showRewardCenter() {
        TheoremReachSurveyListener l = listener;
        // Opens no reward center; only fires both callbacks.
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> {
            l.onRewardCenterOpened();
            l.onRewardCenterClosed();
        });
    }
}
