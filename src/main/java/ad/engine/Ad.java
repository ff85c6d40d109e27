/*
 * Per-placement ad object that fetches campaigns from the API client, caches their video or
 * playable files on disk, and serves the cached content for display. getPlacement keeps one
 * instance per placement id in a static map. loadAds checks its inputs and queues cacheCampaigns
 * on a background executor, which requests campaigns, retries, and calls cacheCampaign for each
 * one. cacheCampaign downloads a campaign's files on a small thread pool, waits for every task,
 * and records each success in this placement's CampaignCache and in the static campaignsById map.
 * getAdContent, getAdUri and the type checks read the current campaign from campaignCache, and
 * setActive(true) marks it ready so the next loadAds is allowed.
 */
package ad.engine;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import app.task.TaskQueue;
import app.util.AppUtils;
import ly.persona.sdk.CampaignAlarmReceiver;

public class Ad extends AdCallback<Ad, Object> {

    /**
     * getPlacement adds entries under the class lock; the map itself is a plain HashMap keyed by
     * placement id.
     */
    public static final Map<String, Ad> placements = new HashMap<>();

    public final CampaignCache campaignCache = new CampaignCache();

    /**
     * Returns the one instance for an id, creating and registering it on first request. A null id
     * is treated as the empty id, so it gets its own instance whose adId is empty, which loadAds
     * and canShow then reject.
     */
    public static synchronized Ad getPlacement(String placementId) {
        if (null == placementId) {
            placementId = "";
        }
        Ad placement = placements.containsKey(placementId) ? placements.get(placementId) : null;
        if (null == placement) {
            synchronized (Ad.class) {
                Ad existing = placements.containsKey(placementId) ? placements.get(placementId) : null;
                if (null == existing) {
                    placement = new Ad();
                    // adId is set before the instance is put in the map, so no caller sees an
                    // instance without its id.
                    placement.adId = placementId;
                    placements.put(placementId, placement);
                } else {
                    placement = existing;
                }
            }
        }
        return placement;
    }

    /**
     * Accepts only 1 to 3 campaigns. The checks run in order, and each failure reports through
     * logError and returns without starting work. loading is true while cacheCampaigns runs,
     * so a call during loading gets code 5.
     */
    public void loadAds(final int numOfCampaigns) {
        if (numOfCampaigns >= 1 && numOfCampaigns <= 3) {
            if (!AdSdk.isInitialized()) {
                logError(new ErrorResult(1, "You should initialize sdk first."));
                return;
            }
            if (TextUtils.isEmpty(adId)) {
                logError(new ErrorResult(1, "placementId should not be empty."));
                return;
            }
            if (loading) {
                logError(new ErrorResult(5, "This ad is loading now, please wait some while"));
                return;
            }
            // A new load is allowed only when no campaign is current or the current one is ready
            // (setActive(true) sets that flag); otherwise error 121 is reported.
            CampaignResponse.Campaign currentCampaign = campaignCache.getCurrent();
            boolean canLoad = null == currentCampaign || currentCampaign.ready;
            if (canLoad) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Network and app id are checked again on the worker thread, just
                            // before the blocking load.
                            if (ApiClient.isNetworkAvailable(AdSdk.appContext)) {
                                if (TextUtils.isEmpty(SdkContext.getInstance().appId)) {
                                    logError(new ErrorResult(1, "You should initialize sdk first."));
                                    return;
                                }
                                // onMainThread is posted both before and after loadCampaigns,
                                // which blocks this worker until caching ends, so the two posts
                                // bracket the load on the main thread.
                                Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                                mainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onMainThread();
                                    }
                                });
                                loadCampaigns(Ad.this, numOfCampaigns);
                                mainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    onMainThread();
                                    }
                                });
                            } else {
                                loading = false;
                                ready = false;
                                logError(new ErrorResult(3, "No network"));
                            }
                        } catch (Throwable ex) {
                            loading = false;
                            ready = false;
                            logError(new ErrorResult(2, "loadAd", ex));
                        }
                    }
                };
                // The work runs on TaskQueue.executor, so loadAds returns at once. Outcomes
                // arrive through logError and the ready flag.
                TaskQueue.executor.execute(task);
            } else {
                logError(new ErrorResult(121, "Please show an cached ad in order to load more"));
            }
        } else {
            logError(new ErrorResult(1, "numOfCampaigns should be: 0 < numOfCampaigns <= 3"));
        }
    }

    /**
     * Runs cacheCampaigns on the given placement in the calling thread and blocks until it ends.
     */
    public static void loadCampaigns(Ad placement, int numOfCampaigns) {
        placement.cacheCampaigns(numOfCampaigns);
    }

    @Override
    public void onImpressionTracked() {
        if (CampaignCache.enabled) {
            loadAds(1);
        }
    }

    @Override
    public String getAdContent() {
        String contents = null;
        if (canShow()) {
            CampaignResponse.Campaign cpg = campaignCache.getCurrent();
            if (cpg.isRewardedVideoType()) {
                try {
                    File cDir = new File(AppUtils.getVideoCacheDir(), cpg.hash);
                    File contentFile = AppUtils.getIndexFile(cDir);

                    contents = AppUtils.readFileText(contentFile);
                    // Pattern.quote makes the braces match literally instead of as regex syntax.
                    contents = contents.replaceAll(Pattern.quote("{{impressionId}}"), cpg.impressionId);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            } else {
                // Stays empty when the index file is missing, so an uncached page gives an empty
                // string, not null.
                String pageUrl = "";
                File cDir = new File(AppUtils.getWebCacheDir(), cpg.hash);

                File file = AppUtils.getIndexFile(cDir);
                if (file.exists()) {
                    if (file.exists()) {
                        Uri fileUri = Uri.fromFile(file);
                        StringBuilder builder = new StringBuilder("file://");
                        builder.append(fileUri.getPath());
                        pageUrl = builder.toString();
                    }
                }
                cpg.orientation = pageUrl;
                contents = cpg.orientation;
            }
        }
        return contents;
    }

    public String getCampaignId() {
        // Returns the current campaign's impressionId, or null when nothing is current.
        return campaignCache.getCurrent() != null ? campaignCache.getCurrent().impressionId : null;
    }

    /**
     * Builds <videoCacheDir>/<hash>/<hash>; for hash h1 that is .../h1/h1. Returns null when
     * canShow fails or the hash is empty; otherwise a file URI is returned whether or not the file
     * is present.
     */
    public Uri getAdUri() {
        Uri uri = null;
        CampaignResponse.Campaign cpg = campaignCache.getCurrent();
        String videoResourceHash = cpg != null ? cpg.hash : null;
        if (canShow() && !TextUtils.isEmpty(videoResourceHash)) {
            File videoCacheDir = AppUtils.getVideoCacheDir();
            StringBuilder videoDirBuilder = new StringBuilder();
            videoDirBuilder.append(videoCacheDir);
            videoDirBuilder.append(File.separator);
            videoDirBuilder.append(videoResourceHash);
            File videoFile = new File(videoDirBuilder.toString(), videoResourceHash);
            videoFile.exists();
            uri = Uri.fromFile(videoFile);
        }
        return uri;
    }

    public boolean isNotRewarded() {
        return !isRewarded();
    }

    /**
     * isRewarded checks isRewardedVideo while hasVideo checks isRewardedVideoType; both are false
     * with no current campaign, so isNotRewarded is then true.
     */
    public boolean isRewarded() {
        return campaignCache.getCurrent() != null && campaignCache.getCurrent().isRewardedVideo();
    }

    public boolean hasVideo() {
        return campaignCache.getCurrent() != null && campaignCache.getCurrent().isRewardedVideoType();
    }

    /**
     * Queues one campaign through loadAds, with all of its checks.
     */
    public void reload() {
        loadAds(1);
    }

    @Override
    public void setActive(boolean state) {
        active = state;
        CampaignResponse.Campaign campaign = campaignCache.getCurrent();
        if (state && campaign != null) {
            campaign.ready = true;
        }
    }

    /**
     * Blocks the calling thread. At most 3 attempts are made, and each one uses up a retry whether
     * it succeeds or not. loading is true for the duration, and ready ends equal to the outcome.
     */
    public final void cacheCampaigns(int numOfCampaigns) {
        // The holder carries the countdown, the success flag and the last response across loop
        // passes.
        StateHolder<CampaignResponse> state = new StateHolder<CampaignResponse>() {};
        state.attemptsLeft = 3;
        state.committedAttempts = 3;
        state.commit();
        // Set before any request, so loadAds calls made from here on get code 5.
        loading = true;
        state.success = false;
        CampaignResponse.Campaign campaign;
        while (!state.success && state.attemptsLeft > 0) {
            // A fetched response is kept in state.value, so later attempts retry caching the same
            // campaigns. Only a null response leads to a new request.
            CampaignResponse campaignResponse = state.value;
            // a failed request skips straight to the retry countdown
            request:
            {
                if (null == campaignResponse) {
                    campaignResponse = SdkContext.getInstance().apiClient.getCampaigns(adId, numOfCampaigns, campaignCache.getCampaignIds());

                    if (null == campaignResponse) break request;

                    state.value = campaignResponse;
                }
                // An empty or missing campaigns array leaves success false and spends the attempt.
                if (AppUtils.isSparseArrayNotEmpty(campaignResponse.campaigns)) {
                    logDebug("Got Campaign entity");
                    int campaignsCount = campaignResponse.campaigns.size();
                    // Campaigns are cached in order and the loop stops at the first failure, so
                    // success is true only if every campaign in the response was cached. Example:
                    // with three campaigns where the second fails, the third is not tried; the
                    // next attempt starts again from the first, which returns true at once from
                    // containsCampaign.
                    for (int i = 0; i < campaignsCount; i++) {
                        campaign = campaignResponse.campaigns.valueAt(i);
                        String status = campaign.isRewardedVideoType() ? "Try to cache campaign video" : "Try to cache campaign playable html";
                        logDebug(status);
                        state.success = cacheCampaign(campaign);
                        if (state.success) continue;
                        break;
                    }
                }
            }
            if (state.attemptsLeft != 0) {
                state.attemptsLeft--;
            }
        }
        state.commit();
        loading = false;
        // ready reflects the final pass only.
        ready = state.success;
        String status = ready ? "Campaign caching is finished" : "Campaign caching failed";
        logDebug(status);
        // The timer is started on both outcomes, with !ready telling it whether caching failed.
        CampaignAlarmReceiver.startTimer(!ready);
    }

    @Override
    public boolean canShow() {

        // Showing needs SDK init, a current campaign and a non-empty adId; the campaign's files on
        // disk are not checked here.
        return AdSdk.isInitialized() && campaignCache.getCurrent() != null && !TextUtils.isEmpty(adId);
    }

    /**
     * True when name, after canonicalizing, lies in baseDir or below it. Example: name h1 gives
     * parent baseDir, so true; a/b gives parent baseDir/a, whose parent is baseDir, so true; ../x
     * gives baseDir's parent, and walking up never meets baseDir, so false. An IOException while
     * canonicalizing is printed and gives false.
     */
    private static boolean isInsideDir(File baseDir, String name) {
        try {
            File base = baseDir.getCanonicalFile();
            File parent = new File(baseDir, name).getCanonicalFile().getParentFile();
            while (parent != null) {
                if (parent.equals(base)) {
                    return true;
                }
                parent = parent.getParentFile();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the campaign is already in this placement's cache, already in the global
     * cache (then it is added here too), or all its files download now. The hash must stay inside
     * both cache dirs because it is used as a directory name under each.
     */
    public boolean cacheCampaign(final CampaignResponse.Campaign campaign) {
        boolean goodToGo = null != campaign && !TextUtils.isEmpty(campaign.type) && !TextUtils.isEmpty(campaign.impressionId) && !TextUtils.isEmpty(campaign.hash)
                && isInsideDir(AppUtils.getVideoCacheDir(), campaign.hash) && isInsideDir(AppUtils.getWebCacheDir(), campaign.hash);
        if (goodToGo) {
            goodToGo = campaignCache.containsCampaign(campaign);
            if (!goodToGo) {
                goodToGo = campaignCache.isCached(campaign);
                if (!goodToGo) {
                    // every task adds its outcome; the set keeps a single element only if no task reported false
                    switch (campaign.type) {
                        case "rewardedVideo":
                            try {
                                File cDir = new File(AppUtils.getVideoCacheDir(), campaign.hash);
                                if (!cDir.exists()) {
                                    cDir.mkdirs();
                                }
                                // Without end cards nothing is downloaded and goodToGo stays
                                // false.
                                if (AppUtils.isCollectionNotEmpty(campaign.endCards)) {
                                    Set<Boolean> results = new CopyOnWriteArraySet<>();
                                    results.add(true);
                                    // The tasks run in parallel; shutdown followed by
                                    // awaitTermination with Long.MAX_VALUE blocks until every
                                    // queued task has ended, so results is complete when it is
                                    // read.
                                    ExecutorService es = Executors.newFixedThreadPool(3);
                                    es.execute(new VideoDownloadTask(campaign, cDir, results));
                                    es.execute(new EndCardDownloadTask(campaign, cDir, results));
                                    es.shutdown();
                                    es.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                                    goodToGo = results.size() == 1;
                                }
                            } catch (Throwable ex) {
                                SdkContext.getInstance().apiClient.postError(ex, "Download video is failed");
                            }
                            break;
                        case "playable":
                            // With a zippedUrl the archive is downloaded and unpacked while the
                            // tag HTML is written; both branches need a non-empty tag.
                            if (!TextUtils.isEmpty(campaign.zippedUrl)) {
                                try {
                                    String content = campaign.tag;
                                    if (!TextUtils.isEmpty(content)) {
                                        File cDir = new File(AppUtils.getWebCacheDir(), campaign.hash);
                                        if (!cDir.exists()) {
                                            cDir.mkdirs();
                                        }
                                        if (!TextUtils.isEmpty(campaign.zippedUrl)) {
                                            Set<Boolean> results = new CopyOnWriteArraySet<>();
                                            results.add(true);
                                            ExecutorService es = Executors.newFixedThreadPool(3);
                                            es.execute(new FileDownloadTask(campaign, cDir, results));
                                            es.execute(new HtmlWriteTask(content, campaign, cDir, results));
                                            es.shutdown();
                                            es.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                                            goodToGo = results.size() == 1;
                                        }
                                    }
                                } catch (Throwable ex) {
                                    SdkContext.getInstance().apiClient.postError(ex, "Download playable files are failed");
                                }

                            } else {
                                try {
                                    String content = campaign.tag;
                                    if (!TextUtils.isEmpty(content)) {
                                        File cDir = new File(AppUtils.getWebCacheDir(), campaign.hash);
                                        if (!cDir.exists()) {
                                            cDir.mkdirs();
                                        }
                                        // Without a zip, each asset URL gets its own download task
                                        // plus one HtmlPageTask; an empty URL list downloads
                                        // nothing and returns false.
                                        List<String> urls = campaign.playableAssetUrls;
                                        if (AppUtils.isCollectionNotEmpty(urls)) {
                                            Set<Boolean> results = new CopyOnWriteArraySet<>();
                                            results.add(true);
                                            ExecutorService es = Executors.newFixedThreadPool(3);
                                            for (String item : urls) {
                                                es.execute(new PlayableDownloadTask(item, cDir, campaign, results));
                                            }
                                            es.execute(new HtmlPageTask(content, campaign, cDir, results));
                                            es.shutdown();
                                            es.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                                            goodToGo = results.size() == 1;
                                        }
                                    }
                                } catch (Throwable ex) {
                                    SdkContext.getInstance().apiClient.postError(ex, "Download playable files are failed");
                                }
                            }
                            break;
                    }

                    // A fresh download goes into the static campaignsById map only if isCached
                    // still does not find it, and is then added to this placement's cache.
                    if (goodToGo) {
                        if (!campaignCache.isCached(campaign)) {
                            CampaignCache.campaignsById.put(campaign.getId(), campaign);
                            SdkLog.debug("CAMPAIGNS", "added Entry to global cache: " + campaign.getId());
                        }
                        campaignCache.addCampaign(campaign);
                    }
                } else {
                    // Found in the global cache, so no download is needed; it is only attached to
                    // this placement.
                    campaignCache.addCampaign(campaign);
                }
            }
        }
        return goodToGo;
    }
}
