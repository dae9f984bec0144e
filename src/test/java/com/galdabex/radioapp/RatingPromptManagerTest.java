/*
 * Seeds the "HKRadio" preferences, then counts a launch with initialize and a tap with
 * decidePrompt to check which prompt the manager picks: interstitial, review, share or a campaign.
 * The manager saves counts on background threads, so each call waits for them before the next one
 * reads the updated values. The campaign test also serves campaign numbers through a forced remote
 * config fetch.
 */
package com.galdabex.radioapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/** Defaults: ReviewTapCount 6, AndroidRatingLaunchCount 3, ShareTapCount 9, ShareLaunchCount 5. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptManagerTest {
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * The manager reads this same preferences file; each test writes its starting counts here before
   * the first launch.
   */
  private final SharedPreferences prefs = context.getSharedPreferences("HKRadio", 0);
  private final RatingPromptManager manager = new RatingPromptManager();

  @After
  public void tearDown() {
    // Removes the config source the campaign test sets, so later tests do not fetch it.
    System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY);
    FirebaseRemoteConfig.getInstance().reset();
  }

  /** The manager saves on unnamed kotlin.concurrent threads (some start others): wait for them. */
  private static void awaitSaves() throws InterruptedException {
    // Three passes catch threads started by a thread joined in an earlier pass; each join waits at
    // most 2 s.
    for (int pass = 0; pass < 3; pass++) {
      for (Thread t : Thread.getAllStackTraces().keySet()) {
        if (t.getName().startsWith("Thread-")) {
          t.join(2000);
        }
      }
    }
  }

  private void launch() throws InterruptedException {
    // One initialize call counts as one launch and raises launch_count.
    manager.initialize(context);
    awaitSaves();
  }

  private List<PromptAction> taps(int count) throws InterruptedException {
    List<PromptAction> actions = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      // Waiting after every tap means the next decision reads the tap count just saved.
      actions.add(manager.decidePrompt(context));
      awaitSaves();
    }
    return actions;
  }

  @Test
  public void reviewBeforeShareOnceTapAndLaunchCountsAreReached() throws Exception {
    // Launch 5, taps 5..9 of this version: review at tap 6, share at tap 9 (launch 5 >= 5).
    prefs.edit().putInt("launch_count", 4).putInt("tap_version", 170).putInt("tap_count", 4).commit();
    launch();
    assertEquals(Arrays.asList(PromptAction.Interstitial, PromptAction.Review, PromptAction.Interstitial,
        PromptAction.Interstitial, PromptAction.Share, PromptAction.Interstitial), taps(6));

    // Below AndroidRatingLaunchCount nothing but the interstitial, however many taps.
    prefs.edit().clear().putInt("launch_count", 1).putInt("tap_version", 170).putInt("tap_count", 20).commit();
    launch();
    // launch_count becomes 2, still below 3, so even 21 taps give only the interstitial.
    assertEquals(Arrays.asList(PromptAction.Interstitial), taps(1));
  }

  @Test
  public void updateReviewWaitsForLaunchesOfTheNewVersion() throws Exception {
    // Reviewed version 160 and shared this version (170), many launches and taps.
    prefs.edit().putBoolean("has_reviewed_once", true).putBoolean("current_version_reviewed", true)
        .putInt("reviewed_version", 160).putInt("reviewed_version_count", 12)
        .putBoolean("has_shared_once", true).putBoolean("current_version_shared", true)
        .putInt("shared_version", 170).putInt("launch_count", 50)
        .putInt("tap_version", 170).putInt("tap_count", 20).commit();
    launch(); // the new version's count restarts: 1
    assertEquals(Arrays.asList(PromptAction.Interstitial), taps(1));
    launch();
    launch(); // 3 = AndroidRatingLaunchCount: one update review, then no more for this version
    assertEquals(Arrays.asList(PromptAction.Review, PromptAction.Interstitial), taps(2));
    // The update review is recorded as a review for version 170.
    assertEquals(true, prefs.getBoolean("has_reviewed_once", false));
    assertEquals(170, prefs.getInt("reviewed_version", 0));
  }

  @Test
  public void campaignsNeedNewNumberMoreLaunchesAndDaysSinceLastPrompt() throws Exception {
    File config = File.createTempFile("campaigns", ".json");
    config.deleteOnExit();
    Files.write(config.toPath(), "{\"reviewCampaignNumber\": 2, \"shareCampaignNumber\": 1}"
        .getBytes(StandardCharsets.UTF_8));
    System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, config.getPath());
    Boolean[] fetched = new Boolean[1];
    RemoteConfigManager.getInstance().forceFetch(ok -> {
      fetched[0] = (Boolean) ok;
      return Unit.INSTANCE;
    });
    // Polls up to 500 times 10 ms, idling the main looper where the fetch result is delivered.
    for (int i = 0; i < 500 && fetched[0] == null; i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idle();
    }
    assertEquals(Boolean.TRUE, fetched[0]);

    long now = System.currentTimeMillis();
    // Review: campaign 1 seen, 31 days ago, count 10 (11 after launch, not above 11).
    // Share: campaign 0 seen, only 29 days ago, count 10 (11 after launch, above 10).
    prefs.edit().putBoolean("has_reviewed_once", true).putBoolean("current_version_reviewed", true)
        .putInt("reviewed_version", 170).putInt("reviewed_version_count", 10)
        .putInt("review_campaign_number", 1).putLong("date_of_review", now - TimeUnit.DAYS.toMillis(31))
        .putBoolean("has_shared_once", true).putBoolean("current_version_shared", true)
        .putInt("shared_version", 170).putInt("shared_version_count", 10)
        .putInt("share_campaign_number", 0).putLong("date_of_share", now - TimeUnit.DAYS.toMillis(29))
        .putInt("launch_count", 50).putInt("tap_version", 170).putInt("tap_count", 20).commit();
    launch();
    assertEquals(Arrays.asList(PromptAction.Interstitial), taps(1));

    launch(); // review count 12: the review campaign wins over the share campaign
    // Set after the launch, before the taps, so the share campaign becomes due only once the
    // review campaign has been shown.
    prefs.edit().putLong("date_of_share", now - TimeUnit.DAYS.toMillis(31)).commit();
    assertEquals(Arrays.asList(PromptAction.CampaignReview, PromptAction.CampaignShare,
        PromptAction.Interstitial), taps(3));
    // Both stored campaign numbers are now the served values 2 and 1, so the same campaigns will
    // not show again.
    assertEquals(2, prefs.getInt("review_campaign_number", 0));
    assertEquals(1, prefs.getInt("share_campaign_number", 0));
  }
}
