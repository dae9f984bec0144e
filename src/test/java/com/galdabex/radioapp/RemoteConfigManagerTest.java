/*
 * Checks RemoteConfigManager.forceFetch with a local server serving JSON values and with no source
 * at all. forceFetch() waits for the Kotlin callback by polling the main looper, then the test
 * reads values, stations, broadcasts or analytics events. tearDown clears the source and resets
 * the fetched values, then stops the server.
 */
package com.galdabex.radioapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {
  private HttpServer server;

  @After
  public void tearDown() {
    System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY);
    FirebaseRemoteConfig.getInstance().reset();
    if (server != null) {
      server.stop(0);
    }
  }

  /**
   * Polls up to 500 times 10 ms; null means the callback never ran, which the assertion then
   * reports.
   */
  private Boolean forceFetch() throws InterruptedException {
    Boolean[] result = new Boolean[1];
    RemoteConfigManager.getInstance().forceFetch(success -> {
      result[0] = (Boolean) success;
      return Unit.INSTANCE;
    });
    for (int i = 0; i < 500 && result[0] == null; i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idle();
    }
    return result[0];
  }

  @Test
  public void forcedFetchActivatesServedValuesAndBroadcasts() throws Exception {
    // Serves a boolean, a non-integer number and a one-station list in a single body.
    byte[] body = """
        {"adsEnabled": false, "interstitialCounterLimit": 2.9,
         "stations": [{"shortcode": "t1", "titleen": "Served"}]}""".getBytes(StandardCharsets.UTF_8);
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/config", exchange -> {
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    // Here the source property is a URL; the server answers only on /config.
    System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY,
        "http://127.0.0.1:" + server.getAddress().getPort() + "/config");

    assertEquals(Boolean.TRUE, forceFetch());
    RemoteConfigManager config = RemoteConfigManager.getInstance();
    assertFalse(config.isEnabled(ConfigKey.AdsEnabled));
    // getInt truncates the served double.
    assertEquals(2, config.getInt(ConfigKey.InterstitialCounterLimit));
    // Stations come from the served list, replacing any others.
    List<RadioStation> stations = new StationsCompiler().getStations();
    assertEquals(1, stations.size());
    assertEquals("t1", stations.get(0).getShortcode());
    Application app = RuntimeEnvironment.getApplication();
    // The first broadcast must be the "messenger" action flagged with new_rc_values.
    Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
    assertEquals("messenger", broadcast.getAction());
    assertTrue(broadcast.getBooleanExtra("new_rc_values", false));
  }

  @Test
  public void fetchWithoutSourceReportsFalseAndLogsFailure() throws Exception {
    // Idles and drains earlier events so that only the fetch's own events remain.
    shadowOf(getMainLooper()).idle();
    FirebaseAnalytics.takeLoggedEvents();

    // With no source property set, the fetch fails and reports false.
    assertEquals(Boolean.FALSE, forceFetch());
    List<FirebaseAnalytics.Event> events = FirebaseAnalytics.takeLoggedEvents();
    assertEquals(1, events.size());
    assertEquals("remoteconfig_failed", events.get(0).name);
    // The failure event's error text names the exception class.
    assertTrue(events.get(0).params.getString("error").contains("IllegalStateException"));
  }
}
