/*
 * Runs TimerFragment in a small host activity wired to a real RadioService, so the sleep timer the
 * fragment drives is the service's own. One test walks the whole cycle: a chip sets the minutes,
 * Start counts down once a second, the end pauses playback and resets the controls, and Cancel
 * stops a running count. The host records every event the fragment reports, which the test checks
 * last.
 */
package app.alarm.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.layout.ChipSliderBinding;

import com.galdabex.radioapp.R;
import com.galdabex.radioapp.RadioService;
import com.galdabex.radioapp.SleepTimer;
import com.galdabex.radioapp.TimeBeatListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerFragmentTest {
  /** A host as the app's: it hands the fragment the service's sleep timer. */
  public static class Host extends AppCompatActivity implements TimerFragment.Listener {
    /**
     * Static because Robolectric constructs the activity and cannot pass it the service; the test
     * sets it before building the host.
     */
    static RadioService service;
    final List<String> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle state) {
      // Set before super.onCreate so the AppCompat theme is in place when the activity's views are
      // made.
      setTheme(R.style.AppTheme_NoActionBar);
      super.onCreate(state);
    }

    @Override
    public void onEvent(String ev, Integer value) {
      events.add(ev);
    }

    @Override
    public SleepTimer attachController(TimeBeatListener listener) {
      return service.attachSleepTimer(listener);
    }

    @Override
    public void onStop() {
      super.onStop();
    }
  }

  private ServiceController<RadioService> controller;

  @After
  public void tearDown() {
    Host.service.getPlayer().release();
    controller.destroy();
  }

  @Test
  public void chipSetsMinutesStartCountsDownEndPausesCancelStops() {
    // Created and started, then bound in-process through the LocalBinder to reach the service
    // object.
    controller = Robolectric.buildService(RadioService.class).create().startCommand(0, 1);
    Host.service = ((RadioService.LocalBinder) controller.get().onBind(new Intent())).getService();
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    TimerFragment fragment = TimerFragment.Companion.create();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    ChipSliderBinding view = ChipSliderBinding.bind(fragment.requireView());
    // With nothing chosen the fragment starts at 30 minutes with chip two checked.
    assertEquals("30:00", view.minLabel.getText().toString());
    assertTrue(view.chipTwo.isChecked());

    // Playback must be on for the timer's end to have something to pause.
    Host.service.play();
    shadowOf(getMainLooper()).idle();
    assertTrue(Host.service.getPlayer().getPlayWhenReady());
    view.chipOne.performClick();
    assertEquals(15f, view.slider.getValue(), 0f);
    assertTrue(view.chipOne.isChecked());
    assertFalse(view.chipTwo.isChecked());
    // A change the user did not make leaves the chosen minutes.
    view.slider.setValue(50f);
    assertEquals("15:00", view.minLabel.getText().toString());
    view.actionButton.performClick();
    shadowOf(getMainLooper()).idle();
    // The first tick comes at once after Start, dropping 15:00 to 14:59; each later second takes
    // one more.
    assertEquals("14:59", view.minLabel.getText().toString());
    assertEquals("Cancel", view.actionButton.getText().toString());
    assertEquals(View.VISIBLE, view.valueLabel.getVisibility());
    assertFalse(view.slider.isEnabled());
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("14:58", view.minLabel.getText().toString());
    // At the end the timer pauses the service's playback.
    shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(15));
    assertFalse(Host.service.getPlayer().getPlayWhenReady());
    assertEquals("Start", view.actionButton.getText().toString());
    assertEquals(View.GONE, view.valueLabel.getVisibility());

    // 90 minutes shows as 1:30:00, with hours added once the count exceeds an hour.
    view.chipFive.performClick();
    assertEquals(90f, view.slider.getValue(), 0f);
    assertEquals("1:30:00", view.minLabel.getText().toString());
    view.actionButton.performClick();
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("1:29:58", view.minLabel.getText().toString());
    // Cancel at 1:29:58 freezes the label there and unlocks the slider; a further second changes
    // nothing.
    view.actionButton.performClick();
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("Start", view.actionButton.getText().toString());
    assertEquals("1:29:58", view.minLabel.getText().toString());
    assertTrue(view.slider.isEnabled());
    // The events are the two Start presses and one Cancel; the automatic end at 15 minutes reports
    // none.
    assertEquals(Arrays.asList("Start", "Start", "Cancel"), host.events);
  }
}
