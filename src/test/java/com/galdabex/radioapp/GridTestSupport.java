/*
 * Holds shared set-up for the station grid and favorites tests. It puts three fixed stations into
 * the remote-config defaults and clears FavoritesManager's static cache by reflection. It also
 * waits on the main looper for filters and row holders. Host is an activity that records the
 * stations a fragment reports.
 */
package com.galdabex.radioapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Filterable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Shared set-up of the grid and favorites tests. */
final class GridTestSupport {
  /** Hosts a station fragment, as MainActivity does, and records the stations it is handed. */
  public static class Host extends AppCompatActivity implements RadioStationListener {
    /**
     * Stations are appended in the order they are reported, so tests can assert on the exact
     * selection sequence.
     */
    final List<RadioStation> selected = new ArrayList<>();

    @Override
    public void onStationSelected(RadioStation station) {
      selected.add(station);
    }
  }

  private GridTestSupport() {
  }

  /**
   * Configures three stations without logo URLs (so Glide asks no network) in place of the
   * shipped defaults, and clears FavoritesManager's cache, which is static and outlives a test.
   */
  static List<RadioStation> useTestStations() throws Exception {
    // The JSON order fixes positions 0 to 2, which tests index into: Harbour News, City Pop,
    // Evening Classical. Each entry has only a shortcode, English and Chinese titles and
    // descriptions, and tags.
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("stations", "["
        + "{\"shortcode\":\"t1\",\"titleen\":\"Harbour News\",\"titlezh\":\"海港新闻\","
        + "\"descriptionen\":\"News and talk\",\"descriptionzh\":\"新闻及清谈\",\"tags\":\"news talk\"},"
        + "{\"shortcode\":\"t2\",\"titleen\":\"City Pop\",\"titlezh\":\"城市流行\","
        + "\"descriptionen\":\"Pop hits\",\"descriptionzh\":\"流行金曲\",\"tags\":\"music pop\"},"
        + "{\"shortcode\":\"t3\",\"titleen\":\"Evening Classical\",\"titlezh\":\"晚间古典\","
        + "\"descriptionen\":\"Classical music\",\"descriptionzh\":\"古典音乐\","
        + "\"tags\":\"music classical\"}]"));
    clearFavoritesCache();
    return new StationsCompiler().getStations();
  }

  static void tearDown() throws Exception {
    // Resets the shared config instance, so the test stations do not carry into the next test.
    FirebaseRemoteConfig.getInstance().reset();
    clearFavoritesCache();
  }

  static void clearFavoritesCache() throws Exception {
    // The field is found by name, so renaming cachedFavorites breaks every caller here. Because it
    // is static, set(null, null) clears it without an instance.
    Field cache = FavoritesManager.class.getDeclaredField("cachedFavorites");
    cache.setAccessible(true);
    cache.set(null, null);
  }

  /** Runs the adapter's filter and waits until its results are published on the main looper. */
  static void filter(Filterable adapter, String query) throws InterruptedException {
    // A one-element array lets the lambda set the flag, since captured locals must be effectively
    // final.
    boolean[] done = new boolean[1];
    // The listener runs on the main looper once the results are published, so done only turns true
    // during an idle below.
    adapter.getFilter().filter(query, count -> done[0] = true);
    // Up to 500 rounds of 10 ms, about 5 seconds. On timeout it returns quietly, and the caller's
    // assertions report the failure.
    for (int i = 0; i < 500 && !done[0]; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  static RecyclerView.ViewHolder row(RecyclerView recyclerView, int position) {
    // Idling first lets pending layout run. findViewHolderForAdapterPosition returns null for a
    // position that is not laid out.
    shadowOf(Looper.getMainLooper()).idle();
    return recyclerView.findViewHolderForAdapterPosition(position);
  }
}
