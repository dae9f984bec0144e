/*
 * Full-screen callback attached to each loaded rewarded ad. On dismissal it clears the manager's
 * held ad and runs the stored dismiss callback; on a show failure it only clears the ad.
 */
package com.galdabex.radioapp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

// inner callback
public final class RewardedFullScreenCallback extends FullScreenContentCallback {
    final RewardedAdManager manager;

    RewardedFullScreenCallback(RewardedAdManager manager) {
        this.manager = manager;
    }

    public void onAdDismissedFullScreenContent() {
    Log.d("RewardedAdManager", "Rewarded ad dismissed");
    RewardedAdManager.setRewardedAd(manager, null);
    Function0<Unit> cb = RewardedAdManager.getOnDismissed(manager);
    if (cb != null) { cb.invoke(); }
    }

    /**
     * No reload or failure callback is triggered here, so the next loadAd or showAd call requests
     * the replacement ad.
     */
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.e("RewardedAdManager", "Rewarded ad failed to show: " + adError.getMessage());
        RewardedAdManager.setRewardedAd(manager, null);
    }
}
