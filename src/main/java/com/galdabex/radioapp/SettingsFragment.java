/*
 * Builds the settings screen from R.xml.root_preferences and wires each known preference to an
 * action. Contact clicks and boolean changes to the internet_radio_key preference go to the
 * attached SettingsHost. Share sends an ACTION_SEND text with remote-config store URLs, and terms
 * and privacy open TermsWebViewActivity with a remote-config URL. The fetch item forces a
 * remote-config refresh and reports the result in a toast. The contact, share, terms and privacy
 * handlers also log a Firebase Analytics event through the application context.
 */
package com.galdabex.radioapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Non-null only while attached to a context that implements SettingsHost, so every use
     * checks for null.
     */
    private SettingsHost settingsHost;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey, when non-null, selects a nested preference screen from the XML as the root.
        setPreferencesFromResource(R.xml.root_preferences, rootKey);

        // Contact preference
        var contactPreference = findPreference(getString(R.string.am_i_down_key));
        // findPreference returns null when the key is absent from the XML, in which case that
        // listener is simply not installed.
        if (contactPreference != null) {
            contactPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the contact page through the host when one is attached. The analytics
                    // event is logged either way.
                    var host = settingsHost;
                    if (host != null) {
                        host.onContactRequested();
                    }

                    Context context = MainActivity.Companion.getAppContext();
                    if (context != null) {
                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
                        analytics.logEvent("opened_contact", null);
                    }

                    return true;
                }
            });
        }

        // The local is named darkModePreference but is looked up by internet_radio_key; its
        // boolean value is what reaches onDarkModeChanged.
        var darkModePreference = findPreference(getString(R.string.internet_radio_key));
        if (darkModePreference != null) {
            darkModePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean checked;

                    // Only Boolean values reach onDarkModeChanged. Other types are ignored, but the
                    // change is still accepted.
                    if (newValue instanceof Boolean) {
                        checked = (Boolean) newValue;
                    } else {
                        checked = null;
                    }

                    if (checked != null) {
                        var host = settingsHost;
                        if (host != null) {
                            host.onDarkModeChanged(checked);
                        }
                    }
                    // Returning true lets the preference store the new value even when no host
                    // received it.
                    return true;
                }
            });
        }

        // Share preference
        var sharePreference = findPreference(getString(R.string.share_the_app_key));
        if (sharePreference != null) {
            sharePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    var intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String shareMessage = getString(R.string.share_the_app_message);
                    RemoteConfigManager.Companion companion = RemoteConfigManager.Companion;
                    // The message is the share text, then an "Android:" line followed by its URL,
                    // then an "iOS:" line followed by its URL, each on its own line.
                    String message = shareMessage + "\nAndroid:\n" + companion.getInstance().getString(ConfigKey.AndroidShareURL) + "\niOS:\n" + companion.getInstance().getString(ConfigKey.IOSShareURL);
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    // getActivity is null once the fragment is detached; the intent is then
                    // dropped, but the analytics event below is still logged.
                    Context context = SettingsFragment.this.getActivity();
                    if (context != null) {
                        context.startActivity(intent);
                    }

                    Context appContext = MainActivity.Companion.getAppContext();
                    if (appContext != null) {
                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(appContext);
                        analytics.logEvent("opened_share", null);
                    }

                    return true;
                }
            });
        }

        // Terms & Conditions preference
        var termsPreference = findPreference(getString(R.string.terms_and_conditions_key));
        if (termsPreference != null) {
            termsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(SettingsFragment.this.getActivity(), TermsWebViewActivity.class);
                    var termsUrl = RemoteConfigManager.Companion.getInstance().getString(ConfigKey.TermsURL);
                    intent.putExtra("url", termsUrl);
                    // The title extra carries the string resource id as an int, not the text, so
                    // the receiving activity must read an int extra.
                    intent.putExtra("title", R.string.terms_and_conditions_title);
                    Context context = SettingsFragment.this.getActivity();
                    if (context != null) {
                        context.startActivity(intent);
                    }

                    Context appContext = MainActivity.Companion.getAppContext();
                    if (appContext != null) {
                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(appContext);
                        analytics.logEvent("opened_terms", null);
                    }
                    return true;
                }
            });
        }

        // Privacy Policy preference
        var privacyPreference = findPreference(getString(R.string.privacy_policy_key));
        if (privacyPreference != null) {
            privacyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(SettingsFragment.this.getActivity(), TermsWebViewActivity.class);
                    var privacyUrl = RemoteConfigManager.Companion.getInstance().getString(ConfigKey.PrivacyURL);
                    intent.putExtra("url", privacyUrl);
                    // Same int-resource-id convention as the terms title.
                    intent.putExtra("title", R.string.privacy_policy_title);
                    Context context = SettingsFragment.this.getActivity();
                    if (context != null) {
                        context.startActivity(intent);
                    }

                    Context appContext = MainActivity.Companion.getAppContext();
                    if (appContext != null) {
                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(appContext);
                        analytics.logEvent("opened_privacy", null);
                    }
                    return true;
                }
            });
        }

        // Remote config fetch preference
        var fetchPreference = findPreference(getString(R.string.fetch_from_remote_config_key));
        if (fetchPreference != null) {
            fetchPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // runOnUiThread moves the toast and the re-enable step onto the main thread,
                // whatever thread forceFetch reports on. With no activity, neither happens and the
                // preference stays disabled.
                private static final kotlin.Unit handleResult(SettingsFragment fragment, Preference preference, boolean success) {
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(()-> showResultToast(preference, success, fragment));
                    }
                    return kotlin.Unit.INSTANCE;
                }

                private static final void showResultToast(Preference preference, boolean success, SettingsFragment fragment) {
                    preference.setEnabled(true); // re-enable button

                    int messageId = success ? R.string.remote_config_fetched : R.string.remote_config_failed;
                    Toast.makeText(fragment.getActivity(), messageId, Toast.LENGTH_SHORT).show();
                }

                public boolean onPreferenceClick(Preference preference) {
                    // disabled until the fetch completes
                    preference.setEnabled(false);

                    RemoteConfigManager instance = RemoteConfigManager.Companion.getInstance();
                    var fragment = SettingsFragment.this;
                    // forceFetch reports success as a Boolean, which is unboxed before being
                    // passed on.
                    instance.forceFetch((booleanValue) -> handleResult(fragment, preference, ((Boolean) booleanValue).booleanValue()));

                    return true;
                }
            });
        }
    }

    /**
     * settingsHost is assigned only when the context implements SettingsHost; otherwise it keeps
     * its previous value.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SettingsHost) {
            settingsHost = (SettingsHost) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the field keeps later listener calls from reaching an activity the fragment no
        // longer belongs to.
        settingsHost = null;
    }

    /**
     * Static accessor for the host field; it returns null whenever the fragment is not attached to
     * a SettingsHost.
     */
    public static final SettingsHost getSettingsHost(SettingsFragment fragment) {
        return fragment.settingsHost;
    }

}
