/*
 * Initializes TheoremReach with an API key, user id and activity, and registers a listener whose
 * reward-center callbacks do nothing. showRewardCenter opens the reward center only when a survey
 * is available; otherwise it shows the no_offer string as a toast. Unlike init, it catches no
 * exceptions.
 */
package app.ads;

import android.app.Activity;

import app.util.AppUtils;

import net.jalvitro.steampowers.R;

import theoremreach.com.theoremreach.TheoremReach;
import theoremreach.com.theoremreach.TheoremReachSurveyListener;

public class TheoremReachManager {

    public static TheoremReachManager instance;

    public void init(Activity activity, String userId) {
        try {
            TheoremReach.initWithApiKeyAndUserIdAndActivityContext("YOUR_THEOREMREACH_API_KEY", userId, activity);

            TheoremReach.getInstance().setTheoremReachSurveyListener(new TheoremReachSurveyListener() {
                @Override
                public void onRewardCenterOpened() {
                }

                @Override
                public void onRewardCenterClosed() {
                }
            });
        } catch (Exception e) {
        }


    }

    public void showRewardCenter(Activity activity) {
        if (TheoremReach.getInstance().isSurveyAvailable())
            TheoremReach.getInstance().showRewardCenter();
        else AppUtils.showShortToast(activity, activity.getString(R.string.no_offer));
    }


}
