/*
 * Builds MainActivity over two stations whose stream URLs point at a closed loopback port, merged
 * into the full remote-config defaults. Tests walk the five bottom-navigation pages, play a
 * station through a RadioService bound as the system would bind it, filter the grid from the
 * toolbar search, and refresh the grid after a forced config fetch from a temporary file. A
 * station tap must also reach the interstitial ad manager. Helpers idle or poll the main looper,
 * and tearDown restores config state, the ad fill switch and any server.
 */
package com.galdabex.radioapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.alarm.ui.AlarmListFragment;
import app.alarm.ui.TimerFragment;

/** The start screen: pages, mini player with the bound RadioService, search, config refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /** Two stations whose streams point at a closed local port (no network). */
  private static final String STATIONS = "[{\"shortcode\":\"m1\",\"titleen\":\"Harbour News\","
      + "\"tags\":\"news\",\"streamurl\":\"http://127.0.0.1:9/m1.mp3\"},"
      + "{\"shortcode\":\"m2\",\"titleen\":\"City Pop\",\"tags\":\"pop\","
      + "\"streamurl\":\"http://127.0.0.1:9/m2.mp3\"}]";
  /**
   * Built by start(), so each test may change config or preferences before the activity reads
   * them.
   */
  private MainActivity activity;
  /**
   * Set only by the test that serves audio; tearDown stops it when present.
   */
  private HttpServer server;

  @Before
  public void setUp() {
    // Idle first, so work queued by application start-up runs before the test defaults are set.
    shadowOf(getMainLooper()).idle();
    useStations(STATIONS);
  }

  private static void useStations(String stations) {
    // Copying the full defaults and overriding only stations keeps every other key at its shipped
    // value. The HashMap copy lets put change it without touching the loaded map.
    Map<String, Object> defaults = new HashMap<>(
        new RemoteConfigDefaults().loadConfig(RuntimeEnvironment.getApplication()));
    defaults.put("stations", stations);
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
  }

  @After
  public void tearDown() {
    // Clears the fetch source, so a later test does not fetch the temporary file left by another.
    System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY);
    FirebaseRemoteConfig.getInstance().reset();
    AdRequest.takeFill();
    if (server != null) {
      server.stop(0);
    }
  }

  private void start() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Idle after setup, so work the activity posted at start has run before any check.
    shadowOf(getMainLooper()).idle();
  }

  /** Lets bindService connect to a real RadioService, as the system would. */
  private RadioService bindableService() {
    // create() runs onCreate. The binder from onBind is registered for this component, so the
    // activity's bindService connects to this same instance.
    RadioService service = Robolectric.buildService(RadioService.class).create().get();
    shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(activity, RadioService.class), service.onBind(new Intent()));
    return service;
  }

  private void tapStation(int position) {
    RecyclerView grid = activity.findViewById(R.id.recycler_only_recycler_view);
    // The row at this position must be laid out, or the holder lookup returns null. Idling after
    // the click runs the work the tap posted.
    grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    shadowOf(getMainLooper()).idle();
  }

  private static void await(BooleanSupplier condition) throws InterruptedException {
    // Each round sleeps so background threads can progress and advances main-looper time by 10 ms,
    // for about 5 seconds in all. The final assertion fails when the condition never held.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    }
    assertTrue(condition.getAsBoolean());
  }

  @Test
  public void fivePagesFollowTheBottomNavigationAndBack() {
    start();
    ViewPager pager = activity.findViewById(R.id.view_pager);
    BottomNavigationView nav = activity.findViewById(R.id.bottom_nav);
    // The expected fragment for each tab, in the bottom navigation's menu order.
    Class<?>[] pages = {StationListFragment.class, FavoritesFragment.class, TimerFragment.class,
        AlarmListFragment.class, SettingsFragment.class};
    assertEquals(5, nav.getMenu().size());
    for (int i = 0; i < 5; i++) {
      nav.setSelectedItemId(nav.getMenu().getItem(i).getItemId());
      shadowOf(getMainLooper()).idle();
      assertEquals(i, pager.getCurrentItem());
      // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, so this
      // finds the fragment at page i.
      assertEquals(pages[i], activity.getSupportFragmentManager()
          .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i).getClass());
    }
    // Paging directly must also move the bottom-navigation selection, so pager and navigation stay
    // in step both ways.
    pager.setCurrentItem(1);
    assertEquals(R.id.nav_favorites, nav.getSelectedItemId());
  }

  @Test
  public void tappedStationPlaysThroughTheBoundServiceAndPlayPauseToggles() throws Exception {
    // m1 streams a WAV served here, which the player takes to the ready state.
    byte[] wav = RadioServiceTest.wav();
    // Port 0 picks a free port, and every path on this server returns the same WAV bytes.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      exchange.sendResponseHeaders(200, wav.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(wav);
      }
    });
    server.start();
    // Swapping closed port 9 for the server's port redirects the m1 and m2 stream URLs to the
    // local server.
    useStations(STATIONS.replace("127.0.0.1:9", "127.0.0.1:" + server.getAddress().getPort()));
    start();
    // The service is registered after start and before the tap, so the tap finds a bindable
    // RadioService.
    RadioService service = bindableService();
    tapStation(0);

    // The tap must both start RadioService and hand the station to the bound instance.
    assertEquals(RadioService.class.getName(),
        shadowOf(activity).getNextStartedService().getComponent().getClassName());
    assertEquals("m1", service.getCurrentStation().getShortcode());
    assertEquals("Harbour News",
        ((TextView) activity.findViewById(R.id.mini_player_title)).getText().toString());
    ImageButton playPause = activity.findViewById(R.id.mini_player_play_pause);
    // The button offers pause straight after the tap, before the player has reached the ready
    // state.
    assertEquals(activity.getString(R.string.mini_player_pause), playPause.getContentDescription());

    TextView status = activity.findViewById(R.id.mini_player_status);
    // The playing status is only checked once the player is ready with play-when-ready set.
    await(() -> service.getPlayer() != null && service.getPlayer().getPlayWhenReady()
        && service.getPlayer().getPlaybackState() == Player.STATE_READY);
    assertEquals(activity.getString(R.string.mini_player_playing), status.getText().toString());
    // The first click pauses: play-when-ready turns false and the button offers play.
    playPause.performClick();
    shadowOf(getMainLooper()).idle();
    assertEquals(activity.getString(R.string.mini_player_play), playPause.getContentDescription());
    assertEquals(false, service.getPlayer().getPlayWhenReady());
    // The player reports ready again when it stops playing; the status stays paused.
    assertEquals(activity.getString(R.string.mini_player_paused), status.getText().toString());
    // The second click resumes, and button, player and status all return to playing.
    playPause.performClick();
    shadowOf(getMainLooper()).idle();
    assertEquals(activity.getString(R.string.mini_player_pause), playPause.getContentDescription());
    assertEquals(true, service.getPlayer().getPlayWhenReady());
    assertEquals(activity.getString(R.string.mini_player_playing), status.getText().toString());
  }

  @Test
  public void toolbarSearchFiltersTheGrid() throws Exception {
    start();
    Toolbar toolbar = activity.findViewById(R.id.toolbar);
    ((SearchView) toolbar.getMenu().findItem(R.id.main_search).getActionView())
        .setQuery("pop", false);
    // The adapter filters off the main thread, so the count is polled rather than read at once.
    StationAdapter grid = activity.getStationAdapter();
    await(() -> grid.getItemCount() == 1);
    assertEquals("City Pop", grid.getVisibleStations().get(0).getLocalizedTitle());
  }

  @Test
  public void fetchedConfigRefreshesTheGrid() throws Exception {
    start();
    // The temporary file stands as the fetch source. It holds a single jazz station, replacing
    // both test stations.
    File source = File.createTempFile("config", ".json");
    source.deleteOnExit();
    Files.writeString(source.toPath(),
        "{\"stations\": [{\"shortcode\":\"m3\",\"titleen\":\"Night Jazz\",\"tags\":\"jazz\"}]}");
    // SOURCE_PROPERTY points the remote config at this file; tearDown clears it again.
    System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, source.getPath());
    // A Kotlin lambda called from Java must return Unit, hence kotlin.Unit.INSTANCE. The result is
    // ignored, and the test waits on the grid instead.
    RemoteConfigManager.getInstance().forceFetch(ok -> kotlin.Unit.INSTANCE);

    StationAdapter grid = activity.getStationAdapter();
    await(() -> grid.getItemCount() == 1);
    assertEquals("Night Jazz", grid.getVisibleStations().get(0).getLocalizedTitle());
  }

  @Test
  public void stationTapRunsTheInterstitialPromptThroughTheAdManager() throws Exception {
    // With the defaults, a first tap is below every review and share threshold: Interstitial.
    RuntimeEnvironment.getApplication().getSharedPreferences("HKRadio", 0).edit().putInt("launch_count", 3).commit();
    start();
    bindableService();
    // Discards events logged during start-up and binding, so only the tap's events are scanned.
    FirebaseAnalytics.takeLoggedEvents();
    // Arms one fill, so the ad load the tap triggers succeeds and logs a received event.
    AdRequest.fillNextLoadForTest();
    tapStation(1);

    boolean received = false;
    for (FirebaseAnalytics.Event event : FirebaseAnalytics.takeLoggedEvents()) {
      // The |= keeps true once any event matches, so the order of events and any other events do
      // not matter.
      received |= event.name.equals("interstitial_ad_received");
    }
    assertTrue(received);
  }
}
