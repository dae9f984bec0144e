/*
 * Drives RewardedAdManager under Robolectric against the ad stubs, which fail every load with no
 * fill unless AdRequest.fillNextLoadForTest() was called first. Each test starts from a fresh
 * manager attached to a fresh activity and records callbacks by name in calls, so their order can
 * be compared as a list. The stubs post their results to the main looper, so nothing arrives until
 * a test idles it.
 */
package com.galdabex.radioapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;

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

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdManagerTest {
  private final List<String> calls = new ArrayList<>();
  private AppCompatActivity activity;
  private RewardedAdManager manager;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // Clearing the shared instance makes getOrCreateInstance build a new manager instead of
    // handing back the one an earlier test used.
    RewardedAdManager.setInstance(null);
    manager = RewardedAdManager.Companion.getOrCreateInstance();
    manager.attachActivity(activity);
  }

  @After
  public void tearDown() {
    // Consumes a fill a test requested but never loaded, because the flag is static and would make
    // the next test's first load succeed.
    AdRequest.takeFill();
  }

  private Function0<Unit> record(String name) {
    return () -> {
      calls.add(name);
      return Unit.INSTANCE;
    };
  }

  @Test
  public void withoutAnAdShowAdFallsBackAtOnceAndLoadFailureIsReportedAfterRetries() {
    manager.setLoadFailedCallback(record("loadFailed"));
    // With no ad loaded, the failed callback is recorded synchronously, before any idling.
    manager.showAd(activity, record("reward"), record("dismissed"), record("failed"));
    assertEquals(Arrays.asList("failed"), calls);

    // The load showAd started fails with no fill, as do the retries after 2, 4 and 8 s.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(13999));
    assertEquals(Arrays.asList("failed"), calls);
    // The retry delays sum to 2 + 4 + 8 = 14,000 ms, so this last millisecond delivers the final
    // no-fill and loadFailed fires once.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
    assertEquals(Arrays.asList("failed", "loadFailed"), calls);
    assertFalse(manager.isAdReady());
  }

  @Test
  public void loadedAdReportsRewardThenDismissal() {
    AdRequest.fillNextLoadForTest();
    manager.loadAd();
    shadowOf(getMainLooper()).idle();
    assertTrue(manager.isAdReady());

    manager.showAd(activity, record("reward"), record("dismissed"), record("failed"));
    // The stub posts all of show's events in one task, so a single idle delivers the reward and
    // then the dismissal, in that order.
    shadowOf(getMainLooper()).idle();
    assertEquals(Arrays.asList("reward", "dismissed"), calls);
    assertFalse(manager.isAdReady());
  }
}
