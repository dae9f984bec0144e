/*
 * Tests when InterstitialAdManager loads and shows ads, by reading the analytics events it logs.
 * The launch count goes into shared preferences before the manager is built. The AdRequest fill
 * switch decides whether the next load succeeds, and the main looper is idled before events are
 * taken. Each user action is paired with its own event list, so the expected lists read as a
 * timeline of actions.
 */
package com.galdabex.radioapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Defaults: InterstitialCounterLimit 4, InterstitialLaunchCount 3, a 3-minute impression cap. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
  private AppCompatActivity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // Idling runs start-up work the activity posted, and taking the events discards what it
    // logged, so each test sees only its own events.
    shadowOf(getMainLooper()).idle();
    FirebaseAnalytics.takeLoggedEvents();
  }

  @After
  public void tearDown() {
    // Drops any fill armed but not used, so it cannot make the next test's first load succeed.
    AdRequest.takeFill();
  }

  private void setLaunchCount(int launchCount) {
    // commit writes at once, so the manager built right after reads the new launch count.
    activity.getSharedPreferences("HKRadio", 0).edit().putInt("launch_count", launchCount).commit();
  }

  /** The names of the events logged once the main looper has run. */
  private static List<String> events() {
    shadowOf(getMainLooper()).idle();
    List<String> names = new ArrayList<>();
    for (FirebaseAnalytics.Event event : FirebaseAnalytics.takeLoggedEvents()) {
      names.add(event.name);
    }
    return names;
  }

  /**
   * Every load fills. A shown ad is dismissed at once and its reload logs "received", so with an
   * ad always ready, "received" after an action means that action showed an ad.
   */
  private static List<List<String>> actions(InterstitialAdManager manager, int count) {
    List<List<String>> perAction = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      // A fill is armed before each action, so whichever load that action triggers succeeds.
      AdRequest.fillNextLoadForTest();
      manager.onUserAction();
      perAction.add(events());
    }
    return perAction;
  }

  @Test
  public void showsOnFirstActionThenEveryFifthOnceLaunchCountIsReached() {
    setLaunchCount(3);
    AdRequest.fillNextLoadForTest();
    InterstitialAdManager manager = new InterstitialAdManager(activity);
    // At launch count 3 the manager loads at construction, shown by the single received event.
    assertEquals(Arrays.asList("interstitial_ad_received"), events());
    List<String> shown = Arrays.asList("interstitial_ad_received");
    List<String> none = Arrays.asList();
    // Trace over seven actions: action 1 shows, actions 2 to 5 show nothing, action 6 shows,
    // action 7 shows nothing. Under the counter limit of 4, four silent actions separate each
    // showing.
    assertEquals(Arrays.asList(shown, none, none, none, none, shown, none), actions(manager, 7));
  }

  @Test
  public void belowLaunchCountNothingLoadsAtStartAndFirstActionCountsUp() {
    setLaunchCount(2);
    InterstitialAdManager manager = new InterstitialAdManager(activity);
    // Below the launch count of 3, nothing loads at construction.
    assertEquals(Arrays.asList(), events());
    List<String> loaded = Arrays.asList("interstitial_ad_received");
    List<String> none = Arrays.asList();
    // 1 -> 2; preload at 2; 3; 4 = limit -> 0; show at 0 (its reload logs again).
    assertEquals(Arrays.asList(none, loaded, none, none, loaded), actions(manager, 5));
  }

  @Test
  public void failedLoadRetriesAfterTwoFourAndEightSecondsThenStops() {
    setLaunchCount(3);
    // No fill is armed, so the load at construction fails at once and logs one failure.
    new InterstitialAdManager(activity);
    List<String> failed = Arrays.asList("interstitial_ad_failed");
    assertEquals(failed, events());
    for (long delay : new long[] {2000, 4000, 8000}) {
      // Idling to 1 ms short of each delay shows no retry yet, and the last millisecond fires it.
      // Retries therefore come 2, 4 and 8 seconds after each failure, doubling each time.
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(delay - 1));
      assertEquals(Arrays.asList(), events());
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
      assertEquals(failed, events());
    }
    // Ten more minutes of looper time log nothing, so the third retry is the last.
    shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
    assertEquals(Arrays.asList(), events());
  }
}
