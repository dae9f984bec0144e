/*
 * Stand-in for com.google.android.gms.ads.OnUserEarnedRewardListener (Google Mobile Ads SDK,
 * com.google.android.gms:play-services-ads), which is not served here: told when the user earns
 * the reward of a shown rewarded ad.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
