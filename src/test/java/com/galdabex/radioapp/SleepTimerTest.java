/*
 * Checks under Robolectric that calling SleepTimer.start while a timer is running replaces that
 * timer. The timer's ticks run on the main looper, so time is advanced by idling it.
 */
package com.galdabex.radioapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
  @Test
  public void startingAgainReplacesTheRunningTimer() {
    SleepTimer timer = new SleepTimer();
    int[] pauses = new int[1];
    timer.setPauseController(() -> {
      pauses[0]++;
      return Unit.INSTANCE;
    });
    timer.start(2);
    timer.start(1);
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
    assertEquals(29, timer.getState().getSecondsRemaining());

    shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3));
    // In all 3.5 minutes have passed, beyond the end of both a 1-minute and a 2-minute timer, so
    // one pause shows the replaced timer never fired.
    assertEquals(1, pauses[0]);
    assertEquals(0, timer.getState().getSecondsRemaining());
    assertFalse(timer.getState().isTimerRunning());
  }
}
