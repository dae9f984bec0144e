/*
 * Stand-in for com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback (Google Mobile
 * Ads SDK, com.google.android.gms:play-services-ads), which is not served here: the result of
 * InterstitialAd.load; each method does nothing unless overridden.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
