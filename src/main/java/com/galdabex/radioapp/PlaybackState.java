package com.galdabex.radioapp;

import J6.a_2;
import J6.b_2;

/**
 * Constants are declared in ordinal order, so reordering them changes their ordinals.
 */
public enum PlaybackState {
    PLAYING,
    BUFFERING,
    FAILED,
    CONNECTING;

    private static final a_2 entries = b_2.a(values());
}
