/*
 * Initializes the Ayet SDK with the application and an API key, and opens its offer wall only once
 * the SDK reports it is initialized. Init failures are silent, while failures when showing produce
 * an "Error" toast.
 */
package app.ads;

import android.app.Activity;

import app.util.AppUtils;

import com.ayetstudios.publishersdk.AyetSdk;

public class AyetManager {

    public static AyetManager instance;

    public void init(Activity activity, String apiKey) {
        try {
            AyetSdk.init(activity.getApplication(), apiKey);
        } catch (Exception e) {
        }
    }

    public void showOfferwall(Activity activity) {
        try {
            // When the SDK is not initialized, the call does nothing and shows no message.
            if (AyetSdk.isInitialized())
                AyetSdk.showOfferwall(activity.getApplication());
        } catch (Exception e) {
            AppUtils.showShortToast(activity, "Error");
        }
    }


}
