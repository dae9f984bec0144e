package com.galdabex.radioapp;

/**
 * Callbacks from the settings page: the dark-mode switch changed (onPlayingChanged) and the
 * contact row was tapped (onReset).
 */
public interface PlaybackListener {
    void onPlayingChanged(boolean darkMode);
    void onReset();
}
