/*
 * Holds one process-wide rewarded ad, loaded against whichever activity was last attached or
 * updated. loadAd requests an ad only when an activity is set, ads are enabled remotely and no ad
 * is held or loading. loadCallback stores the result or retries with doubling delays, and after
 * the final failed retry it invokes onLoadFailed. showAd stores the reward and dismiss callbacks,
 * then shows the held ad, or reports failure and starts a load. RewardedFullScreenCallback clears
 * the held ad through the static accessors at the bottom, which expose this class's private state
 * to it.
 */
package com.galdabex.radioapp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

// Singleton manager for loading/showing Rewarded ads
public final class RewardedAdManager {

    /**
     * volatile so the unlocked first read in getOrCreateInstance sees a fully built manager.
     */
    private static volatile RewardedAdManager instance;
    private Activity activity;

    private RewardedAd rewardedAd;
    private boolean loading;

    private int retryCount;
    private final int maxRetries = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Function0<Unit> onRewardEarned; // callback to grant user reward
    private Function0<Unit> onDismissed;   // callback after ad closed
    private Function0<Unit> onLoadFailed;

    private final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        public void onAdLoaded(RewardedAd ad) {
            Log.d("RewardedAdManager", "Rewarded ad loaded");
            rewardedAd = ad;
            loading = false;
            retryCount = 0;
            // A new callback is created for each ad and holds this manager, so dismissal can clear
            // rewardedAd and run onDismissed.
            ad.setFullScreenContentCallback(new RewardedFullScreenCallback(RewardedAdManager.this));
        }
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.e("RewardedAdManager", "Rewarded ad failed to load: "  + loadAdError.getMessage());

            rewardedAd = null;
            loading = false;
            if (retryCount < maxRetries) {
                // Retries wait 2000, then 4000, then 8000 ms; after the third failure the count
                // resets and the callback below runs.
                long delay = (1 << retryCount) * 2000L;
                retryCount++;
                handler.postDelayed(()-> loadAd(), delay);
            } else {
                retryCount = 0;
                // This is the field set by setLoadFailedCallback, not the parameter passed to
                // showAd.
                if (onLoadFailed != null) {
                    onLoadFailed.invoke();
                }
            }
        }
    };

    private RewardedAdManager() { }

    public static final class Companion {
        private Companion() { }

        /**
         * Double-checked creation: the second read inside the lock catches a manager made by
         * another thread while this one waited. The lock is the shared Companion object.
         */
        public RewardedAdManager getOrCreateInstance() {
            RewardedAdManager manager = RewardedAdManager.getInstance();
            if (manager == null) {
                synchronized (this) {
                    manager = RewardedAdManager.getInstance();
                    if (manager == null) {
                        manager = new RewardedAdManager();
                        RewardedAdManager.setInstance(manager);
                    }
                }
            }
            return manager;
        }
    }

    public final void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public final boolean isAdReady() {
         return rewardedAd != null;
    }

    public final void loadAd() {
        // Loading needs an activity, so nothing happens until attachActivity or updateActivity has
        // been called.
        if (activity == null) return;

        if (!RemoteConfigManager.Companion.getInstance().isEnabled(ConfigKey.AdsEnabled)) {
            return;
        }

        if (loading) return; // already loading
        if (rewardedAd != null) return; // already loaded

        loading = true;
        var request = new AdRequest.Builder().build();
        String id = activity.getString(R.string.admob_rewarded_ad_id);
        RewardedAd.load(activity, id, request, loadCallback);
    }

    public final void setLoadFailedCallback(Function0<Unit> callback) {
        this.onLoadFailed = callback;
    }

    /**
     * Each call replaces the stored reward and dismiss callbacks. The onLoadFailed parameter runs
     * only right away when no ad is held and does not replace the field used by retries.
     */
    public final void showAd(Activity activity, Function0<Unit> onReward, Function0<Unit> onDismissed, Function0<Unit> onLoadFailed) {
        this.onRewardEarned = onReward;
        this.onDismissed = onDismissed;

        RewardedAd ad = rewardedAd;
        if (ad != null) {
            var controller = this;
            // The reward is routed through the static onRewardEarned, which reads the field when
            // the reward arrives rather than capturing onReward.
            ad.show(activity, rewardItem -> onRewardEarned(controller, rewardItem));
        } else {
            Log.d("RewardedAdManager", "Rewarded ad not ready");
            if (onLoadFailed != null) {
                onLoadFailed.invoke();
            }
            // A load started here honours the same guards as any other, so it is skipped when a
            // request is already in flight.
            loadAd(); // try to load for next time
        }
    }

    public final void updateActivity(Activity activity) {
        this.activity = activity;
    }

    // Companion object for singleton pattern
    public static final Companion Companion = new Companion();

    private static final void onRewardEarned(RewardedAdManager controller, RewardItem rewardItem) {
        Log.d("RewardedAdManager", "User earned reward: " + rewardItem.getAmount() + " " + rewardItem.getType());
        var cb = controller.onRewardEarned;
        if (cb != null) {
            cb.invoke();
        }
    }

    /**
     * These static accessors let RewardedFullScreenCallback and other callers read and change
     * private state without going through loadAd.
     */
    public static final Handler getHandler(RewardedAdManager manager) {
        return manager.handler;
    }

    public static final RewardedAdManager getInstance() {
        return instance;
    }

    public static final int getMaxRetries(RewardedAdManager manager) {
        return manager.maxRetries;
    }

    public static final Function0<Unit> getOnDismissed(RewardedAdManager manager) {
        return manager.onDismissed;
    }

    public static final Function0<Unit> getOnLoadFailed(RewardedAdManager manager) {
        return manager.onLoadFailed;
    }

    public static final int getRetryCount(RewardedAdManager manager) {
        return manager.retryCount;
    }

    public static final void setInstance(RewardedAdManager rewardedAdManager) {
        instance = rewardedAdManager;
    }

    public static final void setLoading(RewardedAdManager manager, boolean loading) {
        manager.loading = loading;
    }

    public static final void setRetryCount(RewardedAdManager manager, int count) {
        manager.retryCount = count;
    }

    public static final void setRewardedAd(RewardedAdManager manager, RewardedAd rewardedAd) {
        manager.rewardedAd = rewardedAd;
    }

}
