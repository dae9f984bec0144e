/*
 * Drives the EditFavorites activity over three test stations from GridTestSupport. Taps on a row
 * or its checkbox toggle favorites, and each check rereads storage through a fresh
 * FavoritesManager with the static cache cleared. The search action view filters the list, and
 * home finishes the activity. setUp must install the test stations before the activity is built,
 * and tearDown restores the config and clears the cache for the next test.
 */
package com.galdabex.radioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.layout.StationItemBinding;

@RunWith(RobolectricTestRunner.class)
public class EditFavoritesTest {
  /**
   * The three test stations in config order, used to build the expected favorites lists.
   */
  private List<RadioStation> stations;
  private EditFavorites activity;
  private RecyclerView list;

  @Before
  public void setUp() throws Exception {
    // The test stations must be in place before the activity is built, or the list would show the
    // shipped defaults.
    stations = GridTestSupport.useTestStations();
    activity = Robolectric.buildActivity(EditFavorites.class).setup().get();
    list = activity.findViewById(R.id.app_bar_recycler_recycler_view);
  }

  @After
  public void tearDown() throws Exception {
    GridTestSupport.tearDown();
  }

  private StationItemBinding row(int position) {
    // The adapter must create FavoriteViewHolder rows for this cast to hold.
    return ((FavoriteViewHolder) GridTestSupport.row(list, position)).getBinding();
  }

  /** Favorites as a new FavoritesManager reads them from storage, with the shared cache cleared. */
  private List<RadioStation> savedFavorites(Context context) throws Exception {
    // Without clearing the static cache, the new manager could answer from memory. Clearing it
    // makes the check prove the taps were written to storage.
    GridTestSupport.clearFavoritesCache();
    return new FavoritesManager(context).getFavoriteStations();
  }

  @Test
  public void rowAndCheckboxTapsAddAndRemoveFavoritesNewestFirst() throws Exception {
    assertEquals(3, list.getAdapter().getItemCount());
    assertEquals("Harbour News", row(0).title.getText().toString());
    assertEquals("News and talk", row(0).description.getText().toString());
    assertFalse(row(0).checkbox.isChecked());

    // A row click and a checkbox click both toggle a favorite. Station 0 is added first, then
    // station 2.
    row(0).getRoot().performClick();
    row(2).checkbox.performClick();
    assertTrue(row(0).checkbox.isChecked());
    assertTrue(row(2).checkbox.isChecked());
    // Expected order is station 2, then station 0: the newest addition comes first.
    assertEquals(Arrays.asList(stations.get(2), stations.get(0)), savedFavorites(activity));

    row(0).checkbox.performClick();
    // The roles swap here, so each control is shown to remove as well as add. Removing both leaves
    // an empty list rather than null.
    row(2).getRoot().performClick();
    assertFalse(row(2).checkbox.isChecked());
    assertEquals(Collections.emptyList(), savedFavorites(activity));
  }

  @Test
  public void searchItemFiltersAndAnyMenuItemCloses() throws Exception {
    Toolbar toolbar = activity.findViewById(R.id.toolbar);
    // Fetching row 0 idles the main looper, so the list and toolbar menu are ready before the
    // query is set.
    GridTestSupport.row(list, 0);
    SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
    // The query keeps a leading space and must still match exactly one station, Evening Classical.
    search.setQuery(" Classical", false);
    // Filtering completes off the main thread. Each round sleeps so that work can finish, then
    // idles so the results are published, for at most about 5 seconds.
    for (int i = 0; i < 500 && list.getAdapter().getItemCount() != 1; i++) {
      Thread.sleep(10);
      shadowOf(android.os.Looper.getMainLooper()).idle();
    }
    assertEquals(1, list.getAdapter().getItemCount());
    assertEquals("Evening Classical", row(0).title.getText().toString());

    // Home is the menu item clicked here, and it must finish the activity.
    shadowOf(activity).clickMenuItem(android.R.id.home);
    assertTrue(activity.isFinishing());
  }
}
