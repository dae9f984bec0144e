/*
 * Runs RadioService against a local HTTP server that serves four stations: ex1 is a WAV file, ex2
 * is an HLS playlist, ex3 redirects to a second playlist and ex4 returns a body that is not audio.
 * setUp starts the server, writes a station config that points at it and forces a remote config
 * fetch so StationsCompiler returns those stations. It then creates, starts and binds the service.
 * Each test drives the service directly, through the session callback captured by
 * ShadowRecordingSession, or through intents and broadcasts. It then polls with runUntil for
 * notifications, analytics events and the request log. The shadow's static fields, the static
 * favorites cache and the analytics event queue outlive a single test, so tearDown and setUp reset
 * or drain them.
 */
package com.galdabex.radioapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

/**
 * RadioService started and bound as the app does, playing streams served on 127.0.0.1 with the
 * real ExoPlayer (a WAV plays to the ready state under Robolectric; HLS is seen by the segment
 * request its playlist leads to).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadioServiceTest.ShadowRecordingSession.class)
public class RadioServiceTest {
  /** Keeps what the service hands the framework session: its callback and metadata. */
  @Implements(MediaSession.class)
  public static class ShadowRecordingSession {
    /**
     * Holds the last callback the service registered, and is never cleared between tests. Tests
     * call its onPlay, onPause and skip methods to act as an external media controller.
     */
    static MediaSession.Callback callback;
    static MediaMetadata metadata;
    /**
     * The framework object this shadow wraps, passed to the reflector so the real method still
     * runs after recording.
     */
    @RealObject MediaSession real;

    @Implementation
    protected void setCallback(MediaSession.Callback cb, Handler handler) {
      callback = cb;
      // Without this forwarding call the framework session would never receive the callback, and
      // recording would change the behaviour under test.
      reflector(SessionReflector.class, real).setCallback(cb, handler);
    }

    @Implementation
    protected void setMetadata(MediaMetadata value) {
      metadata = value;
      reflector(SessionReflector.class, real).setMetadata(value);
    }
  }

  @ForType(MediaSession.class)
  interface SessionReflector {
    @Direct
    void setCallback(MediaSession.Callback cb, Handler handler);

    @Direct
    void setMetadata(MediaMetadata value);
  }

  /**
   * Server pool threads append entries such as "GET /seg.ts" or "HEAD /redirect" while the test
   * thread reads them, hence the synchronized list.
   */
  private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
  /**
   * takeLoggedEvents drains its queue, so events taken by event() are kept here; tests clear this
   * list to wait for a fresh occurrence.
   */
  private final List<FirebaseAnalytics.Event> events = new ArrayList<>();
  private HttpServer server;
  private File config;
  private Context context;
  private ServiceController<RadioService> controller;
  private RadioService service;

  @Before
  public void setUp() throws Exception {
    byte[] wav = wav();
    byte[] png = png();
    // Port 0 lets the system choose a free port; the URLs are built from the bound port
    // afterwards.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // A cached pool serves several requests at once, so a player load does not wait behind another
    // open request.
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      // Every request is logged before its response is chosen, so HEAD probes and 404s are
      // recorded too.
      requests.add(exchange.getRequestMethod() + " " + path);
      byte[] body = new byte[0];
      int status = 200;
      switch (path) {
        case "/a.wav": body = wav; break;
        case "/logo.png": body = png; break;
        case "/junk": body = "not audio at all".getBytes(StandardCharsets.UTF_8); break;
        // The replacement maps /live.m3u8 to /seg.ts and /live2.m3u8 to /seg2.ts, so the segment
        // requested shows which playlist was parsed.
        case "/live.m3u8":
        case "/live2.m3u8":
          // Only an HLS source asks for the segment the playlist names.
          body = ("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\n"
              + path.replace("live", "seg").replace("m3u8", "ts") + "\n#EXT-X-ENDLIST\n")
              .getBytes(StandardCharsets.UTF_8);
          break;
        case "/redirect":
          // ex3 reaches a playlist only by following this 302 to /live2.m3u8, so a later GET
          // /seg2.ts proves the redirect was followed as HLS.
          status = 302;
          exchange.getResponseHeaders().set("Location", "/live2.m3u8");
          break;
        // Any other path, including /seg.ts itself, gets a 404 with an empty body.
        default: status = 404;
      }
      boolean head = exchange.getRequestMethod().equals("HEAD");
      // A length of -1 tells HttpServer there is no body; it is used for HEAD and for empty
      // bodies, because 0 would mean a chunked body instead.
      exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
      if (!head && body.length > 0) {
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(body);
        }
      }
      // Closing ends the exchange in every case, including the -1 case where no body stream is
      // opened.
      exchange.close();
    });
    server.start();
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    // Four stations, ex1 to ex4, with streams as above and all logos at /logo.png; the
    // four-station list is also what favorites() resets.
    config = File.createTempFile("stations", ".json");
    Files.write(config.toPath(), ("{\"stations\": [" + station("ex1", base + "/a.wav", base) + ","
        + station("ex2", base + "/live.m3u8", base) + ","
        + station("ex3", base + "/redirect", base) + ","
        + station("ex4", base + "/junk", base) + "]}").getBytes(StandardCharsets.UTF_8));
    // Fetches made after this line read the config from this file through the source property.
    System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, config.getPath());
    // A one-element array lets the Kotlin callback write its result; it stays null until the
    // callback runs.
    Boolean[] fetched = new Boolean[1];
    RemoteConfigManager.getInstance().forceFetch(ok -> {
      fetched[0] = (Boolean) ok;
      return Unit.INSTANCE;
    });
    // Only completion is awaited here: the callback must have run before any station lookup
    // happens.
    runUntil(() -> fetched[0] != null);
    // Drains the events logged during setup so that tests see only their own events.
    FirebaseAnalytics.takeLoggedEvents();

    context = RuntimeEnvironment.getApplication();
    // Starting with startId 1 and then binding mirrors how the app starts the service; the
    // LocalBinder gives direct access to the instance.
    controller = Robolectric.buildService(RadioService.class).create().startCommand(0, 1);
    service = ((RadioService.LocalBinder) controller.get().onBind(new Intent())).getService();
  }

  @After
  public void tearDown() {
    // With no codes, this removes all four favorites so the static cache does not leak into the
    // next test.
    favorites();
    // The player is read before destroy and released afterwards if present, so no player keeps
    // running after the test.
    ExoPlayer player = service.getPlayer();
    controller.destroy();
    if (player != null) {
      player.release();
    }
    // Resets Glide's singleton, which the logo loads set up.
    Glide.tearDown();
    server.stop(0);
    System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY);
    // Resets the fetched values so the next test fetches its own config.
    FirebaseRemoteConfig.getInstance().reset();
    config.delete();
  }

  /**
   * Builds one station's JSON; for "ex1" the title is "Title ex1" and the description is "About
   * ex1", the strings the notification tests expect.
   */
  private static String station(String code, String stream, String base) {
    return "{\"shortcode\": \"" + code + "\", \"titleen\": \"Title " + code
        + "\", \"descriptionen\": \"About " + code + "\", \"streamurl\": \"" + stream
        + "\", \"logourl\": \"" + base + "/logo.png\"}";
  }

  /** One second of silence: 8 kHz mono 16-bit PCM. */
  static byte[] wav() {
    // 16000 bytes of data are 8000 samples per second times 1 channel times 2 bytes for 1 second;
    // the buffer's zeros after the header are the silence.
    int data = 16000;
    ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
    // The RIFF size 36 + data is the file length minus 8. The fmt chunk is 16 bytes with format 1
    // (PCM), 1 channel and 8000 Hz. It gives a byte rate of 16000, block align 2 and 16 bits per
    // sample.
    b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
        .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
        .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
    return b.array();
  }

  /**
   * A 4 by 4 bitmap encoded as PNG, so the logo decodes into a real large icon.
   */
  private static byte[] png() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  /**
   * Runs the main looper until done holds, moving the clock the player's thread reads about as
   * fast as real time, within which the loading threads work.
   */
  private static void runUntil(BooleanSupplier done) {
    // At most 3000 steps of 5 ms give about 15 s of both real time and looper time before the
    // assertion fails.
    for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      // Advancing the looper by the time just slept keeps main-thread work and the clock roughly
      // in step with the background threads.
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5));
    }
    // A timeout fails here instead of letting the test go on in the wrong state.
    assertTrue(done.getAsBoolean());
  }

  /**
   * Returns the earliest stored event with this name since the list was last cleared, or null.
   */
  private FirebaseAnalytics.Event event(String name) {
    events.addAll(FirebaseAnalytics.takeLoggedEvents());
    for (FirebaseAnalytics.Event e : events) {
      if (e.name.equals(name)) {
        return e;
      }
    }
    return null;
  }

  private static RadioStation find(String code) {
    // A new StationsCompiler each call reads the stations from the current remote config; an
    // unknown code gives null.
    for (Object s : new StationsCompiler().getStations()) {
      if (code.equals(((RadioStation) s).getShortcode())) {
        return (RadioStation) s;
      }
    }
    return null;
  }

  /** Favorites in this order (FavoritesManager caches them statically, so all are reset). */
  private void favorites(String... codes) {
    FavoritesManager manager = new FavoritesManager(context);
    for (String code : Arrays.asList("ex1", "ex2", "ex3", "ex4")) {
      manager.removeFavorite(find(code));
    }
    // Each code is added from last to first so the favorites end in the order given;
    // favorites("ex1", "ex3") adds ex3, then ex1.
    for (int i = codes.length - 1; i >= 0; i--) {
      manager.addFavorite(find(codes[i]));
    }
  }

  private boolean ready() {
    ExoPlayer player = service.getPlayer();
    // Both conditions are required: buffered but paused is not ready.
    return player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
  }

  private PowerManager.WakeLock wakeLock() throws ReflectiveOperationException {
    // The private wakeLock field is read by reflection so a test can check whether it is still
    // held.
    Field field = RadioService.class.getDeclaredField("wakeLock");
    field.setAccessible(true);
    return (PowerManager.WakeLock) field.get(service);
  }

  private Notification foreground() {
    // Only notifications passed to startForeground appear here; posted() also sees later notify
    // calls under the same id.
    return shadowOf(service).getLastForegroundNotification();
  }

  /** The notification last posted under the foreground id (startForeground or notify). */
  private Notification posted() {
    return shadowOf(context.getSystemService(NotificationManager.class))
        .getNotification(RadioService.Companion.getForegroundNotificationId());
  }

  /**
   * Returns the action titles in order, for example Previous, Pause, Next.
   */
  private static List<String> actions(Notification n) {
    List<String> titles = new ArrayList<>();
    for (Notification.Action a : n.actions) {
      titles.add(a.title.toString());
    }
    return titles;
  }

  private long gets(String path) {
    // Iterating a synchronized list needs its lock held, or a server thread could add to it
    // mid-stream.
    synchronized (requests) {
      return requests.stream().filter(("GET " + path)::equals).count();
    }
  }

  @Test
  public void playStationChoosesSourceAndShowsStation() {
    // ex1 is first, ex2 is in the middle and ex3 is last, which decides the Previous and Next
    // actions checked below.
    favorites("ex1", "ex2", "ex3");
    Notification idle = foreground();
    assertEquals("No station playing", idle.extras.getString(Notification.EXTRA_TITLE));

    service.playStation(find("ex1"));
    runUntil(this::ready);
    // The WAV station gets no MIME type, so the player chooses the progressive path.
    assertNull(service.getPlayer().getCurrentMediaItem().localConfiguration.mimeType);
    // The loading thread goes foreground after it has posted playWhenReady.
    runUntil(() -> "Title ex1".equals(foreground().extras.getString(Notification.EXTRA_TITLE)));
    Notification n = foreground();
    assertEquals("About ex1", n.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(Arrays.asList("Pause", "Next"), actions(n));
    assertEquals("Title ex1", ShadowRecordingSession.metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
    // The logo, once loaded, is reposted as the large icon under the same id.
    runUntil(() -> posted().getLargeIcon() != null);

    service.playStation(find("ex2"));
    // ex2 is confirmed as HLS by its segment request, not by reaching the ready state.
    runUntil(() -> gets("/seg.ts") > 0);
    assertEquals("application/x-mpegURL",
        service.getPlayer().getCurrentMediaItem().localConfiguration.mimeType);
    assertTrue(service.getPlayer().getPlayWhenReady());
    runUntil(() -> "Title ex2".equals(foreground().extras.getString(Notification.EXTRA_TITLE)));
    assertEquals(Arrays.asList("Previous", "Pause", "Next"), actions(foreground()));

    service.playStation(find("ex3"));
    runUntil(() -> gets("/seg2.ts") > 0);
    // The HEAD request shows that the redirecting URL was probed before the source was chosen, and
    // the later request for /seg2.ts shows the redirect was followed.
    assertTrue(requests.contains("HEAD /redirect"));
    assertEquals("application/x-mpegURL",
        service.getPlayer().getCurrentMediaItem().localConfiguration.mimeType);
    runUntil(() -> "Title ex3".equals(foreground().extras.getString(Notification.EXTRA_TITLE)));
    // The last favorite has no Next action.
    assertEquals(Arrays.asList("Previous", "Pause"), actions(foreground()));
  }

  @Test
  public void transportControlsNoisyAndDismissal() throws Exception {
    // With ex1 first and ex3 last, Next goes from ex1 to ex3 and Previous comes back.
    favorites("ex1", "ex3");
    service.playStation(find("ex1"));
    runUntil(this::ready);
    // The logo load reposts the notification it was started for; let it land first.
    runUntil(() -> posted().getLargeIcon() != null);

    service.togglePlayPause();
    // Idling runs the main-looper work the toggle posted, including the notification update.
    shadowOf(getMainLooper()).idle();
    assertFalse(service.getPlayer().getPlayWhenReady());
    // Paused, the first favorite shows Play and Next but no Previous.
    assertEquals(Arrays.asList("Play", "Next"), actions(posted()));
    service.togglePlayPause();
    shadowOf(getMainLooper()).idle();
    assertTrue(service.getPlayer().getPlayWhenReady());

    ShadowRecordingSession.callback.onPause();
    shadowOf(getMainLooper()).idle();
    assertFalse(service.getPlayer().getPlayWhenReady());
    ShadowRecordingSession.callback.onPlay();
    shadowOf(getMainLooper()).idle();
    assertTrue(service.getPlayer().getPlayWhenReady());
    ShadowRecordingSession.callback.onSkipToNext();
    // The station changes before any looper idle, so skipping sets it at once; loading continues
    // in the background.
    assertEquals("ex3", service.getCurrentStation().getShortcode());
    runUntil(() -> gets("/seg2.ts") > 0);
    ShadowRecordingSession.callback.onSkipToPrevious();
    assertEquals("ex1", service.getCurrentStation().getShortcode());
    runUntil(this::ready);

    // The noisy broadcast stands for headphones being unplugged; after idling it must have paused
    // playback.
    context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    shadowOf(getMainLooper()).idle();
    assertFalse(service.getPlayer().getPlayWhenReady());
    // Played, resumed and skipped twice, yet one pause lets the CPU sleep.
    assertFalse(wakeLock().isHeld());

    // The delete intent, sent when the notification is dismissed, is replayed as start command 2;
    // the service must stop itself.
    Intent delete = shadowOf(foreground().deleteIntent).getSavedIntent();
    controller.withIntent(delete).startCommand(0, 2);
    assertTrue(shadowOf(service).isStoppedBySelf());
    ExoPlayer player = service.getPlayer();
    controller.destroy();
    shadowOf(getMainLooper()).idle();
    // Destroying the service must release the player it had.
    assertTrue(player.isReleased());
  }

  @Test
  public void choosingAStationAfterPermanentFocusLossKeepsFocusAndPlayback() {
    AudioManager audio = context.getSystemService(AudioManager.class);
    service.playStation(find("ex1"));
    runUntil(this::ready);
    // Delivers a permanent loss to the listener the service registered with its last focus
    // request.
    shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    shadowOf(getMainLooper()).idle();
    assertFalse(service.getPlayer().getPlayWhenReady());

    service.playStation(find("ex1"));
    runUntil(this::ready);
    // A minute of idling lets any delayed main-looper work run; focus must still be held and the
    // player must not have gone idle.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
    assertNull(shadowOf(audio).getLastAbandonedAudioFocusRequest());
    assertTrue(service.getPlayer().getPlaybackState() != Player.STATE_IDLE);
  }

  @Test
  public void playerErrorRetriesOnlyWithAutoRestart() {
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    int retryId = RadioService.Companion.getRetryNotificationId();
    // commit writes at once, so the service sees the preference before the station is played.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean("auto_restart_notification", true).commit();
    service.playStation(find("ex4"));
    runUntil(() -> event("android_player_error") != null);
    // Notification alone does not retry: after a minute there is still one GET /junk and no retry
    // notification.
    shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
    assertNull(event("attempt_auto_restart"));
    assertEquals(1, gets("/junk"));
    assertNull(shadowOf(manager).getNotification(retryId));

    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean("auto_restart", true).commit();
    // Clears older events, including the first error, so event() finds only the events of the
    // retry run.
    events.clear();
    // Played from MainActivity, which binds the service as a tap on the grid does.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Binding from the activity returns this service's own binder, so the activity drives the same
    // instance the test holds.
    shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(activity, RadioService.class), controller.get().onBind(new Intent()));
    activity.onStationSelected(find("ex4"));
    // The first retry comes at once (0 attempts x 3 s), the next one after 3 s.
    runUntil(() -> event("attempt_auto_restart") != null);
    assertEquals(0, event("attempt_auto_restart").params.getInt("attempts"));
    Notification retry = shadowOf(manager).getNotification(retryId);
    assertEquals("Reconnecting", retry.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Restarting the stream, attempt 0/5", retry.extras.getString(Notification.EXTRA_TEXT));
    events.clear();
    runUntil(() -> event("attempt_auto_restart") != null);
    assertEquals(1, event("attempt_auto_restart").params.getInt("attempts"));
    long before = gets("/junk");
    // After attempt 1, 2.9 s is still inside the 3 s delay, so no new request may arrive yet.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
    // The station stays ex4 while a retry waits.
    assertEquals(service.getCurrentStation().getShortcode(), "ex4");
    assertEquals(before, gets("/junk"));
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    // 200 ms more crosses 3 s, and the retry's GET follows.
    runUntil(() -> gets("/junk") == before + 1);

    // Retries 3 to 5 come after 6, 9 and 12 s; the failure after the fifth gives up.
    for (int attempts = 2; attempts < 5; attempts++) {
      events.clear();
      runUntil(() -> event("attempt_auto_restart") != null);
      assertEquals(attempts, event("attempt_auto_restart").params.getInt("attempts"));
      // Idling jumps the clock, where runUntil would need the same seconds in real time.
      shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(attempts * 3));
    }
    runUntil(() -> "The stream could not be restarted".equals(
        shadowOf(manager).getNotification(retryId).extras.getString(Notification.EXTRA_TEXT)));
    // The activity's mini player must show the gave-up text from its resources.
    assertEquals(activity.getString(R.string.mini_player_gave_up),
        ((TextView) activity.findViewById(R.id.mini_player_status)).getText().toString());
  }

  @Test
  public void alarmTriesStationsInOrderThenGivesNotice() {
    // Delays below are measured from this moment, not from when the error arrived.
    long start = SystemClock.uptimeMillis();
    Intent alarm = new Intent(context, RadioService.class)
        .setAction("com.galdabex.hkradio:ACTION_ALARM_PLAY")
        .putExtra("alarm_id", 7L)
        .putStringArrayListExtra("station_list", new ArrayList<>(Arrays.asList("nope", "ex4", "ex1")));
    // Start command 2 carries the alarm action, alarm id 7 and three station codes.
    controller.withIntent(alarm).startCommand(0, 2);
    // The unknown shortcode is skipped at once.
    assertEquals("ex4", service.getCurrentStation().getShortcode());
    runUntil(() -> event("android_player_error") != null);
    // Subtracting the time already spent makes the total 4990 ms from start; for example, if 300
    // ms have passed, it idles 4690 ms.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(start + 4990 - SystemClock.uptimeMillis()));
    assertEquals("ex4", service.getCurrentStation().getShortcode());
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    // 20 ms later the service has moved to ex1, so the switch falls between 4990 and 5010 ms.
    assertEquals("ex1", service.getCurrentStation().getShortcode());
    runUntil(() -> event("alarm_station_success") != null);
    // The index counts the skipped "nope", so ex1 is index 2.
    assertEquals(2, event("alarm_station_success").params.getInt("station_index"));
    assertEquals(7L, event("alarm_station_success").params.getLong("alarm_id"));

    // Each loading thread ends by going foreground with its station; let those land first.
    runUntil(() -> "Title ex1".equals(foreground().extras.getString(Notification.EXTRA_TITLE)));
    // The same intent now lists only ex4, which fails, leaving nothing to fall back to in the
    // list.
    controller.withIntent(alarm.putStringArrayListExtra("station_list",
        new ArrayList<>(Collections.singletonList("ex4")))).startCommand(0, 3);
    runUntil(() -> "Title ex4".equals(foreground().extras.getString(Notification.EXTRA_TITLE)));
    // Five seconds after ex4 plays, the fallback event and the Alarm notice are expected.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertNotNull(event("alarm_fallback_played"));
    Notification notice = foreground();
    assertEquals("Alarm", notice.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("None of the alarm stations could be played",
        notice.extras.getString(Notification.EXTRA_TEXT));
  }

  @Test
  public void semicolonStreamAndUnreachableUrlsAreNotHls() {
    // The factory gets an HTTP data source the player would use.
    DataSource.Factory http = new DefaultDataSourceFactory(context, "test");
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    // The first path ends in .m3u8 only after a semicolon and gets a 404 here; port 1 refuses
    // connections.
    for (String url : Arrays.asList(base + "/radio;stream.m3u8", "http://127.0.0.1:1/live")) {
      RadioStation station =
          new RadioStation(null, null, null, null, "x", null, url, null, null, null, 1f);
      // The URL is the assertion message, so a failure names the case.
      assertTrue(url, new StreamSourceFactory().createMediaSource(station, http)
          instanceof ProgressiveMediaSource);
    }
  }
}
