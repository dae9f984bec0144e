package com.galdabex.radioapp;

import A6.w_2;

import F6.a_2;

import R6.n_2;
import R6.x_2;
import R6.y_2;
import R6.z_2;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Decides which prompt a tap should trigger, from counters and flags kept in the "HKRadio"
 * preferences and thresholds read from remote config. launchCount and the two version counts stay
 * 0 until loadCounters has run, so initialize should come before decidePrompt.
 */
public final class RatingPromptManager {

    public static final Companion Companion = new Companion(null);

    private static RatingPromptManager sharedInstance;
    /**
     * These mirror the "launch_count", "reviewed_version_count", "shared_version_count" and
     * "tap_count" keys. The in-memory values, not the stored ones, are compared with the
     * thresholds.
     */
    private int launchCount;
    private int reviewedVersionCount;
    private int sharedVersionCount;
    private int tapCount;

    public static final RatingPromptManager getSharedInstance() {
        return sharedInstance;
    }

    public static final void setSharedInstance(RatingPromptManager ratingPromptManager) {
        sharedInstance = ratingPromptManager;
    }

    // Picks the prompt to show for this tap, or null when none applies; 170 is the current version number.
    public final PromptAction decidePrompt(final Context c) {
        n_2.e(c, "c");
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.Companion.getInstance();
        final SharedPreferences sharedPreferences = c.getSharedPreferences("HKRadio", 0);
        // This is the same value as System.currentTimeMillis(); wrapping it in a Date does not
        // change it.
        long timeStamp = new Date(System.currentTimeMillis()).getTime();
        // One editor is shared by every save callback below, and each callback writes only its own
        // branch's keys.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // The anonymous callbacks can capture only final locals, so values changed after capture
        // reach them through the u field.
        final x_2 hasReviewedOnce = new x_2();
        hasReviewedOnce.u = sharedPreferences.getBoolean("has_reviewed_once", false);
        final x_2 hasSharedOnce = new x_2();
        hasSharedOnce.u = sharedPreferences.getBoolean("has_shared_once", false);
        final x_2 hasCurrentVersionReviewed = new x_2();
        hasCurrentVersionReviewed.u = sharedPreferences.getBoolean("current_version_reviewed", false);
        final x_2 hasCurrentVersionShared = new x_2();
        hasCurrentVersionShared.u = sharedPreferences.getBoolean("current_version_shared", false);
        final y_2 reviewedVersion = new y_2();
        final y_2 sharedVersion = new y_2();
        final z_2 dateOfReview = new z_2();
        dateOfReview.u = sharedPreferences.getLong("date_of_review", 0L);
        final z_2 dateOfShare = new z_2();
        dateOfShare.u = sharedPreferences.getLong("date_of_share", 0L);
        final y_2 reviewCampaignNumber = new y_2();
        reviewCampaignNumber.u = sharedPreferences.getInt("review_campaign_number", 0);
        final y_2 shareCampaignNumber = new y_2();
        shareCampaignNumber.u = sharedPreferences.getInt("share_campaign_number", 0);
        // The tap is counted before any threshold check, so this tap already counts toward
        // ReviewTapCount and ShareTapCount.
        incrementTapCount(c);
        // Order matters because the first match wins and only one prompt is returned per tap.
        // Review comes first, then share, then the campaigns, then the interstitial.
        if (remoteConfigManager.isEnabled(ConfigKey.MoneyLogicReview) && this.tapCount >= remoteConfigManager.getInt(ConfigKey.ReviewTapCount)) {
            // The first review happens once per install, once launchCount reaches
            // AndroidRatingLaunchCount. With a threshold of 5, the fifth launch qualifies, because
            // launchCount is loaded as 0 and incremented on each load.
            if (!hasReviewedOnce.u && this.launchCount >= remoteConfigManager.getInt(ConfigKey.AndroidRatingLaunchCount)) {
                hasReviewedOnce.u = true;
                hasCurrentVersionReviewed.u = true;
                // The reviewed version is stored so that loadCounters can compare it with 170 and
                // reset the per-version state after an update.
                reviewedVersion.u = 170;
                dateOfReview.u = timeStamp;
                // Stores the campaign in force now, so the campaign branch below fires only for a
                // later, higher ReviewCampaignNumber.
                reviewCampaignNumber.u = remoteConfigManager.getInt(ConfigKey.ReviewCampaignNumber);
                a_2.b(true, false, null, null, 0, new Q6.a_2() {
                    @Override
                    public final Object b() {
                        return RatingPromptManager.saveFirstReview(editor, hasReviewedOnce, hasCurrentVersionReviewed, reviewedVersion, dateOfReview, reviewCampaignNumber);
                    }
                }, 30, null);
                return PromptAction.Review;
            }
            // An update review is only for users who have reviewed before, once per version, and
            // only when ReviewOnUpdate is on. reviewedVersionCount restarts from 0 when a newer
            // version clears current_version_reviewed, and it uses the same launch threshold as
            // the first review.
            if (hasReviewedOnce.u && !hasCurrentVersionReviewed.u && remoteConfigManager.isEnabled(ConfigKey.ReviewOnUpdate) && this.reviewedVersionCount >= remoteConfigManager.getInt(ConfigKey.AndroidRatingLaunchCount)) {
                hasCurrentVersionReviewed.u = true;
                reviewedVersion.u = 170;
                dateOfReview.u = timeStamp;
                reviewCampaignNumber.u = remoteConfigManager.getInt(ConfigKey.ReviewCampaignNumber);
                a_2.b(true, false, null, null, 0, new Q6.a_2() {
                    @Override
                    public final Object b() {
                        return RatingPromptManager.saveUpdateReview(editor, hasCurrentVersionReviewed, reviewedVersion, dateOfReview, reviewCampaignNumber);
                    }
                }, 30, null);
                return PromptAction.Review;
            }
        }
        // The share rules mirror the review rules with their own keys and thresholds. They are
        // reached only when no review prompt was returned.
        if (remoteConfigManager.isEnabled(ConfigKey.MoneyLogicShare) && this.tapCount >= remoteConfigManager.getInt(ConfigKey.ShareTapCount)) {
            if (!hasSharedOnce.u && this.launchCount >= remoteConfigManager.getInt(ConfigKey.ShareLaunchCount)) {
                hasSharedOnce.u = true;
                hasCurrentVersionShared.u = true;
                sharedVersion.u = 170;
                dateOfShare.u = timeStamp;
                shareCampaignNumber.u = remoteConfigManager.getInt(ConfigKey.ShareCampaignNumber);
                a_2.b(true, false, null, null, 0, new Q6.a_2() {
                    @Override
                    public final Object b() {
                        return RatingPromptManager.saveFirstShare(editor, hasSharedOnce, hasCurrentVersionShared, sharedVersion, dateOfShare, shareCampaignNumber);
                    }
                }, 30, null);
                return PromptAction.Share;
            }
            if (hasSharedOnce.u && !hasCurrentVersionShared.u && remoteConfigManager.isEnabled(ConfigKey.ShareOnUpdate) && this.sharedVersionCount >= remoteConfigManager.getInt(ConfigKey.ShareLaunchCount)) {
                hasCurrentVersionShared.u = true;
                sharedVersion.u = 170;
                dateOfShare.u = timeStamp;
                shareCampaignNumber.u = remoteConfigManager.getInt(ConfigKey.ShareCampaignNumber);
                a_2.b(true, false, null, null, 0, new Q6.a_2() {
                    @Override
                    public final Object b() {
                        return RatingPromptManager.saveUpdateShare(editor, hasCurrentVersionShared, sharedVersion, dateOfShare, shareCampaignNumber);
                    }
                }, 30, null);
                return PromptAction.Share;
            }
        }
        // A review campaign needs three things: a remote campaign number above the stored one,
        // strictly more than CampaignReviewVersionCount launches, and more than
        // DaysAfterLastReview days since date_of_review. With 30 days and a review stamped at t,
        // it fires only once timeStamp exceeds t + 2,592,000,000 ms.
        if (remoteConfigManager.getInt(ConfigKey.ReviewCampaignNumber) > reviewCampaignNumber.u && this.reviewedVersionCount > remoteConfigManager.getInt(ConfigKey.CampaignReviewVersionCount) && timeStamp > new Date(dateOfReview.u + TimeUnit.DAYS.toMillis(remoteConfigManager.getInt(ConfigKey.DaysAfterLastReview))).getTime()) {
            // A campaign moves only the date and the campaign number; has_reviewed_once and the
            // version flags stay as they are.
            dateOfReview.u = timeStamp;
            reviewCampaignNumber.u = remoteConfigManager.getInt(ConfigKey.ReviewCampaignNumber);
            a_2.b(true, false, null, null, 0, new Q6.a_2() {
                @Override
                public final Object b() {
                    return RatingPromptManager.saveCampaignReview(editor, dateOfReview, reviewCampaignNumber);
                }
            }, 30, null);
            return PromptAction.CampaignReview;
        }
        // The share campaign follows the same three rules with the share keys. When both campaigns
        // qualify, the review campaign wins.
        if (remoteConfigManager.getInt(ConfigKey.ShareCampaignNumber) > shareCampaignNumber.u && this.sharedVersionCount > remoteConfigManager.getInt(ConfigKey.CampaignShareVersionCount) && timeStamp > new Date(dateOfShare.u + TimeUnit.DAYS.toMillis(remoteConfigManager.getInt(ConfigKey.DaysAfterLastShare))).getTime()) {
            dateOfShare.u = timeStamp;
            shareCampaignNumber.u = remoteConfigManager.getInt(ConfigKey.ShareCampaignNumber);
            a_2.b(true, false, null, null, 0, new Q6.a_2() {
                @Override
                public final Object b() {
                    return RatingPromptManager.saveCampaignShare(editor, dateOfShare, shareCampaignNumber);
                }
            }, 30, null);
            return PromptAction.CampaignShare;
        }
        // The interstitial is the fallback when no review or share prompt applies.
        if (remoteConfigManager.isEnabled(ConfigKey.MoneyLogicInterstitial)) {
            return PromptAction.Interstitial;
        }
        return null;
    }

    /**
     * Writes all five review keys in one apply, using the values set in the first-review branch.
     */
    private static final w_2 saveFirstReview(SharedPreferences.Editor editor, x_2 $hasReviewedOnce, x_2 $hasCurrentVersionReviewed, y_2 $reviewedVersion, z_2 $dateOfReview, y_2 $reviewCampaignNumber) {
        n_2.e($hasReviewedOnce, "$hasReviewedOnce");
        n_2.e($hasCurrentVersionReviewed, "$hasCurrentVersionReviewed");
        n_2.e($reviewedVersion, "$reviewedVersion");
        n_2.e($dateOfReview, "$dateOfReview");
        n_2.e($reviewCampaignNumber, "$reviewCampaignNumber");
        editor.putBoolean("has_reviewed_once", $hasReviewedOnce.u).putBoolean("current_version_reviewed", $hasCurrentVersionReviewed.u).putInt("reviewed_version", $reviewedVersion.u).putLong("date_of_review", $dateOfReview.u).putInt("review_campaign_number", $reviewCampaignNumber.u).apply();
        return w_2.a;
    }

    /**
     * Same as saveFirstReview, except that has_reviewed_once is left untouched.
     */
    private static final w_2 saveUpdateReview(SharedPreferences.Editor editor, x_2 $hasCurrentVersionReviewed, y_2 $reviewedVersion, z_2 $dateOfReview, y_2 $reviewCampaignNumber) {
        n_2.e($hasCurrentVersionReviewed, "$hasCurrentVersionReviewed");
        n_2.e($reviewedVersion, "$reviewedVersion");
        n_2.e($dateOfReview, "$dateOfReview");
        n_2.e($reviewCampaignNumber, "$reviewCampaignNumber");
        editor.putBoolean("current_version_reviewed", $hasCurrentVersionReviewed.u).putInt("reviewed_version", $reviewedVersion.u).putLong("date_of_review", $dateOfReview.u).putInt("review_campaign_number", $reviewCampaignNumber.u).apply();
        return w_2.a;
    }

    /**
     * Writes all five share keys in one apply, using the values set in the first-share branch.
     */
    private static final w_2 saveFirstShare(SharedPreferences.Editor editor, x_2 $hasSharedOnce, x_2 $hasCurrentVersionShared, y_2 $sharedVersion, z_2 $dateOfShare, y_2 $shareCampaignNumber) {
        n_2.e($hasSharedOnce, "$hasSharedOnce");
        n_2.e($hasCurrentVersionShared, "$hasCurrentVersionShared");
        n_2.e($sharedVersion, "$sharedVersion");
        n_2.e($dateOfShare, "$dateOfShare");
        n_2.e($shareCampaignNumber, "$shareCampaignNumber");
        editor.putBoolean("has_shared_once", $hasSharedOnce.u).putBoolean("current_version_shared", $hasCurrentVersionShared.u).putInt("shared_version", $sharedVersion.u).putLong("date_of_share", $dateOfShare.u).putInt("share_campaign_number", $shareCampaignNumber.u).apply();
        return w_2.a;
    }

    /**
     * Same as saveFirstShare, except that has_shared_once is left untouched.
     */
    private static final w_2 saveUpdateShare(SharedPreferences.Editor editor, x_2 $hasCurrentVersionShared, y_2 $sharedVersion, z_2 $dateOfShare, y_2 $shareCampaignNumber) {
        n_2.e($hasCurrentVersionShared, "$hasCurrentVersionShared");
        n_2.e($sharedVersion, "$sharedVersion");
        n_2.e($dateOfShare, "$dateOfShare");
        n_2.e($shareCampaignNumber, "$shareCampaignNumber");
        editor.putBoolean("current_version_shared", $hasCurrentVersionShared.u).putInt("shared_version", $sharedVersion.u).putLong("date_of_share", $dateOfShare.u).putInt("share_campaign_number", $shareCampaignNumber.u).apply();
        return w_2.a;
    }

    /**
     * A campaign save touches only the date and the campaign number.
     */
    private static final w_2 saveCampaignReview(SharedPreferences.Editor editor, z_2 $dateOfReview, y_2 $reviewCampaignNumber) {
        n_2.e($dateOfReview, "$dateOfReview");
        n_2.e($reviewCampaignNumber, "$reviewCampaignNumber");
        editor.putLong("date_of_review", $dateOfReview.u).putInt("review_campaign_number", $reviewCampaignNumber.u).apply();
        return w_2.a;
    }

    private static final w_2 saveCampaignShare(SharedPreferences.Editor editor, z_2 $dateOfShare, y_2 $shareCampaignNumber) {
        n_2.e($dateOfShare, "$dateOfShare");
        n_2.e($shareCampaignNumber, "$shareCampaignNumber");
        editor.putLong("date_of_share", $dateOfShare.u).putInt("share_campaign_number", $shareCampaignNumber.u).apply();
        return w_2.a;
    }

    /**
     * Each call counts one more launch, so calling it more than once per launch inflates
     * launchCount.
     */
    public final void initialize(final Context c) {
        n_2.e(c, "c");
        a_2.b(true, false, null, null, 0, new Q6.a_2() {
            @Override
            public final Object b() {
                return RatingPromptManager.loadCounters(c, RatingPromptManager.this);
            }
        }, 30, null);
    }

    // Loads the stored counters, resets the per-version counts after an update and counts this launch.
    private static final w_2 loadCounters(final Context c, final RatingPromptManager this$0) {
        n_2.e(c, "$c");
        n_2.e(this$0, "this$0");
        final SharedPreferences sharedPreferences = c.getSharedPreferences("HKRadio", 0);
        // A missing reviewed_version reads as 0, which is always below 170.
        int reviewedVersion = sharedPreferences.getInt("reviewed_version", 0);
        final x_2 hasCurrentVersionReviewed = new x_2();
        hasCurrentVersionReviewed.u = sharedPreferences.getBoolean("current_version_reviewed", false);
        int sharedVersion = sharedPreferences.getInt("shared_version", 0);
        final x_2 hasCurrentVersionShared = new x_2();
        hasCurrentVersionShared.u = sharedPreferences.getBoolean("current_version_shared", false);
        this$0.launchCount = sharedPreferences.getInt("launch_count", 0);
        this$0.reviewedVersionCount = sharedPreferences.getInt("reviewed_version_count", 0);
        this$0.sharedVersionCount = sharedPreferences.getInt("shared_version_count", 0);
        int currentVersion = 170;
        // The reset applies only to users who reviewed an older version: the count and the flag
        // clear so the update branch can fire once for 170. For example, a stored count of 12 with
        // version 160 flagged becomes 0 here, then 1 after the increment below.
        if (currentVersion > reviewedVersion && hasCurrentVersionReviewed.u) {
            this$0.reviewedVersionCount = 0;
            hasCurrentVersionReviewed.u = false;
        }
        if (currentVersion > sharedVersion && hasCurrentVersionShared.u) {
            this$0.sharedVersionCount = 0;
            hasCurrentVersionShared.u = false;
        }
        // The tap count is loaded but not incremented here; taps are counted only in
        // incrementTapCount.
        this$0.tapCount = sharedPreferences.getInt("tap_count", 1);
        // The increment runs after any reset, so the first launch of a new version counts as 1.
        this$0.reviewedVersionCount++;
        this$0.sharedVersionCount++;
        this$0.launchCount++;
        // reviewed_version and shared_version are not written here, so the reset above relies on
        // decidePrompt storing 170.
        a_2.b(true, false, null, null, 0, new Q6.a_2() {
            @Override
            public final Object b() {
                return RatingPromptManager.saveCounters(sharedPreferences, this$0, hasCurrentVersionReviewed, hasCurrentVersionShared, c);
            }
        }, 30, null);
        return w_2.a;
    }

    /**
     * Besides saving the counters, this copies launchCount into the v4launchCount analytics user
     * property as a string.
     */
    private static final w_2 saveCounters(SharedPreferences $preferences, RatingPromptManager this$0, x_2 $hasCurrentVersionReviewed, x_2 $hasCurrentVersionShared, Context $c) {
        n_2.e(this$0, "this$0");
        n_2.e($hasCurrentVersionReviewed, "$hasCurrentVersionReviewed");
        n_2.e($hasCurrentVersionShared, "$hasCurrentVersionShared");
        n_2.e($c, "$c");
        $preferences.edit().putInt("reviewed_version_count", this$0.reviewedVersionCount).putBoolean("current_version_reviewed", $hasCurrentVersionReviewed.u).putInt("shared_version_count", this$0.sharedVersionCount).putBoolean("current_version_shared", $hasCurrentVersionShared.u).putInt("launch_count", this$0.launchCount).apply();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance($c);
        n_2.d(firebaseAnalytics, "getInstance(...)");
        firebaseAnalytics.setUserProperty("v4launchCount", String.valueOf(this$0.launchCount));
        return w_2.a;
    }

    // Restarts the tap count at 1 for a new version, otherwise counts this tap.
    private final void incrementTapCount(Context c) {
        final SharedPreferences sharedPreferences = c.getSharedPreferences("HKRadio", 0);
        final int currentVersion = 170;
        // A missing tap_version reads as 0, so the first tap after install also takes this branch.
        if (currentVersion > sharedPreferences.getInt("tap_version", 0)) {
            this.tapCount = 1;
            a_2.b(true, false, null, null, 0, new Q6.a_2() {
                @Override
                public final Object b() {
                    return RatingPromptManager.saveTapVersion(sharedPreferences, currentVersion);
                }
            }, 30, null);
        } else {
            this.tapCount++;
        }
        // tap_count is saved on both paths so the stored value follows tapCount.
        a_2.b(true, false, null, null, 0, new Q6.a_2() {
            @Override
            public final Object b() {
                return RatingPromptManager.saveTapCount(sharedPreferences, RatingPromptManager.this);
            }
        }, 30, null);
    }

    private static final w_2 saveTapVersion(SharedPreferences $preferences, int $currentVersionNumber) {
        $preferences.edit().putInt("tap_version", $currentVersionNumber).apply();
        return w_2.a;
    }

    private static final w_2 saveTapCount(SharedPreferences $preferences, RatingPromptManager this$0) {
        n_2.e(this$0, "this$0");
        $preferences.edit().putInt("tap_count", this$0.tapCount).apply();
        return w_2.a;
    }

    public static final class Companion {
        public Companion(R6.h_2 defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Creates the instance on the first call and returns the same one afterwards.
         */
        public final RatingPromptManager getInstance() {
            if (RatingPromptManager.getSharedInstance() == null) {
                RatingPromptManager.setSharedInstance(new RatingPromptManager());
            }
            RatingPromptManager ratingPromptManager = RatingPromptManager.getSharedInstance();
            if (ratingPromptManager != null) {
                return ratingPromptManager;
            }
            n_2.r("sharedInstance");
            return null;
        }
    }
}
