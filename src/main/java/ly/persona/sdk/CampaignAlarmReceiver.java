/*
 * Runs an hourly repeating alarm that reloads cached video placements after caching has failed.
 * startTimer schedules the alarm once while caching is enabled and sets timerStarted. Each
 * matching broadcast to onReceive then reloads ready placements of type rewarded_video or
 * video_interstitial and increments countOfRequests. That shared static counter limits the cycle:
 * firings that see a count of 0 to 5 take the reload branch, and the seventh firing, seeing 6,
 * cancels the alarm and clears timerStarted. Failures in the scheduling, cancel and reload steps
 * are posted through the SDK's api client rather than thrown.
 */
package ly.persona.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;

import ad.engine.Ad;
import ad.engine.CampaignCache;
import ad.engine.Initialization;
import ad.engine.SdkContext;
import ad.engine.AdSdk;
import ad.engine.SdkLog;

import java.util.List;

public final class CampaignAlarmReceiver extends BroadcastReceiver {

  /**
   * Set when the alarm is scheduled and cleared on cancel. startTimer checks it so a second call
   * does not schedule again.
   */
  public static boolean timerStarted;

  public static int countOfRequests = 0;

  public static AlarmManager getAlarmManager(Context context) {
    return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
  }

  public static PendingIntent buildAlarmIntent(Context context) {
    Intent intent = new Intent(context, CampaignAlarmReceiver.class);
    intent.setAction("CAMPAIGN_ALARM_ACTION");
    // startTimer builds an equal intent with the same class, action and request code 9, which is
    // what lets cancel find and remove the scheduled alarm.
    return PendingIntent.getBroadcast(context, 9, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if (action != null && action.equalsIgnoreCase("CAMPAIGN_ALARM_ACTION")) {
      SdkLog.debug("CampaignAlarmReceiver", "onReceive()");

      // This class only increments the counter, so after a cancel a restarted timer is cancelled
      // again on its first firing.
      if (countOfRequests > 5) {
        try {
          Context appContext = getAppContext();
          timerStarted = false;

          AlarmManager alarmManager = getAlarmManager(appContext);
          alarmManager.cancel(buildAlarmIntent(appContext));
        } catch (Throwable t) {
          SdkContext.getInstance().apiClient.postError(t, "Can't cancel CampaignAlarmReceiver");
        }
      } else if (CampaignCache.enabled){
        try {
          List<Initialization.Placement> placements = SdkContext.getInstance().getCampaigns();

          if (AppUtils.isCollectionNotEmpty(placements)) {
            for (Initialization.Placement placement : placements) {
              switch (placement.type) {
                case "rewarded_video":
                case "video_interstitial": {
                  Ad sdkPlacement = Ad.getPlacement(placement.id);

                  // Placements whose cache is not ready are only logged.
                  if (sdkPlacement.campaignCache.isReady()) {
                    sdkPlacement.reload();
                  }

                  SdkLog.debug("CampaignAlarmReceiver", "preCache() placement.id: " + placement.id);

                  break;
                }
              }
            }
          }
        } catch (Throwable t) {
          SdkContext.getInstance().apiClient.postError(t, "Can't run a pre-cache campaign with a timer");
        }
      }

      // Counted on every matching broadcast, including the one that cancels and those seen while
      // caching is disabled.
      countOfRequests++;

      SdkLog.debug("CampaignAlarmReceiver", "countOfRequests: " + countOfRequests);
    }
  }

  public static synchronized void startTimer(boolean cachingFailed) {
    SdkLog.debug("CampaignAlarmReceiver", "start(): " + cachingFailed);

    // Does nothing after a successful caching, with caching disabled, or when already scheduled;
    // synchronized so two callers cannot both pass the timerStarted check.
    if (cachingFailed) {
      try {
        if (CampaignCache.enabled) {
          if (!timerStarted) {
            Context appContext = getAppContext();
            long startTime = System.currentTimeMillis();
            timerStarted = true;
            AlarmManager alarmManager = getAlarmManager(appContext);
            Intent intent = new Intent(appContext, CampaignAlarmReceiver.class);
            intent.setAction("CAMPAIGN_ALARM_ACTION");
            // The first firing is set for the current time, so it is due at once, and then repeats
            // each hour.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_HOUR,
                PendingIntent.getBroadcast(appContext, 9, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            SdkLog.debug("CampaignAlarmReceiver", "timerStarted");
          }
        }
      } catch (Throwable t) {
        SdkContext.getInstance().apiClient.postError(t, "Can't start CampaignAlarmReceiver");
      }
    }
  }

  /**
   * @return current app context
   */
  public static Context getAppContext() {
    return AdSdk.appContext.getApplicationContext();
  }
}
