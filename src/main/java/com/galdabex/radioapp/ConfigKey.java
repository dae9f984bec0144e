/*
 * Pairs each config setting constant with the string key its value is stored under, and
 * RemoteConfigDefaults keys its defaults map by these strings through getKey. The strings mostly
 * repeat the constant name with a lowercase first letter, but not exactly. ContactBackupURL maps
 * to "contactBackupUrl" and JSXpathA maps to "jsXPathA", so look values up through getKey rather
 * than by deriving a key from name().
 */
package com.galdabex.radioapp;

public enum ConfigKey {
    Stations("stations"),
    GDPRPrompt("gdprPrompt"),
    ContactBackupURL("contactBackupUrl"),
    AdsEnabled("adsEnabled"),
    InterstitialImpressionMinutesCap("interstitialImpressionMinutesCap"),
    InterstitialCounterLimit("interstitialCounterLimit"),
    InterstitialLaunchCount("interstitialLaunchCount"),
    ShareOnUpdate("shareOnUpdate"),
    ReviewOnUpdate("reviewOnUpdate"),
    AndroidShareURL("androidShareURL"),
    IOSShareURL("iosShareURL"),
    AndroidRatingLaunchCount("androidRatingLaunchCount"),
    ShareLaunchCount("shareLaunchCount"),
    MoneyLogicMaster("moneyLogicMaster"),
    MoneyLogicInterstitial("moneyLogicInterstitial"),
    MoneyLogicShare("moneyLogicShare"),
    MoneyLogicReview("moneyLogicReview"),
    MoneyLogicTune("moneyLogicTune"),
    MoneyNews("moneyNews"),
    InterstitialNews("interstitialNews"),
    ReviewTapCount("reviewTapCount"),
    ShareTapCount("shareTapCount"),
    ExtraMoney("extraMoney"),
    ExtraMoneyCounter("extraMoneyCounter"),
    ExtraMoneyInterstitialID("extraMoneyInterstitialID"),
    ShareCampaignNumber("shareCampaignNumber"),
    ReviewCampaignNumber("reviewCampaignNumber"),
    DaysAfterLastShare("daysAfterLastShare"),
    DaysAfterLastReview("daysAfterLastReview"),
    CampaignShareVersionCount("campaignShareVersionCount"),
    CampaignReviewVersionCount("campaignReviewVersionCount"),
    PrivacyURL("privacyURL"),
    TermsURL("termsURL"),
    NewsURL("newsURL"),
    EnableNews("enableNews"),
    Referer881("referer881"),
    Origin881("origin881"),
    StreamRegexA("streamRegexA"),
    StreamRegexB("streamRegexB"),
    CookieCleanA("cookieCleanA"),
    CookieCleanB("cookieCleanB"),
    UserAgent("userAgent"),
    PlayerAgent("playerAgent"),
    PlayerVersion("playerVersion"),
    CleanerURL("cleanerURL"),
    EnableCleaner("enableCleaner"),
    ApiKey("apiKey"),
    JSXpathA("jsXPathA"),
    JSXpathB("jsXPathB"),
    MuteVideoAds("muteVideoAds"),
    VideoAdVolume("videoAdVolume");

    /**
     * Fixed per constant when the enum is initialised; two constants given the same string would
     * overwrite each other in any map keyed by it.
     */
    private final String key;

    ConfigKey(String key) {
        this.key = key;
    }

    /**
     * Returns the stored string, not name(); for IOSShareURL that is "iosShareURL".
     */
    public final String getKey() {
        return this.key;
    }
}
