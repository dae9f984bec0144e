/*
 * Decides when to load and show a full-screen interstitial ad for one activity, with every step
 * gated by remote-config values. The constructor runs initialLoad, which either loads at once or,
 * before enough launches, starts the action counter at 1. From then on, onUserAction counts user
 * actions and shows a ready ad whenever the counter sits at 0. loadCallback stores each loaded ad,
 * logs analytics and retries failures with growing delays. fullScreenCallback drops the ad after
 * it closes or fails to show, then loads the next one; adReady, loading, ad and actionCount are
 * shared by all these paths.
 */
package com.galdabex.radioapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class InterstitialAdManager {
    private final Activity activity;

    public final Activity getActivity() {
        return activity;
    }

    private InterstitialAd ad;

    /**
     * True from onAdLoaded until the ad is dismissed or fails to show; together with loading it
     * stops duplicate load requests.
     */
    private boolean adReady;
    private boolean loading;
    /**
     * A value of 0 means the next onUserAction tries to show an ad; otherwise it climbs to the
     * counter limit and then wraps back to 0.
     */
    private int actionCount;
    /**
     * Epoch millis of the last impression, compared in onUserAction against the impression cap in
     * minutes.
     */
    private long lastImpressionTime;
    private final int maxRetries = 3;
    private int retryCount;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read by onAdLoaded to show a freshly loaded ad at once; cleared on both load success and
     * load failure.
     */
    private boolean showPending;

    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            adReady = false;
            ad = null;
            loadAd();
        }
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            adReady = false;
            ad = null;
            loadAd();
        }
        public void onAdImpression() {
            super.onAdImpression();
            lastImpressionTime = (new Date(System.currentTimeMillis())).getTime();
        }
    };

    public InterstitialAdManager(Activity activity) {
        this.activity = activity;
        // Starts the clock 15 hours in the past, so the first cap check in onUserAction passes
        // whenever the cap is under 900 minutes.
        lastImpressionTime = (new Date(System.currentTimeMillis() - 15 * 60 * 60 * 1000)).getTime();

        // Must run after activity is assigned, because initialLoad reads shared preferences
        // through it.
        initialLoad();
    }

    private final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);

            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle params = new Bundle();
            ResponseInfo ri = loadAdError.getResponseInfo();
            String network = ri != null ? ri.getMediationAdapterClassName() : null;
            params.putString("network", network != null ? network : "unknown");
            params.putInt("error_code", loadAdError.getCode());
            params.putString("error_message", loadAdError.getMessage());
            params.putInt("retry_count", retryCount);
            analytics.logEvent("interstitial_ad_failed", params);

            // Resetting loading lets the delayed retry, or any later loadAd call, pass its guards.
            showPending = false;
            adReady = false;
            loading = false;
            ad = null;
            if (retryCount < maxRetries) {
                // The delay doubles with each retry: 2000 ms, then 4000, then 8000. Once three
                // retries have failed, retryCount is reset to 0 and no retry is scheduled until
                // something calls loadAd again.
                long delay = (1 << retryCount) * 2000L;
                retryCount++;
                handler.postDelayed(()-> loadAd(), delay);
            } else {
                retryCount = 0;
            }
        }
        public void onAdLoaded(InterstitialAd ad) {
            super.onAdLoaded(ad);

            adReady = true;
            loading = false;
            retryCount = 0;
            InterstitialAdManager.this.ad = ad;
            // Attaching the callback is what triggers a reload after this ad is dismissed and
            // records its impression time.
            ad.setFullScreenContentCallback(fullScreenCallback);

            // Log ad received to Firebase Analytics
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle params = new Bundle();
            ResponseInfo ri = ad.getResponseInfo();
            String network = ri != null ? ri.getMediationAdapterClassName() : null;
            params.putString("network", network != null ? network : "unknown");
            analytics.logEvent("interstitial_ad_received", params);

            if (showPending) {
                ad.show(getActivity());
                showPending = false;
            }
        }
    };

    /**
     * Returns early when ads are disabled, a request is in flight or an ad is already held.
     * loading is set before the asynchronous load so overlapping calls cannot start a second
     * request.
     */
    private final void loadAd() {
        if (!RemoteConfigManager.Companion.getInstance().isEnabled(ConfigKey.AdsEnabled)) {
            return;
        }
        if (loading) {
            return;
        }
        if (adReady) return;

        loading = true;
        var request = new AdRequest.Builder().build();
        String adUnitId = getActivity().getString(R.string.admob_interstitial_ad_id);
        InterstitialAd.load(getActivity(), adUnitId, request, loadCallback);
    }

    /**
     * Shows the held ad if there is one; otherwise it starts a load, so the ad becomes available
     * on a later call.
     */
    private final void showIfReady() {
        if (!RemoteConfigManager.Companion.getInstance().isEnabled(ConfigKey.AdsEnabled)) {
            return;
        }

        if (adReady) {
            var loadedAd = ad;
            if (loadedAd != null) {
                loadedAd.show(getActivity());
            }
        } else if (!loading) {
            loadAd();
        }
    }

    /**
     * Below the launch threshold, starting at 1 means the first onUserAction only increments the
     * counter, so no ad shows until it wraps to 0.
     */
    private final void initialLoad() {
        if (!RemoteConfigManager.Companion.getInstance().isEnabled(ConfigKey.AdsEnabled)) {
            return;
        }

        SharedPreferences sp = getActivity().getSharedPreferences( "HKRadio", Context.MODE_PRIVATE);
        int launchCount = sp.getInt("launch_count", 0);
        if (launchCount < RemoteConfigManager.Companion.getInstance().getInt(ConfigKey.InterstitialLaunchCount)) {
            actionCount = 1;
        } else {
            loadAd();
        }
    }

    public final void preloadAd() {
        if (!RemoteConfigManager.Companion.getInstance().isEnabled(ConfigKey.AdsEnabled)) {
            return;
        }

        if (!adReady && !loading) {
            loadAd();
        }
    }

    public final void onUserAction() {
        if (!RemoteConfigManager.Companion.getInstance().isEnabled(ConfigKey.AdsEnabled)) {
            return;
        }

        var counterLimit = RemoteConfigManager.Companion.getInstance().getInt(ConfigKey.InterstitialCounterLimit);
        // Once the cap has passed and the launch threshold is met, the counter is reset to 0, so
        // this same call reaches showIfReady below.
        if ((new Date(System.currentTimeMillis())).getTime() > (new Date(lastImpressionTime + TimeUnit.MINUTES.toMillis(RemoteConfigManager.Companion.getInstance().getInt(ConfigKey.InterstitialImpressionMinutesCap)))).getTime()) {
            SharedPreferences sp = getActivity().getSharedPreferences( "HKRadio", Context.MODE_PRIVATE);
            int launchCount = sp.getInt("launch_count", 0);
            if (launchCount >= RemoteConfigManager.Companion.getInstance().getInt(ConfigKey.InterstitialLaunchCount)) {
                actionCount = 0;
                loadAd();
            }
        }

        // Starts loading two actions before the limit; with a limit of 5, this happens when
        // actionCount reaches 3.
        if (actionCount >= counterLimit - 2 && !adReady && !loading) {
            loadAd();
        }

        // Trace with a limit of 5 and no cap reset: a counter of 0 shows an ad and becomes 1, then
        // it climbs 1→2→3→4→5, at 5 it resets and loads, and the next call shows again. That gives
        // one show every six calls.
        if (actionCount == 0) {
            showIfReady();
            actionCount++;
        } else if (actionCount >= counterLimit) {
            actionCount = 0;
            loadAd();
        } else if (actionCount >= 1) {
            actionCount++;
        }
    }
}
