/*
 * Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK,
 * com.google.android.gms:play-services-ads), which is not served here. There is no ad network:
 * every InterstitialAd.load and RewardedAd.load fails with a no-fill LoadAdError. Only a test's
 * own call to fillNextLoadForTest() makes the next single load (of either kind) succeed.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private static boolean fillNextLoad;

    protected AdRequest() {
    }

    /** Test switch: the next load succeeds, then loads fail again with no fill. */
    public static synchronized void fillNextLoadForTest() {
        fillNextLoad = true;
    }

    /** Called by the stand-in ads at each load: true once after fillNextLoadForTest(). */
    public static synchronized boolean takeFill() {
        boolean fill = fillNextLoad;
        fillNextLoad = false;
        return fill;
    }

    /** The no-fill error every load without a test fill reports. */
    public static LoadAdError noFillError() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads", null, null);
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
