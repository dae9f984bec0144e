/*
 * Hosts a SettingsFragment in a real MainActivity under Robolectric and checks what each
 * preference row does when clicked: the intents it starts, the analytics events it logs, the toast
 * shown by the remote-config fetch row, and the SharedPreferences keys its switches write. Rows
 * are found by the string resource holding their key. A click's effect is read back as the next
 * activity Robolectric recorded as started. setUp and tearDown clear the shared FirebaseAnalytics
 * and FirebaseRemoteConfig state through takeLoggedEvents, SOURCE_PROPERTY and reset, so one
 * test's events or config source don't reach another.
 */
package com.galdabex.radioapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The settings page as the app shows it: a SettingsFragment inside MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
  private MainActivity activity;
  private SettingsFragment fragment;

  @Before
  public void setUp() throws Exception {
    // Runs tasks already queued on the main looper first, so any events they log are discarded on
    // the next line instead of being counted in this test.
    shadowOf(getMainLooper()).idle();
    FirebaseAnalytics.takeLoggedEvents();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    fragment = new SettingsFragment();
    // commitNow attaches the fragment synchronously, so its preferences exist before any test
    // looks them up.
    activity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, fragment).commitNow();
  }

  @After
  public void tearDown() {
    // Without this, a later test would still fetch from the temp file the fetch test pointed the
    // property at.
    System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY);
    FirebaseRemoteConfig.getInstance().reset();
  }

  private Preference row(int keyId) {
    // findPreference returns null for an unknown key, so a wrong resource id fails with a
    // NullPointerException in click.
    return fragment.findPreference(activity.getString(keyId));
  }

  private static List<String> loggedNames() {
    List<String> names = new ArrayList<>();
    // Only names are kept, so tests check membership with contains and ignore parameters and
    // order.
    for (FirebaseAnalytics.Event event : FirebaseAnalytics.takeLoggedEvents()) {
      names.add(event.name);
    }
    return names;
  }

  private Intent click(int keyId) {
    row(keyId).performClick();
    // getNextStartedActivity also removes the intent from Robolectric's queue, so each click
    // returns its own intent, or null if the row started nothing.
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void shareSendsMessageWithBothStoreLinks() {
    Intent sent = click(R.string.share_the_app_key);

    RemoteConfigManager config = RemoteConfigManager.getInstance();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals("text/plain", sent.getType());
    // The expected text is the message, then each store URL under its platform label, each on its
    // own line. The URLs are read from remote config, so the test holds for whatever values it
    // has.
    assertEquals(activity.getString(R.string.share_the_app_message)
        + "\nAndroid:\n" + config.getString(ConfigKey.AndroidShareURL)
        + "\niOS:\n" + config.getString(ConfigKey.IOSShareURL),
        sent.getStringExtra(Intent.EXTRA_TEXT));
    assertTrue(loggedNames().contains("opened_share"));
  }

  @Test
  public void termsAndPrivacyOpenTheirPageWhichAnyMenuItemCloses() {
    Intent privacy = click(R.string.privacy_policy_key);
    assertEquals("https://makers.example/hkradio-privacy.html", privacy.getStringExtra("url"));
    assertEquals(R.string.privacy_policy_title, privacy.getIntExtra("title", 0));

    Intent terms = click(R.string.terms_and_conditions_key);
    assertEquals(TermsWebViewActivity.class.getName(), terms.getComponent().getClassName());
    assertEquals(R.string.terms_and_conditions_title, terms.getIntExtra("title", 0));
    // Building the page with the terms intent runs its onCreate on that intent's extras, so the
    // loaded URL and toolbar title show how the page reads them.
    TermsWebViewActivity page =
        Robolectric.buildActivity(TermsWebViewActivity.class, terms).setup().get();
    assertEquals("https://makers.example/hkradio-terms.html",
        shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    assertEquals(page.getString(R.string.terms_and_conditions_title),
        ((Toolbar) page.findViewById(R.id.toolbar)).getTitle());
    // No dark-mode preference is set here, so the page takes the light theme.
    // switchesWriteTheKeysTheirReadersRead checks the dark one.
    assertEquals(R.style.AppTheme_NoActionBar, page.getThemeResId());

    // A home item, which the toolbar's up arrow sends, must finish the page.
    page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertTrue(page.isFinishing());
  }

  @Test
  public void fetchDisablesRowUntilTheConfigSourceAnswers() throws Exception {
    // A temp file holding an empty JSON object serves as a config source that answers. Clearing
    // the property afterwards makes the second fetch report failure.
    File source = File.createTempFile("config", ".json");
    source.deleteOnExit();
    Files.writeString(source.toPath(), "{}");
    System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, source.getPath());
    assertEquals(activity.getString(R.string.remote_config_fetched), fetchToast());

    System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY);
    assertEquals(activity.getString(R.string.remote_config_failed), fetchToast());
  }

  /** Clicks the fetch row and returns the toast shown when the row is enabled again. */
  private String fetchToast() throws InterruptedException {
    Preference fetch = row(R.string.fetch_from_remote_config_key);
    // Reset so that getTextOfLatestToast can't return the toast from the previous fetch.
    ShadowToast.reset();
    fetch.performClick();
    // The row is disabled at once on click, before any answer arrives.
    assertFalse(fetch.isEnabled());
    // Polls for at most 500 × 10 ms = 5 s. Sleeping gives time to any work off the main thread,
    // and idling runs whatever was posted back, including re-enabling the row.
    for (int i = 0; i < 500 && !fetch.isEnabled(); i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idle();
    }
    assertTrue(fetch.isEnabled());
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void contactOpensTheContactPageThroughTheHostAndIsLogged() {
    // The host is the activity's SettingsHost; its onContactRequested opens the ContactBackupURL page.
    assertSame(activity, SettingsFragment.getSettingsHost(fragment));
    // The contact row is the one keyed am_i_down_key. Its page URL is read from remote config
    // rather than being a fixed string.
    Intent contact = click(R.string.am_i_down_key);
    assertEquals(TermsWebViewActivity.class.getName(), contact.getComponent().getClassName());
    assertEquals(RemoteConfigManager.getInstance().getString(ConfigKey.ContactBackupURL),
        contact.getStringExtra("url"));
    assertEquals(R.string.am_i_down_title, contact.getIntExtra("title", 0));
    assertTrue(loggedNames().contains("opened_contact"));
  }

  @Test
  public void switchesWriteTheKeysTheirReadersRead() {
    // Each click toggles its switch once. The assertions below expect true, so each switch must
    // start unset or false.
    row(R.string.preference_auto_restart).performClick();
    row(R.string.preference_auto_restart_notification).performClick();
    row(R.string.internet_radio_key).performClick();

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    // RadioService's keys, and EditFavorites' (pref_theme_key) and the page's dark-mode keys.
    assertTrue(preferences.getBoolean(activity.getString(R.string.preference_auto_restart), false));
    assertTrue(preferences.getBoolean(
        activity.getString(R.string.preference_auto_restart_notification), false));
    assertTrue(preferences.getBoolean(activity.getString(R.string.pref_theme_key), false));
    // Built after the switch is on, the page picks the dark theme, which shows it reads
    // pref_theme_key when it is created.
    TermsWebViewActivity page = Robolectric.buildActivity(TermsWebViewActivity.class).setup().get();
    assertEquals(R.style.AppTheme_NoActionBar_Dark, page.getThemeResId());
  }
}
