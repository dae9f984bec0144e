/*
 * Four states of playback; entries keeps them as a Kotlin EnumEntries list in declaration order.
 */
package com.galdabex.radioapp;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PlaybackState {
    PLAYING,
    BUFFERING,
    FAILED,
    CONNECTING;

    private static final EnumEntries<PlaybackState> entries = EnumEntriesKt.enumEntries(values());
}
