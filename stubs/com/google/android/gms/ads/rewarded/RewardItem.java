/*
 * Stand-in for com.google.android.gms.ads.rewarded.RewardItem (Google Mobile Ads SDK,
 * com.google.android.gms:play-services-ads), which is not served here: the reward a rewarded ad
 * grants, its amount and type.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
