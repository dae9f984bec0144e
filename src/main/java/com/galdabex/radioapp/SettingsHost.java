/*
 * Lets the settings page report its two user actions to the activity hosting it.
 */
package com.galdabex.radioapp;

/**
 * Callbacks from the settings page: the dark-mode switch changed and the
 * contact row was tapped.
 */
public interface SettingsHost {
    void onDarkModeChanged(boolean darkMode);
    void onContactRequested();
}
