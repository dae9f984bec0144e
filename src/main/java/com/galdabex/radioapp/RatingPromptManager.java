/*
 * Decides on each tap which prompt, if any, to show. The choices are a first or per-version review
 * or share, a campaign review or share, or an interstitial, chosen by comparing counters kept in
 * the "HKRadio" SharedPreferences with thresholds read from RemoteConfigManager. initialize loads
 * launchCount, the two per-version counts and tapCount into the fields on a background thread, and
 * decidePrompt reads those fields, so its answers depend on initialize having run and finished
 * first. Every change is written back through SharedPreferences apply on a new thread, so
 * decidePrompt returns its choice without waiting for the write. Companion.getInstance hands out
 * one shared instance.
 */
package com.galdabex.radioapp;

import kotlin.Unit;

import kotlin.concurrent.ThreadsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class RatingPromptManager {

    public static final Companion Companion = new Companion(null);

    /**
     * Holds the instance that Companion.getInstance creates on its first call and returns on every
     * later one.
     */
    private static RatingPromptManager sharedInstance;
    /**
     * Stored "launch_count" plus one for each initialize call; the first review and the first
     * share both need it to reach their launch-count thresholds.
     */
    private int launchCount;
    /**
     * Launches counted since the review flag was last cleared for a new version. loadCounters
     * resets it to 0 and then adds one, so the first launch of a new version gives 1.
     */
    private int reviewedVersionCount;
    /**
     * Same as reviewedVersionCount, but for the share flag and "shared_version".
     */
    private int sharedVersionCount;
    /**
     * Taps in the current version. incrementTapCount bumps it at the start of each decidePrompt
     * call and restarts it at 1 when the version changes.
     */
    private int tapCount;

    public static final RatingPromptManager getSharedInstance() {
        return sharedInstance;
    }

    public static final void setSharedInstance(RatingPromptManager ratingPromptManager) {
        sharedInstance = ratingPromptManager;
    }

    // Picks the prompt to show for this tap, or null when none applies; 170 is the current version number.
    public final PromptAction decidePrompt(final Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.Companion.getInstance();
        // This is the same preferences file that loadCounters and incrementTapCount use, so keys
        // written there are read here.
        final SharedPreferences sharedPreferences = c.getSharedPreferences("HKRadio", Context.MODE_PRIVATE);
        // Equals System.currentTimeMillis(); it is compared against stored dates in milliseconds.
        long timeStamp = new Date(System.currentTimeMillis()).getTime();
        // One editor is shared by whichever save callback runs. At most one runs per call, because
        // each branch returns right after starting it.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // The anonymous callbacks can capture only final locals, so values changed after capture
        // reach them through the element field.
        final Ref.BooleanRef hasReviewedOnce = new Ref.BooleanRef();
        hasReviewedOnce.element = sharedPreferences.getBoolean("has_reviewed_once", false);
        final Ref.BooleanRef hasSharedOnce = new Ref.BooleanRef();
        hasSharedOnce.element = sharedPreferences.getBoolean("has_shared_once", false);
        final Ref.BooleanRef hasCurrentVersionReviewed = new Ref.BooleanRef();
        hasCurrentVersionReviewed.element = sharedPreferences.getBoolean("current_version_reviewed", false);
        final Ref.BooleanRef hasCurrentVersionShared = new Ref.BooleanRef();
        hasCurrentVersionShared.element = sharedPreferences.getBoolean("current_version_shared", false);
        // These two start at 0 and are not read from storage; they matter only on paths that set
        // them to 170 before saving.
        final Ref.IntRef reviewedVersion = new Ref.IntRef();
        final Ref.IntRef sharedVersion = new Ref.IntRef();
        final Ref.LongRef dateOfReview = new Ref.LongRef();
        dateOfReview.element = sharedPreferences.getLong("date_of_review", 0L);
        final Ref.LongRef dateOfShare = new Ref.LongRef();
        dateOfShare.element = sharedPreferences.getLong("date_of_share", 0L);
        final Ref.IntRef reviewCampaignNumber = new Ref.IntRef();
        reviewCampaignNumber.element = sharedPreferences.getInt("review_campaign_number", 0);
        final Ref.IntRef shareCampaignNumber = new Ref.IntRef();
        shareCampaignNumber.element = sharedPreferences.getInt("share_campaign_number", 0);
        // Counting comes first, so this tap already counts toward ReviewTapCount and
        // ShareTapCount. For example, with ReviewTapCount 3 and a stored tap count of 2 in the
        // same version, tapCount becomes 3 and the review checks run.
        incrementTapCount(c);
        // Review checks come before share checks, so when both could fire the review wins and the
        // share waits for a later tap.
        if (remoteConfigManager.isEnabled(ConfigKey.MoneyLogicReview) && this.tapCount >= remoteConfigManager.getInt(ConfigKey.ReviewTapCount)) {
            // First-review case: never reviewed and enough launches. For example, launchCount 5
            // against an AndroidRatingLaunchCount of 5 qualifies, while 4 does not.
            if (!hasReviewedOnce.element && this.launchCount >= remoteConfigManager.getInt(ConfigKey.AndroidRatingLaunchCount)) {
                hasReviewedOnce.element = true;
                hasCurrentVersionReviewed.element = true;
                reviewedVersion.element = 170;
                dateOfReview.element = timeStamp;
                reviewCampaignNumber.element = remoteConfigManager.getInt(ConfigKey.ReviewCampaignNumber);
                // The Ref holders are updated before the thread starts, so the thread writes the
                // new values; the method returns Review without waiting for the write.
                ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
                    @Override
                    public final Unit invoke() {
                        return RatingPromptManager.saveFirstReview(editor, hasReviewedOnce, hasCurrentVersionReviewed, reviewedVersion, dateOfReview, reviewCampaignNumber);
                    }
                });
                return PromptAction.Review;
            }
            // Update-review case: the user reviewed before, loadCounters cleared the per-version
            // flag on the first launch of version 170, and enough launches have followed since. It
            // reuses AndroidRatingLaunchCount as its threshold.
            if (hasReviewedOnce.element && !hasCurrentVersionReviewed.element && remoteConfigManager.isEnabled(ConfigKey.ReviewOnUpdate) && this.reviewedVersionCount >= remoteConfigManager.getInt(ConfigKey.AndroidRatingLaunchCount)) {
                hasCurrentVersionReviewed.element = true;
                reviewedVersion.element = 170;
                dateOfReview.element = timeStamp;
                reviewCampaignNumber.element = remoteConfigManager.getInt(ConfigKey.ReviewCampaignNumber);
                ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
                    @Override
                    public final Unit invoke() {
                        return RatingPromptManager.saveUpdateReview(editor, hasCurrentVersionReviewed, reviewedVersion, dateOfReview, reviewCampaignNumber);
                    }
                });
                return PromptAction.Review;
            }
        }
        // Share checks mirror the review checks, using the share keys and ShareLaunchCount; they
        // are reached only when no review prompt was returned.
        if (remoteConfigManager.isEnabled(ConfigKey.MoneyLogicShare) && this.tapCount >= remoteConfigManager.getInt(ConfigKey.ShareTapCount)) {
            if (!hasSharedOnce.element && this.launchCount >= remoteConfigManager.getInt(ConfigKey.ShareLaunchCount)) {
                hasSharedOnce.element = true;
                hasCurrentVersionShared.element = true;
                sharedVersion.element = 170;
                dateOfShare.element = timeStamp;
                shareCampaignNumber.element = remoteConfigManager.getInt(ConfigKey.ShareCampaignNumber);
                ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
                    @Override
                    public final Unit invoke() {
                        return RatingPromptManager.saveFirstShare(editor, hasSharedOnce, hasCurrentVersionShared, sharedVersion, dateOfShare, shareCampaignNumber);
                    }
                });
                return PromptAction.Share;
            }
            // Update-share case, counted by sharedVersionCount since loadCounters cleared the
            // share flag for this version.
            if (hasSharedOnce.element && !hasCurrentVersionShared.element && remoteConfigManager.isEnabled(ConfigKey.ShareOnUpdate) && this.sharedVersionCount >= remoteConfigManager.getInt(ConfigKey.ShareLaunchCount)) {
                hasCurrentVersionShared.element = true;
                sharedVersion.element = 170;
                dateOfShare.element = timeStamp;
                shareCampaignNumber.element = remoteConfigManager.getInt(ConfigKey.ShareCampaignNumber);
                ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
                    @Override
                    public final Unit invoke() {
                        return RatingPromptManager.saveUpdateShare(editor, hasCurrentVersionShared, sharedVersion, dateOfShare, shareCampaignNumber);
                    }
                });
                return PromptAction.Share;
            }
        }
        // Campaign review needs no MoneyLogic flag or tap threshold. The remote campaign number
        // must exceed the stored one, reviewedVersionCount must exceed CampaignReviewVersionCount,
        // and more than DaysAfterLastReview days must have passed since date_of_review. With 30
        // days, a review at time T unlocks only after T + 2,592,000,000 ms.
        if (remoteConfigManager.getInt(ConfigKey.ReviewCampaignNumber) > reviewCampaignNumber.element && this.reviewedVersionCount > remoteConfigManager.getInt(ConfigKey.CampaignReviewVersionCount) && timeStamp > new Date(dateOfReview.element + TimeUnit.DAYS.toMillis(remoteConfigManager.getInt(ConfigKey.DaysAfterLastReview))).getTime()) {
            dateOfReview.element = timeStamp;
            // Storing the remote number makes the first condition false until the remote campaign
            // number is raised again.
            reviewCampaignNumber.element = remoteConfigManager.getInt(ConfigKey.ReviewCampaignNumber);
            ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
                @Override
                public final Unit invoke() {
                    return RatingPromptManager.saveCampaignReview(editor, dateOfReview, reviewCampaignNumber);
                }
            });
            return PromptAction.CampaignReview;
        }
        // Campaign share applies the same three tests, using the share counters,
        // CampaignShareVersionCount and DaysAfterLastShare.
        if (remoteConfigManager.getInt(ConfigKey.ShareCampaignNumber) > shareCampaignNumber.element && this.sharedVersionCount > remoteConfigManager.getInt(ConfigKey.CampaignShareVersionCount) && timeStamp > new Date(dateOfShare.element + TimeUnit.DAYS.toMillis(remoteConfigManager.getInt(ConfigKey.DaysAfterLastShare))).getTime()) {
            dateOfShare.element = timeStamp;
            shareCampaignNumber.element = remoteConfigManager.getInt(ConfigKey.ShareCampaignNumber);
            ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
                @Override
                public final Unit invoke() {
                    return RatingPromptManager.saveCampaignShare(editor, dateOfShare, shareCampaignNumber);
                }
            });
            return PromptAction.CampaignShare;
        }
        // Interstitial is the fallback, reached only when nothing above returned.
        if (remoteConfigManager.isEnabled(ConfigKey.MoneyLogicInterstitial)) {
            return PromptAction.Interstitial;
        }
        // null means no prompt for this tap.
        return null;
    }

    /**
     * Writes the five review keys in one chained edit. Only the first review sets
     * "has_reviewed_once", which the first-review branch checks.
     */
    private static final Unit saveFirstReview(SharedPreferences.Editor editor, Ref.BooleanRef hasReviewedOnce, Ref.BooleanRef hasCurrentVersionReviewed, Ref.IntRef reviewedVersion, Ref.LongRef dateOfReview, Ref.IntRef reviewCampaignNumber) {
        Intrinsics.checkNotNullParameter(hasReviewedOnce, "hasReviewedOnce");
        Intrinsics.checkNotNullParameter(hasCurrentVersionReviewed, "hasCurrentVersionReviewed");
        Intrinsics.checkNotNullParameter(reviewedVersion, "reviewedVersion");
        Intrinsics.checkNotNullParameter(dateOfReview, "dateOfReview");
        Intrinsics.checkNotNullParameter(reviewCampaignNumber, "reviewCampaignNumber");
        editor.putBoolean("has_reviewed_once", hasReviewedOnce.element).putBoolean("current_version_reviewed", hasCurrentVersionReviewed.element).putInt("reviewed_version", reviewedVersion.element).putLong("date_of_review", dateOfReview.element).putInt("review_campaign_number", reviewCampaignNumber.element).apply();
        return Unit.INSTANCE;
    }

    /**
     * Leaves "has_reviewed_once" as stored and marks only this version as reviewed.
     */
    private static final Unit saveUpdateReview(SharedPreferences.Editor editor, Ref.BooleanRef hasCurrentVersionReviewed, Ref.IntRef reviewedVersion, Ref.LongRef dateOfReview, Ref.IntRef reviewCampaignNumber) {
        Intrinsics.checkNotNullParameter(hasCurrentVersionReviewed, "hasCurrentVersionReviewed");
        Intrinsics.checkNotNullParameter(reviewedVersion, "reviewedVersion");
        Intrinsics.checkNotNullParameter(dateOfReview, "dateOfReview");
        Intrinsics.checkNotNullParameter(reviewCampaignNumber, "reviewCampaignNumber");
        editor.putBoolean("current_version_reviewed", hasCurrentVersionReviewed.element).putInt("reviewed_version", reviewedVersion.element).putLong("date_of_review", dateOfReview.element).putInt("review_campaign_number", reviewCampaignNumber.element).apply();
        return Unit.INSTANCE;
    }

    /**
     * Share counterpart of saveFirstReview, and the only writer of "has_shared_once".
     */
    private static final Unit saveFirstShare(SharedPreferences.Editor editor, Ref.BooleanRef hasSharedOnce, Ref.BooleanRef hasCurrentVersionShared, Ref.IntRef sharedVersion, Ref.LongRef dateOfShare, Ref.IntRef shareCampaignNumber) {
        Intrinsics.checkNotNullParameter(hasSharedOnce, "hasSharedOnce");
        Intrinsics.checkNotNullParameter(hasCurrentVersionShared, "hasCurrentVersionShared");
        Intrinsics.checkNotNullParameter(sharedVersion, "sharedVersion");
        Intrinsics.checkNotNullParameter(dateOfShare, "dateOfShare");
        Intrinsics.checkNotNullParameter(shareCampaignNumber, "shareCampaignNumber");
        editor.putBoolean("has_shared_once", hasSharedOnce.element).putBoolean("current_version_shared", hasCurrentVersionShared.element).putInt("shared_version", sharedVersion.element).putLong("date_of_share", dateOfShare.element).putInt("share_campaign_number", shareCampaignNumber.element).apply();
        return Unit.INSTANCE;
    }

    /**
     * Share counterpart of saveUpdateReview.
     */
    private static final Unit saveUpdateShare(SharedPreferences.Editor editor, Ref.BooleanRef hasCurrentVersionShared, Ref.IntRef sharedVersion, Ref.LongRef dateOfShare, Ref.IntRef shareCampaignNumber) {
        Intrinsics.checkNotNullParameter(hasCurrentVersionShared, "hasCurrentVersionShared");
        Intrinsics.checkNotNullParameter(sharedVersion, "sharedVersion");
        Intrinsics.checkNotNullParameter(dateOfShare, "dateOfShare");
        Intrinsics.checkNotNullParameter(shareCampaignNumber, "shareCampaignNumber");
        editor.putBoolean("current_version_shared", hasCurrentVersionShared.element).putInt("shared_version", sharedVersion.element).putLong("date_of_share", dateOfShare.element).putInt("share_campaign_number", shareCampaignNumber.element).apply();
        return Unit.INSTANCE;
    }

    /**
     * Updates only the date and campaign number, so the per-version flag and "reviewed_version"
     * keep their values.
     */
    private static final Unit saveCampaignReview(SharedPreferences.Editor editor, Ref.LongRef dateOfReview, Ref.IntRef reviewCampaignNumber) {
        Intrinsics.checkNotNullParameter(dateOfReview, "dateOfReview");
        Intrinsics.checkNotNullParameter(reviewCampaignNumber, "reviewCampaignNumber");
        editor.putLong("date_of_review", dateOfReview.element).putInt("review_campaign_number", reviewCampaignNumber.element).apply();
        return Unit.INSTANCE;
    }

    /**
     * Share counterpart of saveCampaignReview.
     */
    private static final Unit saveCampaignShare(SharedPreferences.Editor editor, Ref.LongRef dateOfShare, Ref.IntRef shareCampaignNumber) {
        Intrinsics.checkNotNullParameter(dateOfShare, "dateOfShare");
        Intrinsics.checkNotNullParameter(shareCampaignNumber, "shareCampaignNumber");
        editor.putLong("date_of_share", dateOfShare.element).putInt("share_campaign_number", shareCampaignNumber.element).apply();
        return Unit.INSTANCE;
    }

    /**
     * Returns at once while the counters load on a new thread. Each call adds one to launchCount
     * and to both per-version counts, so two calls in one process count as two launches.
     */
    public final void initialize(final Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
            @Override
            public final Unit invoke() {
                return RatingPromptManager.loadCounters(c, RatingPromptManager.this);
            }
        });
    }

    // Loads the stored counters, resets the per-version counts after an update and counts this launch.
    private static final Unit loadCounters(final Context c, final RatingPromptManager manager) {
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(manager, "manager");
        final SharedPreferences sharedPreferences = c.getSharedPreferences("HKRadio", Context.MODE_PRIVATE);
        // Version stored at the last review, or 0 when none was saved.
        int reviewedVersion = sharedPreferences.getInt("reviewed_version", 0);
        final Ref.BooleanRef hasCurrentVersionReviewed = new Ref.BooleanRef();
        hasCurrentVersionReviewed.element = sharedPreferences.getBoolean("current_version_reviewed", false);
        int sharedVersion = sharedPreferences.getInt("shared_version", 0);
        final Ref.BooleanRef hasCurrentVersionShared = new Ref.BooleanRef();
        hasCurrentVersionShared.element = sharedPreferences.getBoolean("current_version_shared", false);
        manager.launchCount = sharedPreferences.getInt("launch_count", 0);
        manager.reviewedVersionCount = sharedPreferences.getInt("reviewed_version_count", 0);
        manager.sharedVersionCount = sharedPreferences.getInt("shared_version_count", 0);
        int currentVersion = 170;
        // Example: the user reviewed on 169 and the flag is true. At 170, 170 > 169, so the count
        // drops to 0 and becomes 1 below, and the cleared flag lets decidePrompt's update-review
        // branch run. Once decidePrompt stores 170, this no longer fires.
        if (currentVersion > reviewedVersion && hasCurrentVersionReviewed.element) {
            manager.reviewedVersionCount = 0;
            hasCurrentVersionReviewed.element = false;
        }
        if (currentVersion > sharedVersion && hasCurrentVersionShared.element) {
            manager.sharedVersionCount = 0;
            hasCurrentVersionShared.element = false;
        }
        // Defaults to 1 when never stored; after this, only incrementTapCount changes it.
        manager.tapCount = sharedPreferences.getInt("tap_count", 1);
        // Incremented after any reset, so the first launch of a new version counts as 1.
        manager.reviewedVersionCount++;
        manager.sharedVersionCount++;
        manager.launchCount++;
        // Saving starts yet another thread, so the writes land after this method returns.
        ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
            @Override
            public final Unit invoke() {
                return RatingPromptManager.saveCounters(sharedPreferences, manager, hasCurrentVersionReviewed, hasCurrentVersionShared, c);
            }
        });
        return Unit.INSTANCE;
    }

    /**
     * Persists the counters and any cleared per-version flags, then sets the analytics user
     * property "v4launchCount" to the launch count as text. "tap_count" is left to saveTapCount.
     */
    private static final Unit saveCounters(SharedPreferences preferences, RatingPromptManager manager, Ref.BooleanRef hasCurrentVersionReviewed, Ref.BooleanRef hasCurrentVersionShared, Context c) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        Intrinsics.checkNotNullParameter(hasCurrentVersionReviewed, "hasCurrentVersionReviewed");
        Intrinsics.checkNotNullParameter(hasCurrentVersionShared, "hasCurrentVersionShared");
        Intrinsics.checkNotNullParameter(c, "c");
        preferences.edit().putInt("reviewed_version_count", manager.reviewedVersionCount).putBoolean("current_version_reviewed", hasCurrentVersionReviewed.element).putInt("shared_version_count", manager.sharedVersionCount).putBoolean("current_version_shared", hasCurrentVersionShared.element).putInt("launch_count", manager.launchCount).apply();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(c);
        Intrinsics.checkNotNullExpressionValue(firebaseAnalytics, "getInstance(...)");
        firebaseAnalytics.setUserProperty("v4launchCount", String.valueOf(manager.launchCount));
        return Unit.INSTANCE;
    }

    // Restarts the tap count at 1 for a new version, otherwise counts this tap.
    private final void incrementTapCount(Context c) {
        final SharedPreferences sharedPreferences = c.getSharedPreferences("HKRadio", Context.MODE_PRIVATE);
        final int currentVersion = 170;
        // A missing "tap_version" reads as 0, so the first tap ever also restarts at 1. Example: a
        // stored 169 gives tapCount 1 and stores 170; the next tap finds 170 and makes tapCount 2.
        if (currentVersion > sharedPreferences.getInt("tap_version", 0)) {
            this.tapCount = 1;
            ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
                @Override
                public final Unit invoke() {
                    return RatingPromptManager.saveTapVersion(sharedPreferences, currentVersion);
                }
            });
        } else {
            this.tapCount++;
        }
        // The count is saved on every tap. On the reset path this is a second thread, and it
        // writes a different key from saveTapVersion.
        ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
            @Override
            public final Unit invoke() {
                return RatingPromptManager.saveTapCount(sharedPreferences, RatingPromptManager.this);
            }
        });
    }

    private static final Unit saveTapVersion(SharedPreferences preferences, int currentVersion) {
        preferences.edit().putInt("tap_version", currentVersion).apply();
        return Unit.INSTANCE;
    }

    private static final Unit saveTapCount(SharedPreferences preferences, RatingPromptManager manager) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        preferences.edit().putInt("tap_count", manager.tapCount).apply();
        return Unit.INSTANCE;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Creates the instance on the first call and returns the stored one afterwards.
         */
        public final RatingPromptManager getInstance() {
            if (RatingPromptManager.getSharedInstance() == null) {
                RatingPromptManager.setSharedInstance(new RatingPromptManager());
            }
            RatingPromptManager ratingPromptManager = RatingPromptManager.getSharedInstance();
            if (ratingPromptManager != null) {
                return ratingPromptManager;
            }
            Intrinsics.throwUninitializedPropertyAccessException("sharedInstance");
            return null;
        }
    }
}
