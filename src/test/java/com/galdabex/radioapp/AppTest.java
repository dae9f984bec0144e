/*
 * Starts the real App under Robolectric and checks what its start-up leaves in place: three
 * notification channels with their user-visible names, and the remote-config defaults that are
 * served without any fetch. The defaults are seen through RemoteConfigManager's flags and through
 * the station list that StationsCompiler builds from them.
 */
package com.galdabex.radioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  @Test
  public void startCreatesChannelsAndServesDefaults() {
    Context app = RuntimeEnvironment.getApplication();
    // No @Config replaces the application, so this is the manifest's App, and its start-up has
    // already created the channels checked below.
    assertTrue(app instanceof App);
    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    assertEquals("Radio playback",
        notifications.getNotificationChannel("radioServiceChannel").getName());
    assertEquals("Reconnecting",
        notifications.getNotificationChannel("retryNotificationChannel").getName());
    assertEquals("Radio alarms",
        notifications.getNotificationChannel("alarmNotificationChannel").getName());

    RemoteConfigManager config = RemoteConfigManager.getInstance();
    // With no fetch, the config serves shipped defaults: ads enabled and an interstitial counter
    // limit of 4.
    assertTrue(config.isEnabled(ConfigKey.AdsEnabled));
    assertEquals(4, config.getInt(ConfigKey.InterstitialCounterLimit));
    List<RadioStation> stations = new StationsCompiler().getStations();
    assertEquals(3, stations.size());
    // Station 1 is compared field by field through equals, so a change to any shipped default for
    // it breaks this line.
    assertEquals(new RadioStation("Example Radio Two", "示例电台二", "流行音乐（示例电台）",
        "Pop music (example station)", "ex2", "music pop", "https://radio.example/streams/ex2.mp3",
        "https://radio.example/logos/ex2-thumb.png", "https://radio.example/logos/ex2-large.png",
        "https://radio.example/logos/ex2.png", 0.8f), stations.get(1));
  }
}
