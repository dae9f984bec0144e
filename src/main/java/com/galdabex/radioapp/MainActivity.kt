package com.galdabex.radioapp

import android.content.Context
import androidx.appcompat.app.AppCompatActivity

/**
 * The app's start. Skeleton: the members other classes call; the screen is filled in by issue 7.
 */
class MainActivity : AppCompatActivity(), RadioStationListener, PlaybackListener {
    companion object {
        private var appContext: Context? = null

        fun getAppContext(): Context? = appContext
    }

    var stationAdapter: StationAdapter? = null

    fun showStation(station: RadioStation?) {}

    fun setPlayingState(isPlaying: Boolean) {}

    fun onPlaybackStopped() {}

    fun showRestartAttempt(attempt: Int, max: Int, gaveUp: Boolean) {}

    fun showPlaybackState(state: PlaybackState) {}

    override fun onStationSelected(station: RadioStation) {}

    override fun onPlayingChanged(isPlaying: Boolean) {}

    override fun onReset() {}
}
