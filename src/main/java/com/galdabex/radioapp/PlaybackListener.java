package com.galdabex.radioapp;

/**
 * Callbacks for playback state: play/pause changes and resets.
 */
public interface PlaybackListener {
    void onPlayingChanged(boolean isPlaying);
    void onReset();
}
