/*
 * Checks the station screens under Robolectric against the three test stations that
 * GridTestSupport installs in setUp and undoes in tearDown. Each fragment is added to
 * GridTestSupport.Host, whose selected list shows which stations a tap handed to it. The tests
 * cover StationListFragment's column count, localized cells and taps, query filtering in both
 * StationAdapter and EditFavoritesAdapter, FavoritesFragment's empty state and editor button, and
 * FavoritesManager's next and previous navigation over saved favorites.
 */
package com.galdabex.radioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.Filterable;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import app.layout.ImageTextBinding;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class StationGridTest {
  private List<RadioStation> stations;

  @Before
  public void setUp() throws Exception {
    // The returned list is compared by index with what the screens show and select.
    stations = GridTestSupport.useTestStations();
  }

  @After
  public void tearDown() throws Exception {
    GridTestSupport.tearDown();
  }

  private ActivityController<GridTestSupport.Host> host(Fragment fragment) {
    ActivityController<GridTestSupport.Host> controller =
        Robolectric.buildActivity(GridTestSupport.Host.class).setup();
    // commitNow creates the fragment's views at once, so findViewById works as soon as this
    // returns.
    controller.get().getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, fragment).commitNow();
    return controller;
  }

  private static ImageTextBinding cell(RecyclerView grid, int position) {
    return ((StationViewHolder) GridTestSupport.row(grid, position)).getBinding();
  }

  @Test
  @Config(qualifiers = "+zh")
  public void gridListsStationsLocalizedInColumnsAndTapReachesHost() {
    GridTestSupport.Host host = host(StationListFragment.FACTORY.newInstance("a", "b")).get();
    RecyclerView grid = host.findViewById(R.id.recycler_only_recycler_view);

    // 411 dp wide at 170 dp per column.
    assertEquals(2, new GridColumnCalculator().calculateColumnCount(host, 170));
    assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    // All three test stations are listed.
    assertEquals(3, grid.getAdapter().getItemCount());
    assertEquals("城市流行", cell(grid, 1).subtitleText.getText().toString());
    assertEquals("流行金曲", cell(grid, 1).titleText.getText().toString());
    assertEquals("晚间古典", cell(grid, 2).subtitleText.getText().toString());

    cell(grid, 2).getRoot().performClick();
    // Tapping cell 2 hands stations.get(2), and only that station, to the host.
    assertEquals(Arrays.asList(stations.get(2)), host.selected);
  }

  @Test
  public void filterMatchesTrimmedCaseFoldedQueryAndEmptyRestoresAll() throws Exception {
    // A no-op listener is enough, since only filtering is checked.
    StationAdapter grid = new StationAdapter(stations, station -> { });
    EditFavoritesAdapter editList = new EditFavoritesAdapter(stations);
    for (RecyclerView.Adapter<?> adapter : Arrays.<RecyclerView.Adapter<?>>asList(grid, editList)) {
      // The padded, upper-case query matching one station shows the query is trimmed and compared
      // without regard to case.
      GridTestSupport.filter((Filterable) adapter, "  POP ");
      assertEquals(1, adapter.getItemCount());
      // An empty query brings back all three stations, not none.
      GridTestSupport.filter((Filterable) adapter, "");
      assertEquals(3, adapter.getItemCount());
    }
    // After the filter is cleared, the stations are back in their original order.
    assertEquals(stations.get(1), grid.getVisibleStations().get(1));
  }

  @Test
  public void favoritesTabShowsSavedOrderEmptyStateOnlyWhenNoneAndOpensEditor() {
    ActivityController<GridTestSupport.Host> controller = host(new FavoritesFragment());
    GridTestSupport.Host host = controller.get();
    // With no favorites saved, the divider and label of the empty state are shown.
    assertEquals(View.VISIBLE, host.findViewById(R.id.divider).getVisibility());
    assertEquals(View.VISIBLE, host.findViewById(R.id.label).getVisibility());
    host.findViewById(R.id.button).performClick();
    assertEquals(EditFavorites.class.getName(),
        shadowOf(host).getNextStartedActivity().getComponent().getClassName());

    FavoritesManager favorites = new FavoritesManager(host);
    favorites.addFavorite(stations.get(0));
    favorites.addFavorite(stations.get(2));
    // The favorites were saved behind the fragment's back, so pausing and resuming makes it read
    // them again.
    controller.pause().resume();

    assertEquals(View.GONE, host.findViewById(R.id.divider).getVisibility());
    assertEquals(View.GONE, host.findViewById(R.id.label).getVisibility());
    assertEquals(View.GONE, host.findViewById(R.id.button).getVisibility());
    RecyclerView grid = host.findViewById(R.id.recycler_button_recycler_view);
    assertEquals(2, grid.getAdapter().getItemCount());
    // Newest first: station 2, then station 0, the reverse of the order they were added in.
    assertEquals("Evening Classical", cell(grid, 0).subtitleText.getText().toString());
    assertEquals("Harbour News", cell(grid, 1).subtitleText.getText().toString());
  }

  @Test
  public void nextAndPreviousStopAtListEndsAndStartFromFirstForUnlisted() {
    Context context = RuntimeEnvironment.getApplication();
    FavoritesManager favorites = new FavoritesManager(context);
    for (RadioStation station : stations) {
      favorites.addFavorite(station);
    }
    // Saved newest first: t3, t2, t1.
    RadioStation first = stations.get(2);
    RadioStation last = stations.get(0);
    // Matches none of the saved favorites.
    RadioStation unlisted = new RadioStation(null, null, null, null, "zz", null, null, null, null,
        null, 1f);
    // The order is stations 2, 1, 0. Next moves toward station 0 and gives null past the end
    // instead of wrapping.
    assertEquals(stations.get(1), favorites.getNextStation(first));
    assertNull(favorites.getNextStation(last));
    // Next from an unlisted station starts at the first favorite, but previous gives null.
    assertEquals(first, favorites.getNextStation(unlisted));
    assertEquals(stations.get(1), favorites.getPreviousStation(last));
    assertNull(favorites.getPreviousStation(first));
    assertNull(favorites.getPreviousStation(unlisted));
  }
}
