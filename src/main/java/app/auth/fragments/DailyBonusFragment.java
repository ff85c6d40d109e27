/*
 * Shows a grid of reward sources and a daily-bonus panel whose three controls (countdown text,
 * collect button, check button) are switched by server answers and a timer. Tiles built in
 * onCreate carry their own click actions, and the grid forwards each tap to the tile at that
 * position. The bonus state lives in AppPrefs: the next_time string from the server and a
 * collected flag, which onResume reads to choose between countdown, collect and a fresh check.
 * checkDailyBonus and the collect button post to the bonus endpoints, and both store any nextTime
 * whatever the error flag says. onPause cancels queued requests and the timer, and onResume
 * rebuilds the panel from the stored state.
 */
package app.auth.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.account.models.GridTile;
import app.ads.AdColonyManager;
import app.ads.AdscendManager;
import app.ads.AyetManager;
import app.ads.DialogHolder;
import app.ads.OfferCallback;
import app.ads.OfferwallManager;
import app.ads.OfferwallSdkManager;
import app.ads.PlayerMetaManager;
import app.ads.RewardManager;
import app.ads.SurveyManager;
import app.ads.TheoremReachManager;
import app.ads.VungleManager;
import app.net.ApiEndpoints;
import app.net.ApiRequest;
import app.prefs.AppPrefs;
import app.ui.adapters.ItemGridAdapter;
import app.util.AppUtils;

import net.jalvitro.steampowers.R;
import net.jalvitro.steampowers.activities.NavdrawerHomeActivity;
import net.jalvitro.steampowers.vollyrestapi.AppController;

import org.json.JSONObject;

public class DailyBonusFragment extends Fragment {

    /**
     * Set in onAttach; onCreate's tiles and every listener use it as the context and host.
     */
    public NavdrawerHomeActivity activity;
    public ArrayList<GridTile> offers;
    public ItemGridAdapter adapter;
    /**
     * At most one live timer: startCountdown always calls cancelCountdown before making a new one.
     */
    public DailyCountDownTimer countDownTimer;
    public TextView timerText;
    public Button collectButton, checkButton;

    /**
     * Query prefix of the stored username and the device API level, built once in onCreate.
     */
    public String requestParams;
    /**
     * Written by the worker thread started in onCreate and read by a tile at tap time.
     */
    public String advertisingId = null;


    /**
     * Asks the server whether today's bonus was already taken. Until the answer arrives, only the
     * check button is shown, disabled and showing its checking text. A true recieved flag starts
     * the countdown and marks the bonus collected; false shows the collect button, ready to tap.
     * An error answer, or any exception while handling the answer, re-enables the check button and
     * shows the message in a dialog.
     */
    public final void checkDailyBonus() {
        setViewsVisible(false, false, true);
        setCheckLoading(true);

        Response.Listener<JSONObject> listener = response -> {
            try {
                boolean error = response.getBoolean("error");

                // Saved with commit before the error branch, so getRemainingMillis sees the new
                // time right away; an error answer that carries nextTime still updates it.
                if (response.has("nextTime")) {
                    String nextTime = response.getString("nextTime");
                    AppPrefs prefs = AppPrefs.getInstance();
                    prefs.editor.putString("next_time", nextTime);
                    prefs.editor.commit();
                }

                if (!error) {
                    boolean received = response.getBoolean("recieved");
                    if (received) {
                        // If the stored next_time can't be parsed, startCountdown throws and the
                        // catch below shows the exception message.
                        startCountdown();
                        AppPrefs.getInstance().setCollected(true);
                    } else {
                        AppPrefs.getInstance().setCollected(false);
                        setViewsVisible(false, true, false);
                        setCollectLoading(false);
                    }
                } else {
                    setCheckLoading(false);
                    String message = response.getString("message");
                    AppUtils.showMessageDialog(message, activity);
                }
            } catch (Exception ex) {
                setCheckLoading(false);
                AppUtils.showMessageDialog(ex.getMessage(), activity);
            }
        };

        // Network or HTTP failures re-enable the check button and leave reporting to
        // AppController.
        Response.ErrorListener errorListener = error -> {
            setCheckLoading(false);
            AppController.getInstance().handleError(error, activity);
        };

        String url = ApiEndpoints.urls[17];
        HashMap<String, String> params = new HashMap<>();
        // POST with an empty parameter map; the tag is the one onPause cancels, so the two strings
        // must stay equal.
        ApiRequest request = new ApiRequest(Request.Method.POST, url, params, listener, errorListener, true);
        AppController.getInstance().addToRequestQueue(request, "EarnPointFragment");
    }

    /**
     * Shows only the timer text and replaces any running timer with one that lasts until
     * next_time. cancelCountdown runs first so two timers never write to timerText at once. A zero
     * or negative remaining time makes the timer finish at once, which switches to the collect
     * button. Throws when next_time can't be parsed.
     */
    public final void startCountdown() throws Exception {
        setViewsVisible(true, false, false);
        cancelCountdown();
        long durationMillis = getRemainingMillis();
        countDownTimer = new DailyCountDownTimer(durationMillis);
        countDownTimer.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host is any other activity; onCreate reads activity, and the
        // lifecycle runs onAttach first.
        activity = (NavdrawerHomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String username = AppPrefs.getInstance().getUsername();
        requestParams = "usr=" + username + "&api=" + Build.VERSION.SDK_INT;

        // getAdvertisingIdInfo blocks and can't be called on the main thread, so a worker fetches
        // the id. A tap before the worker ends sees null, and a failed lookup leaves an empty
        // string.
        new Thread(() -> {
            try {
                final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                advertisingId = adInfo.getId();
            } catch (Exception e) {
                advertisingId = "";
            }
        }).start();

        offers = new ArrayList<>();


        // List order is grid order: the click handler calls offers.get(position).onClick().
        offers.add(new GridTile(R.drawable.image_fyber, activity.getString(R.string.pub_name_fyber)) {
            @Override
            public void onClick() {

                // The holder is shared and created on first use; a failed show() is ignored so the
                // request is still sent.
                if (DialogHolder.instance == null)  DialogHolder.instance = new DialogHolder();
                DialogHolder dialogHolder = DialogHolder.instance;
                ProgressDialog progressDialog = dialogHolder.progressDialog;

                try {
                    progressDialog.show();
                } catch (Exception ignore) {
                }

                try {
                    // The callback gets the same holder, so the dialog can be reached when the
                    // request answers. If building or sending the request throws, the dialog is
                    // dismissed here and a short Error toast is shown.
                    OfferCallback callback = new OfferCallback(dialogHolder, activity);
                    com.fyber.requesters.OfferWallRequester offerWallRequester = new com.fyber.requesters.OfferWallRequester(callback);
                    offerWallRequester.request(activity.getBaseContext());
                } catch (Exception e) {
                    try {
                        dialogHolder.progressDialog.dismiss();
                    } catch (Exception ignore) {}
                    AppUtils.showShortToast(activity, "Error");
                }


            }
        });


        offers.add(new GridTile(R.drawable.image_offertoro, activity.getString(R.string.pub_name_offertorro)) {
            @Override
            public void onClick() {

                // Same pattern with a shared manager: show the dialog first, then open the SDK's
                // offer wall; a throw dismisses the dialog through the manager.
                if (OfferwallSdkManager.instance == null) OfferwallSdkManager.instance = new OfferwallSdkManager();
                OfferwallSdkManager offerwallSdkManager = OfferwallSdkManager.instance;
                ProgressDialog progressDialog = offerwallSdkManager.progressDialog;

                try {
                    progressDialog.show();
                } catch (Exception ignore) {
                }

                try {
                    com.offertoro.sdk.sdk.OffersInit.getInstance().showOfferWall(activity);
                } catch (Exception e) {
                    offerwallSdkManager.dismissDialog();
                    AppUtils.showShortToast(activity, "Error");
                }


            }

        });

        // Several tiles below create a shared static manager on the first tap, reuse it on later
        // taps, and hand all work to it.
        offers.add(new GridTile(R.drawable.image_adgate, activity.getString(R.string.pub_name_adgatemedia)) {
            @Override
            public void onClick() {
                if (OfferwallManager.instance == null) OfferwallManager.instance = new OfferwallManager();
                OfferwallManager.instance.showOfferwall(activity);
            }
        });

        // Reached through its own getInstance; the Survey tile further down uses the same manager
        // for a different screen.
        offers.add(new GridTile(R.drawable.image_adscend, "AdscendMedia") {
            @Override
            public void onClick() {
                AdscendManager.getInstance().showOffers(activity);
            }
        });

        offers.add(new GridTile(R.drawable.image_theorem, activity.getString(R.string.pub_name_theorem)) {
            @Override
            public void onClick() {
                if (TheoremReachManager.instance == null) TheoremReachManager.instance = new TheoremReachManager();
                TheoremReachManager.instance.showRewardCenter(activity);
            }
        });

        offers.add(new GridTile(R.drawable.image_ayet, activity.getString(R.string.pub_name_ayet)) {
            @Override
            public void onClick() {
                if (AyetManager.instance == null) AyetManager.instance = new AyetManager();
                AyetManager.instance.showOfferwall(activity);
            }
        });

        offers.add(new GridTile(R.drawable.image_seldara, activity.getString(R.string.pub_name_seldara)) {
            @Override
            public void onClick() {
                if (PlayerMetaManager.instance == null) PlayerMetaManager.instance = new PlayerMetaManager();
                PlayerMetaManager.instance.showOfferWall(activity);
            }
        });


        offers.add(new GridTile(R.drawable.image_personaly, activity.getString(R.string.pub_name_persona)) {
            @Override
            public void onClick() {
                if (SurveyManager.instance == null) SurveyManager.instance = new SurveyManager();
                SurveyManager.instance.showSurveys(activity);
            }
        });

        offers.add(new GridTile(R.drawable.image_peanutlabs, activity.getString(R.string.pub_name_peanut)) {
            @Override
            public void onClick() {
                // The link carries the username, the API level and whatever advertisingId holds at
                // tap time.
                String url = "https://rewards.example/offers/peanutlabs_android/?" + requestParams
                        + "&addID=" + advertisingId;
                AppUtils.openUrl(activity, url);
            }
        });

        offers.add(new GridTile(R.drawable.image_survey, activity.getString(R.string.pub_name_your_surveys)) {
            @Override
            public void onClick() {
                // The stored username is appended as the ssi value as it stands.
                String url = "https://www.your-surveys.com/?si=YOUR_SITE_ID&ssi=" + username;
                AppUtils.openUrl(activity, url);
            }
        });

        offers.add(new GridTile(R.drawable.image_ixtarel, activity.getString(R.string.pub_name_ixtarel)) {
            @Override
            public void onClick() {
                if (RewardManager.instance == null ) RewardManager.instance = new RewardManager();
                RewardManager.instance.showAds(activity);
            }
        });

        offers.add(new GridTile(R.drawable.image_adscend, "Survey") {
            @Override
            public void onClick() {
                AdscendManager.getInstance().showMarketResearch(activity);
            }
        });


        offers.add(new GridTile(R.drawable.image_vungle, "Video #1") {
            @Override
            public void onClick() {
                if (VungleManager.instance == null) VungleManager.instance = new VungleManager();
                VungleManager.instance.showVideo(activity);
            }
        });


        offers.add(new GridTile(R.drawable.image_adcolony, "Video #2") {
            @Override
            public void onClick() {
                if (AdColonyManager.instance == null) AdColonyManager.instance = new AdColonyManager();
                AdColonyManager.instance.showOffers(activity);
            }
        });

        offers.add(new GridTile(R.drawable.more, "More...") {
            @Override
            public void onClick() {
                AppUtils.openUrl(activity, "https://rewards.example/");
            }
        });


        // Built once per fragment instance and set on each new GridView in onCreateView.
        adapter = new ItemGridAdapter(offers, getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_earn_point, container, false);

        GridView gridView = view.findViewById(R.id.list_view);
        gridView.setAdapter(adapter);

        // Taps do nothing without a network connection, and any exception from a tile's action is
        // swallowed here.
        gridView.setOnItemClickListener((parent, itemView, position, id) -> {
            try {
                if (AppUtils.isNetworkAvailable(activity)) offers.get(position).onClick();
            } catch (Exception ignore) {
            }
        });

        collectButton = view.findViewById(R.id.collect_daily_btn);
        checkButton = view.findViewById(R.id.checking_daily_btn);
        timerText = view.findViewById(R.id.timer_daily_tv);

        checkButton.setOnClickListener(v -> checkDailyBonus());


        // Claims today's bonus: only the collect button stays visible, and it is disabled until
        // the answer arrives.
        collectButton.setOnClickListener(v -> {
            setViewsVisible(false, true, false);
            setCollectLoading(true);

            Response.Listener<JSONObject> listener = response -> {
                try {
                    // Re-enabled at once for every answer; on success startCountdown hides the
                    // button anyway.
                    setCollectLoading(false);
                    boolean error = response.getBoolean("error");

                    if (response.has("nextTime")) {
                        String nextTime = response.getString("nextTime");
                        AppPrefs prefs = AppPrefs.getInstance();
                        prefs.editor.putString("next_time", nextTime);
                        prefs.editor.commit();
                    }

                    if (!error) {
                        // Order matters: if startCountdown throws on an unparseable next_time, the
                        // catch shows the error and refreshMenu is skipped, though collected is
                        // already true.
                        AppPrefs.getInstance().setCollected(true);
                        String message = response.getString("message");
                        AppUtils.showLongToast(activity, message);

                        startCountdown();

                        activity.refreshMenu();

                    } else {
                        String message = response.getString("message");
                        AppUtils.showMessageDialog(message, activity);
                    }
                } catch (Exception ex) {
                    AppUtils.showMessageDialog(ex.getMessage(), activity);
                }
            };

            Response.ErrorListener errorListener = error -> {
                setCollectLoading(false);
                AppController.getInstance().handleError(error, activity);
            };

            String url = ApiEndpoints.urls[18];
            Map<String, String> params = new HashMap<>();
            // Fixed app_id of 1; the request goes out under the same tag that onPause cancels.
            params.put("app_id", "1");
            ApiRequest request = new ApiRequest(Request.Method.POST, url, params, listener, errorListener, true);
            AppController.getInstance().addToRequestQueue(request, "EarnPointFragment");
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Volley delivers no callbacks for cancelled requests, so no listener touches the views
        // after pause; the stopped timer is recreated by onResume.
        AppController.getInstance().cancelPendingRequests("EarnPointFragment");
        cancelCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no stored next_time the state is unknown, so the server is asked.
        if (AppPrefs.getInstance().prefs.getString("next_time", null) == null) {
            checkDailyBonus();
        } else {
            try {
                // Countdown only when time remains and the collected preference is true; a passed
                // time or collected false shows the collect button. An unparseable next_time lands
                // in the catch and shows the check button instead.
                if (getRemainingMillis() >= 0 && AppPrefs.getInstance().prefs.getBoolean("collected", false)) {
                    startCountdown();
                } else {
                    setViewsVisible(false, true, false);
                    setCollectLoading(false);
                }
            } catch (Exception ex) {
                setViewsVisible(false, false, true);
                setCheckLoading(false);
            }
        }
    }

    /**
     * Inner, non-static class so its callbacks reach the fragment's views; it ticks every 1000 ms.
     */
    public class DailyCountDownTimer extends CountDownTimer {

        public DailyCountDownTimer(long millisFuture) {
            super(millisFuture, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // If formatting or the view update throws, the panel falls back to the check
                // button and the timer stops itself.
                String text = formatTime(millisUntilFinished);
                timerText.setText(text);
            } catch (Exception ex) {
                setViewsVisible(false, false, true);
                setCheckLoading(false);
                cancelCountdown();
            }
        }

        @Override
        public void onFinish() {
            // Reaching next_time makes the bonus claimable again.
            setViewsVisible(false, true, false);
            setCollectLoading(false);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and drops leftover milliseconds; hours
     * don't wrap at 24. For 3,723,500 ms: hours 1, minutes 2 from the remaining 123,500, seconds 3
     * from 3,500, giving 01:02:03. For 90,061,000 ms it gives 25:01:01.
     */
    public static String formatTime(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hours));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }


    /**
     * Every call in this class passes exactly one true, so timer, collect or check is on screen
     * alone; GONE also removes the others from the layout.
     */
    public final void setViewsVisible(boolean showTimerText, boolean showCollectButton, boolean showCheckButton) {
        timerText.setVisibility(showTimerText ? View.VISIBLE : View.GONE);
        collectButton.setVisibility(showCollectButton ? View.VISIBLE : View.GONE);
        checkButton.setVisibility(showCheckButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Disabled with the checking text while a request is out, so a second tap can't queue another
     * one.
     */
    public final void setCheckLoading(boolean isLoading) {
        if (isLoading) {
            checkButton.setEnabled(false);
            checkButton.setText(getText(R.string.checking));
        } else {
            checkButton.setEnabled(true);
            checkButton.setText(getText(R.string.check));
        }
    }

    /**
     * Uses the same checking text while busy and the bonus label when idle.
     */
    public final void setCollectLoading(boolean isLoading) {
        if (isLoading) {
            collectButton.setEnabled(false);
            collectButton.setText(getText(R.string.checking));
        } else {
            collectButton.setEnabled(true);
            collectButton.setText(getText(R.string.daily_bonus_button));
        }
    }

    /**
     * Parses both times with one formatter in the device's default zone: next_time as stored, and
     * the current UTC clock first written out as text. The result treats next_time as a UTC
     * wall-clock time. Example: next_time 18:00:00 with UTC now 17:30:00 on the same day gives
     * 1,800,000 ms; a time already passed gives a negative value. Text not in yyyy-MM-dd HH:mm:ss
     * form throws ParseException.
     */
    public final long getRemainingMillis() throws Exception {
        String nextTime = AppPrefs.getInstance().prefs.getString("next_time", null);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date nextDate = sdf.parse(nextTime);

        SimpleDateFormat utcSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utcSdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String currentUtc = utcSdf.format(new Date());
        Date nowDate = sdf.parse(currentUtc);

        return nextDate.getTime() - nowDate.getTime();
    }

    /**
     * Does nothing beyond clearing the field when no timer exists, so startCountdown and onPause
     * can call it repeatedly.
     */
    public final void cancelCountdown() {
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = null;
    }
}
