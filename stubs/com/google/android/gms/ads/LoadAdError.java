/*
 * Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK,
 * com.google.android.gms:play-services-ads), which is not served here: a load's AdError with the
 * response info of the failed request (null when no ad network answered, as here).
 */
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, String domain, AdError cause, ResponseInfo responseInfo) {
        // This stub drops the cause, whereas the SDK keeps it for getCause.
        super(code, message, domain);
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
