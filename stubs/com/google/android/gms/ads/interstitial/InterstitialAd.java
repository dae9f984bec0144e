/*
 * Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads SDK,
 * com.google.android.gms:play-services-ads), which is not served here. There is no ad network:
 * load() reports a no-fill LoadAdError to the callback on the main looper, unless a test called
 * AdRequest.fillNextLoadForTest(), in which case that one load reports a loaded ad. show() on a
 * loaded ad then reports, on the main looper, showed, impression and dismissal to the ad's
 * FullScreenContentCallback.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;

public abstract class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        // The context, ad unit id and request are ignored here, and only the test fill decides the
        // result.
        boolean fill = AdRequest.takeFill();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                loadCallback.onAdLoaded(new InterstitialAd() { });
            } else {
                loadCallback.onAdFailedToLoad(AdRequest.noFillError());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(null);
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
                // The stub dismisses at once, whereas the SDK reports dismissal only when the user
                // closes the ad.
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
