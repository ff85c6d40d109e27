/*
 * Initializes Vungle. Once that succeeds, it sets the user id for incentivized ads and preloads
 * one placement. showVideo later plays that placement if the SDK is initialized and can play it.
 * The progressDialog field is created in init, shown before playing, and hidden when the ad starts
 * or fails, so showVideo relies on init having run.
 */
package app.ads;

import android.app.Activity;
import android.app.ProgressDialog;

import app.util.AppUtils;

import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleManager {

    public static VungleManager instance;


    public ProgressDialog progressDialog;

    public void init(Activity activity, String userId) {

        // This line runs outside the try below, so a failure here reaches the caller instead of
        // being swallowed.
        progressDialog = AppUtils.createProgressDialog(activity, "Fetching offers...");

        try {
            //vungle
            Vungle.init("YOUR_VUNGLE_APP_ID", activity.getApplicationContext(), new InitCallback() {
                @Override
                public void onSuccess() {
                    // The user id comes from init's parameter and is set only after a successful
                    // init, before the ad is loaded.
                    Vungle.setIncentivizedFields(userId, null, null, null, null);
                    // Load results are ignored here; showVideo checks readiness with canPlayAd
                    // instead.
                    Vungle.loadAd("YOUR_VUNGLE_PLACEMENT_ID", new LoadAdCallback() {
                        @Override
                        public void onAdLoad(String id) {

                        }

                        @Override
                        public void onError(String id, VungleException exception) {

                        }
                    });
                }

                @Override
                public void onError(VungleException throwable) {
                }

                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                }
            });
        } catch (Exception e) {
        }

    }

    //VUNGLE SHOW
    public void showVideo(Activity activity) {

        try {

            // Two checks run in order. An uninitialized SDK gives the wait toast, and an
            // initialized one without a playable ad gives the no-video toast.
            if (Vungle.isInitialized())
                if (Vungle.canPlayAd("YOUR_VUNGLE_PLACEMENT_ID")) {
                    try {
                        progressDialog.show();
                    } catch (Exception e) {
                    }
                    Vungle.playAd("YOUR_VUNGLE_PLACEMENT_ID", null, new PlayAdCallback() {
                        @Override
                        public void onAdStart(String id) {
                            // hide keeps the dialog so later calls can show it again, unlike the
                            // dismiss in the catch below.
                            progressDialog.hide();
                        }

                        @Override
                        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {

                        }

                        @Override
                        public void onError(String id, VungleException exception) {
                            progressDialog.hide();
                        }
                    });
                } else AppUtils.showShortToast(activity, "[Vungle] No video available");

            else AppUtils.showShortToast(activity, "[Vungle] Please wait a moment for initialization.");

        } catch (Exception e) {
            // Reached if showing the dialog or starting playback throws.
            progressDialog.dismiss();
            AppUtils.showShortToast(activity, "Error");
        }


    }

}
