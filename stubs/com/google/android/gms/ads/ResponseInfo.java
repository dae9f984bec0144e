/*
 * Stand-in for com.google.android.gms.ads.ResponseInfo (Google Mobile Ads SDK,
 * com.google.android.gms:play-services-ads), which is not served here. Only the member the app
 * calls: the class name of the mediation adapter that served the ad (null: no adapter served it).
 */
package com.google.android.gms.ads;

public final class ResponseInfo {
    private final String mediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
