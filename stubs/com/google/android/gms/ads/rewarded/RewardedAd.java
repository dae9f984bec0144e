/*
 * Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (Google Mobile Ads SDK,
 * com.google.android.gms:play-services-ads), which is not served here. There is no ad network:
 * load() reports a no-fill LoadAdError to the callback on the main looper, unless a test called
 * AdRequest.fillNextLoadForTest(), in which case that one load reports a loaded ad. show() on a
 * loaded ad then reports, on the main looper, showed and impression to the ad's
 * FullScreenContentCallback, the reward (amount 1) to the listener, then dismissal.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        // The context, ad unit id and request are ignored here, and only the test fill decides the
        // result.
        boolean fill = AdRequest.takeFill();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                loadCallback.onAdLoaded(new RewardedAd() { });
            } else {
                loadCallback.onAdFailedToLoad(AdRequest.noFillError());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            // The reward, then the dismissal, follow at once with a fixed amount, whereas the SDK
            // waits on the user and grants the ad unit's reward.
            listener.onUserEarnedReward(new RewardItem() {
                public int getAmount() {
                    return 1;
                }

                public String getType() {
                    return "reward";
                }
            });
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
