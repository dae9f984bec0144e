/*
 * Plays radio streams in an Android foreground service built on ExoPlayer. It is driven by a bound
 * activity, by media-session and notification buttons, and by start intents for alarms.
 * playStation() records the station and starts a worker thread. That thread builds the media
 * source, requests audio focus, and on a grant starts playback, holds a wake lock and shows the
 * foreground notification. Player calls are posted to the main looper, and the audio-focus,
 * becoming-noisy and player-error callbacks all go through the same pause/play paths. Shared flags
 * such as stoppedByUser, receiverRegistered and restartAttempts decide whether playback resumes,
 * retries or shuts down. Alarm mode walks a queue of station shortcodes, giving each five seconds
 * to reach the ready state, and shows a fallback notification when none works.
 */
package com.galdabex.radioapp

import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.preference.PreferenceManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.concurrent.TimeUnit

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Foreground service that plays radio stations with ExoPlayer.
 */
class RadioService : Service() {
    /**
     * Holds the notification ids and the tags for the wake lock, the media session and the
     * delete-intent extra. The same foreground id is used for the playback, no-station and
     * alarm-fallback notifications, so each one replaces the one before it.
     */
    companion object {
        private const val FOREGROUND_NOTIFICATION_ID: Int = 6868
        private const val RETRY_NOTIFICATION_ID: Int = 2828
        private const val WAKE_LOCK_TAG: String = "com.galdabex.hkradio:RadioServiceWakeLock"
        private const val MEDIA_SESSION_TAG: String = "com.galdabex.hkradio:RadioServiceMediaSession"
        private const val DELETE_INTENT_EXTRA: String = "com.galdabex.hkradio:RadioServiceDeleteIntent"

        /**
         * Gives code outside this class the id of the ongoing playback notification, which is
         * private here.
         */
        fun getForegroundNotificationId(): Int = FOREGROUND_NOTIFICATION_ID

        /**
         * Gives code outside this class the id used by both auto-restart notifications, so a later
         * one replaces an earlier one.
         */
        fun getRetryNotificationId(): Int = RETRY_NOTIFICATION_ID
    }

    /**
     * One timer per service instance. attachSleepTimer() hands this same object to every caller.
     */
    private val sleepTimer = SleepTimer()

    /**
     * Gives the timer a new listener and a pause controller that calls pause(). A timer-triggered
     * pause therefore sets stoppedByUser, and a later audio-focus gain will not resume playback.
     */
    fun attachSleepTimer(listener: TimeBeatListener): SleepTimer {
        sleepTimer.setListener(listener)
        sleepTimer.setPauseController {
            pause()
        }
        return sleepTimer
    }

    /**
     * Set by playStation() and again on the loader thread. Notifications, analytics, the retry
     * guard and onStartCommand() all read it; onStartCommand() uses it to choose between
     * media-button handling and the no-station notification.
     */
    private var currentStation: RadioStation? = null
    /**
     * Created lazily by setWakeLockHeld() the first time it runs, then reused.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Created once in initMediaSession(). Notification actions are only added while it is
     * non-null.
     */
    private var mediaSession: MediaSessionCompat? = null
    private val useCompactView = false
    /**
     * Set on API 26+ at each station load, so releaseAudioFocus() abandons the same request that
     * was made. It stays null on older APIs.
     */
    private var audioFocusRequest: AudioFocusRequest? = null
    /**
     * Stays null until the runnable posted by initPlayer() runs on the main looper, so every use
     * is null-safe.
     */
    private var player: ExoPlayer? = null
    /**
     * Tracks whether the becoming-noisy receiver is registered. This keeps register and unregister
     * calls paired across playStation(), play(), pause(), onTaskRemoved() and shutdownService().
     */
    private var receiverRegistered = false
    /**
     * Set by attachActivity(). It is null while no activity is attached, and every UI update is
     * skipped in that case.
     */
    private var activity: MainActivity? = null
    /**
     * Set to true only by pause() and cleared by play() and playStation(). While it is true, an
     * audio-focus gain does not resume playback, and low-memory callbacks shut the service down.
     */
    private var stoppedByUser = false
    /**
     * Counts auto-restarts since the last playStation(). onPlayerError() checks it against a limit
     * of 5 and uses it to compute the retry delay.
     */
    private var restartAttempts = 0
    /**
     * Set when the retry limit is reached and cleared by playStation().
     */
    private var pendingRestart = false
    /**
     * Main-looper handler used for the retry runnable. playStation() removes callbacks on this
     * same handler, which is what cancels a pending retry.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The pending auto-restart, kept so that playStation() can cancel it.
     */
    private var retryRunnable: Runnable? = null

    // Alarm mode fields
    private var alarmPlaying = false
    /**
     * Shortcodes in the order they are tried when an alarm fires.
     */
    private var stationQueue: List<String> = emptyList()
    /**
     * Index into stationQueue of the station being tried. It advances when a station is not found
     * or times out; reaching the queue size triggers the fallback.
     */
    private var stationIndex = 0
    /**
     * Id of the alarm that started alarm mode, sent with analytics events. It is -1 when the start
     * intent carries no id.
     */
    private var alarmId = -1L
    /**
     * Both fields are set together in tryNextAlarmStation() and cleared together by
     * clearTimeout().
     */
    private var timeoutHandler: Handler? = null
    private var timeoutRunnable: Runnable? = null

    fun getCurrentStation() = currentStation

    /**
     * Created on the thread that constructs the service, and used only for abandonFocusRunnable.
     * Posting and removing must go through the same handler, or removeCallbacks() finds nothing.
     */
    private val handler = Handler()
    /**
     * The system sends this broadcast when audio is about to move to the speaker, for example when
     * headphones are unplugged. The receiver turns it into a user-style pause().
     */
    private val becomingNoisyFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    private val becomingNoisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                this@RadioService.pause()
            }
        }
    }

    /**
     * Registered with every focus request. The app applies the focus changes itself, and every
     * volume change is posted to the main looper, where the player is used.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            // Audio focus was gained.
            // Resume playback, adjust volume to normal
            AudioManager.AUDIOFOCUS_GAIN -> {
                // Restores the station's own volume, or full volume when no station is loaded.
                // This undoes the 0.25 duck set below.
                currentStation?.let { station ->
                    Handler(Looper.getMainLooper()).post {
                        player?.setVolume(station.volume)
                    }
                } ?: run {
                    Handler(Looper.getMainLooper()).post {
                        player?.setVolume(1.0f)
                    }
                }
                // After a transient loss, which calls pausePlayback() and leaves stoppedByUser
                // false, a gain resumes playback. After a full loss, which calls pause(), it only
                // restores the volume.
                if (!stoppedByUser) {
                    play()
                }
            }
            // Audio focus was lost completely because another app started playing
            // Pause now and give up focus after 60 seconds
            AudioManager.AUDIOFOCUS_LOSS -> {
                // pause() sets stoppedByUser, so a later focus gain will not resume on its own.
                // Sixty seconds later the delayed runnable stops playback and abandons focus,
                // unless play() or playStation() cancels it first.
                pause()
                mediaSession?.setActive(false)
                handler.postDelayed(
                    abandonFocusRunnable,
                    TimeUnit.SECONDS.toMillis(60))
                FirebaseAnalytics.getInstance(this).also { analytics ->
                    val params = Bundle().apply {
                        putString("state", "Should Not Resume")
                    }
                    analytics.logEvent("audio_interruption", params)
                }
            }
            // Audio focus was lost for a short time.
            // Pause playback
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // Uses pausePlayback() rather than pause(), so stoppedByUser stays false and the
                // noisy receiver stays registered. The matching focus gain then calls play().
                pausePlayback()
                FirebaseAnalytics.getInstance(this).also { analytics ->
                    val params = Bundle().apply {
                        putString("state", "Should Resume")
                    }
                    analytics.logEvent("audio_interruption", params)
                }
            }
            // Audio focus was lost.
            // But it is still ok to duck.
            // Lower your audio to a low volume, but don't stop playing.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // The focus request sets willPauseWhenDucked to false, so this case reaches the
                // listener. Volume drops to a quarter, for example from a station volume of 0.8 to
                // 0.25, until the next focus gain.
                Handler(Looper.getMainLooper()).post {
                    player?.setVolume(0.25f)
                }
            }
        }
    }

    /**
     * Runs sixty seconds after a full focus loss unless play() or playStation() removes it first.
     * It then stops the player, leaves the foreground state and abandons focus.
     */
    private val abandonFocusRunnable = Runnable {
        releaseAudioFocus()
    }

    /**
     * Sends media-session commands from notification buttons, headsets and other remote
     * controllers to the same methods the app uses. Play and pause are also logged as remote
     * presses.
     */
    private val mediaSessionCallback: MediaSessionCompat.Callback = object : MediaSessionCompat.Callback() {

        override fun onPlay() {
            play()
            super.onPlay()
            FirebaseAnalytics.getInstance(this@RadioService).also { analytics ->
                val params = Bundle().apply {
                    putString("where", "Remote")
                    // Can be null when no station has been loaded, in which case the event carries
                    // a null station.
                    putString("current_station", currentStation?.shortcode)
                }
                analytics.logEvent("pressed_playpause", params)
            }
        }

        // Passes the event to the default handling, which converts key events into the onPlay,
        // onPause and skip callbacks here.
        override fun onMediaButtonEvent(mediaButtonEvent: Intent?): Boolean {
            return super.onMediaButtonEvent(mediaButtonEvent)
        }

        override fun onPause() {
            pause()
            super.onPause()
            FirebaseAnalytics.getInstance(this@RadioService).also { analytics ->
                val params = Bundle().apply {
                    putString("where", "Remote")
                    putString("current_station", currentStation?.shortcode)
                }
                analytics.logEvent("pressed_playpause", params)
            }
        }

        // Does nothing when the favorites have no station after the current one.
        override fun onSkipToNext() {
            playNextFavorite()
            super.onSkipToNext()
        }

        override fun onSkipToPrevious() {
            playPreviousFavorite()
            super.onSkipToPrevious()

        }

    }

    /**
     * Assigned in initPlayer(), before the post that adds it to the player.
     */
    private lateinit var playerListener: Player.Listener

    fun getActivity() = activity
    fun getPlayer() = player

    /**
     * Builds the playback notification and returns it without a logo. actionCount starts at 1 for
     * play/pause and rises by one for each of previous and next that exists. Whether previous and
     * next exist is looked up from currentStation, not from the station argument. With a station
     * and a media session, it also starts an asynchronous logo load that later posts a new version
     * of the notification under the foreground id.
     */
    private fun buildNotification(station: RadioStation?, isPlaying: Boolean): Notification {
        var actionCount = 1
        val radioServiceChannel = "radioServiceChannel"
        val favoritesManager = FavoritesManager(this)
        val builder = NotificationCompat.Builder(this, radioServiceChannel)
        builder.setSmallIcon(R.drawable.ic_stat_name)
        if (station != null) {
            builder.setContentTitle(station.getLocalizedTitle())
                .setContentText(station.getLocalizedDescription())
            // Without a media session, a station notification gets only its title and text, with
            // no actions or media style.
            mediaSession?.let { ms ->
                // Add previous action if a previous station exists
                if (favoritesManager.getPreviousStation(currentStation) != null) {
                    builder.addAction(
                        NotificationCompat.Action(
                            R.drawable.ic_skip_previous,
                            getString(R.string.notification_prev),
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))
                    )
                    actionCount += 1
                }

                // Add play/pause action
                if (isPlaying) {
                    builder.addAction(
                        NotificationCompat.Action(
                            R.drawable.ic_pause,
                            getString(R.string.notification_pause),
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE))
                    )
                } else {
                    builder.addAction(
                        NotificationCompat.Action(
                            R.drawable.ic_play_arrow,
                            getString(R.string.notification_play),
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY))
                    )
                }

                // Add next action if a next station exists
                if (favoritesManager.getNextStation(currentStation) != null) {
                    builder.addAction(
                        NotificationCompat.Action(
                            R.drawable.ic_skip_next,
                            getString(R.string.notification_next),
                            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT))
                    )
                    actionCount += 1
                }

                // useCompactView is always false, so this branch always runs. The compact view
                // shows every action added. For example, previous and play/pause without next
                // gives actionCount 2 and indices 0 and 1.
                if (useCompactView == false) {
                    when (actionCount) {
                        3 -> {
                            builder.setStyle(
                                MediaStyle()
                                    .setMediaSession(ms.getSessionToken())
                                    .setShowActionsInCompactView(0, 1, 2))
                        }
                        2 -> {
                            builder.setStyle(MediaStyle()
                                .setMediaSession(ms.getSessionToken())
                                .setShowActionsInCompactView(0,1))
                        }
                        1 -> {
                            builder.setStyle(
                                MediaStyle()
                                    .setMediaSession(ms.getSessionToken())
                                    .setShowActionsInCompactView(0))
                        }
                    }
                }
                // Glide loads the logo asynchronously. When it arrives, the builder is reused with
                // the large icon set and posted with notify(), which replaces the notification
                // returned below.
                GlideApp.requestsFor(this)
                    .asBitmap()
                    .load(station.logourl)
                    .into<CustomTarget<Any>>(object: CustomTarget<Any>(){
                        override fun onLoadCleared(errorDrawable: Drawable?) {
                        }
                        override fun onResourceReady(
                            resource: Any,
                            transition: Transition<in Any>?
                        ) {
                            // The request was made with asBitmap(), so the resource is a Bitmap.
                            onBitmapReady(resource as Bitmap, transition)
                        }

                        fun onBitmapReady(resource: Bitmap, transition: Transition<in Any>?) {
                            val intrinsicWidth = resource.width
                            val intrinsicHeight = resource.height
                            // Copies the logo into a new bitmap of the same size. If the source
                            // reports no config, ARGB_8888 is used.
                            val bitmap = Bitmap.createBitmap(
                                intrinsicWidth,
                                intrinsicHeight,
                                resource.config ?: Bitmap.Config.ARGB_8888
                            )
                            // Draw the logo on a white background
                            val canvas = Canvas(bitmap)
                            // The white fill shows through any transparent pixels in the logo.
                            canvas.drawColor(Color.WHITE)
                            canvas.drawBitmap(resource, 0f, 0f, null)
                            builder.setLargeIcon(bitmap)
                            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).let {
                                it.notify(getForegroundNotificationId(), builder.build())
                            }
                        }
                    })
            }

        } else {
            // Without a station there are no actions and no media style.
            builder.setContentTitle(getString(R.string.no_station))
                .setContentText(getString(R.string.no_station_description))
        }

        val actionIntent = Intent(this, MainActivity::class.java)
        // Tapping the notification opens MainActivity.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_IMMUTABLE))

        // Dismissing the notification sends this intent, which stops the service.
        val deleteIntent = Intent(this, RadioService::class.java)
            .putExtra(DELETE_INTENT_EXTRA, 86)
        // onStartCommand() checks for this extra with the same value and, when it matches, stops
        // playback and the service.
        builder.setDeleteIntent(
            PendingIntent.getService(
                this,
                0,
                deleteIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
        )
        return builder.build()
    }

    /**
     * Called from onStartCommand() only with a non-empty list, so first() always has an element.
     * Resets alarm state so a new alarm starts from the top of its queue.
     */
    private fun handleAlarmPlay(stations: List<String>, id: Long) {
        Log.d("alarm", "handleAlarmPlay: stations=$stations, alarmId=$id")
        alarmPlaying = true
        stationQueue = stations
        stationIndex = 0
        alarmId = id

        FirebaseAnalytics.getInstance(this).also { analytics ->
            val params = Bundle().apply {
                putString("station_name", stations.first())
                putLong("alarm_id", id)
            }
            analytics.logEvent("alarm_triggered", params)
        }

        tryNextAlarmStation()
    }

    /**
     * Tries the station at stationIndex. Unknown shortcodes are skipped at once by recursion. A
     * found station gets five seconds, and if it does not reach the ready state in that time the
     * timeout advances to the next one. Example: with queue [a, b], if a is not found the index
     * becomes 1; if b times out the index becomes 2, which equals the size, so the fallback runs.
     */
    private fun tryNextAlarmStation() {
        if (stationIndex >= stationQueue.size) {
            Log.e("alarm", "All stations failed, playing fallback")
            playFallbackAlarm()
            return
        }

        val shortcode = stationQueue[stationIndex]
        Log.d("alarm", "Trying station $stationIndex: $shortcode")

        val compiler = StationsCompiler()
        // Looks up the full station list on every attempt and takes the first station whose
        // shortcode matches.
        val station = (compiler.getStations() as List<RadioStation>).find { it.shortcode == shortcode }

        if (station == null) {
            Log.w("alarm", "Station $shortcode not found, trying next")
            stationIndex++
            tryNextAlarmStation()
            return
        }

        // Cancels the previous station's timeout before scheduling a new one, so only one timeout
        // is ever pending.
        clearTimeout()
        timeoutHandler = Handler(Looper.getMainLooper())
        timeoutRunnable = Runnable {
            Log.w("alarm", "Station $shortcode timed out, trying next")
            stationIndex++
            tryNextAlarmStation()
        }
        // Success is reported by onAlarmStationPlaying(), which removes this runnable when the
        // player becomes ready with playWhenReady set.
        timeoutHandler?.postDelayed(timeoutRunnable!!, 5000L)

        playStation(station)
    }

    /**
     * Called from the player listener on every ready state with playWhenReady set. The
     * alarmPlaying check limits it to the first such event after an alarm. It stops the timeout
     * and ends alarm mode, so later ready events do nothing.
     */
    fun onAlarmStationPlaying() {
        if (!alarmPlaying) return

        Log.d("alarm", "Alarm station playing successfully")
        clearTimeout()
        alarmPlaying = false

        FirebaseAnalytics.getInstance(this).also { analytics ->
            val params = Bundle().apply {
                putString("station_name", currentStation?.shortcode)
                putLong("alarm_id", alarmId)
                putInt("station_index", stationIndex)
            }
            analytics.logEvent("alarm_station_success", params)
        }
    }

    /**
     * Safe to call when nothing is scheduled. Afterwards both fields are null.
     */
    private fun clearTimeout() {
        timeoutRunnable?.let { timeoutHandler?.removeCallbacks(it) }
        timeoutRunnable = null
        timeoutHandler = null
    }

    /**
     * Ends alarm mode and shows a high-priority, auto-cancelling notification under the foreground
     * id. On API 31+ startForeground() can throw when the service is started from the background,
     * and in that case the notification is posted with notify() instead.
     */
    private fun playFallbackAlarm() {
        Log.d("alarm", "Playing fallback alarm tone")
        alarmPlaying = false

        FirebaseAnalytics.getInstance(this).also { analytics ->
            val params = Bundle().apply {
                putLong("alarm_id", alarmId)
            }
            analytics.logEvent("alarm_fallback_played", params)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = NotificationCompat.Builder(this, "radioServiceChannel")
            .setSmallIcon(R.drawable.ic_stat_name)
            .setContentTitle(getString(R.string.alarm_station_failed_title))
            .setContentText(getString(R.string.alarm_station_failed_message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)

        val actionIntent = Intent(this, MainActivity::class.java)
        builder.setContentIntent(PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_IMMUTABLE))

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            try {
                startForeground(FOREGROUND_NOTIFICATION_ID, builder.build())
            } catch (e: ForegroundServiceStartNotAllowedException) {
                notificationManager.notify(FOREGROUND_NOTIFICATION_ID, builder.build())
            }
        } else {
            startForeground(FOREGROUND_NOTIFICATION_ID, builder.build())
        }
    }

    /**
     * Publishes only the station title to the media session, so controllers show just that title.
     */
    private fun updateMediaMetadata(station: RadioStation) {
        mediaSession?.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, station.getLocalizedTitle())
                .build()
        )
    }

    /**
     * Advertises play, pause, toggle and skip actions in every state. Speed is 1 while playing and
     * 0 while paused, and the position is unknown because the content is a live stream. The
     * wasPlaying flag is also saved to a private preferences file with apply(), which writes
     * asynchronously.
     */
    private fun updatePlaybackState(isPlaying: Boolean) {
        val stateBuilder = PlaybackStateCompat.Builder()
        stateBuilder.setActions(
            PlaybackStateCompat.ACTION_PLAY
                .or(PlaybackStateCompat.ACTION_PAUSE)
                .or(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                .or(PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                .or(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))

        if (isPlaying) {
            stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING,
                PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
        } else {
            stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED,
                PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
        }

        // Remember whether playback was running
        val sharedPref = getSharedPreferences("PlaybackState", Context.MODE_PRIVATE)
        with (sharedPref.edit()) {
            putBoolean("wasPlaying", isPlaying)
            apply()
        }

        mediaSession?.setPlaybackState(stateBuilder.build())
    }

    /**
     * A true argument acquires the CPU wake lock; a false argument releases it only if it is held.
     * Releasing a lock that is not held would throw.
     */
    private fun setWakeLockHeld(isPlaying: Boolean) {
        val powerManager = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager

        if (wakeLock == null) {
            // Keep the CPU running while playing
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG)
            // Not reference counted: play() and each station load acquire again, and one release
            // must still let the CPU sleep.
            wakeLock?.setReferenceCounted(false)
        }
        wakeLock?.let {
            if (isPlaying) {
                // Acquired with no timeout, so it stays held until a later call with false.
                it.acquire()
            } else if (it.isHeld) {
                it.release()
            }
        }
    }

    /**
     * Stops the player and leaves the foreground state before giving up focus. On API 26+ it
     * abandons the stored request; if no request was stored, no focus is abandoned. Older APIs
     * abandon focus by listener.
     */
    private fun releaseAudioFocus() {
        stopPlaybackAndForeground()

        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            audioFocusRequest?.let { focusRequest ->
                audioManager.abandonAudioFocusRequest(focusRequest)
            }
        } else {
            audioManager.abandonAudioFocus(audioFocusListener)
        }
    }

    /**
     * Runs the station load on a new thread. The media source is built here, and the player calls
     * are posted to the main looper. Focus is then requested from this thread. If focus is
     * granted, playback starts, the state is saved, the wake lock is taken and the service goes
     * foreground. If focus is denied or delayed, the source is still prepared but does not play. A
     * delayed grant later arrives as AUDIOFOCUS_GAIN in the listener, which calls play().
     */
    @Suppress("DEPRECATION")
    private fun loadStationInBackground(station: RadioStation) {
        Thread {
            Log.d("thread","before current station")
            Log.d("station", station.getLocalizedTitle().toString())

            // Set again here, although playStation() has already set it on the calling thread.
            currentStation = station

            // build the playback stream data factory
            val agent = "ExoPlayerDemo/2.6.4 (Linux;Android ${Build.VERSION.RELEASE}) ExoPlayerLib/2.5.0"
            val httpFactory =
                DefaultDataSourceFactory(this, agent)

            // get the playable source ie HlsMediaSource, etc
            val mediaSource = StreamSourceFactory().createMediaSource(station, httpFactory)

            // Set source, prepare and volume run in this order in one runnable on the main looper,
            // so the volume applies to the newly prepared source.
            Handler(Looper.getMainLooper()).post {
                player?.setMediaSource(mediaSource)
                player?.prepare()
                player?.setVolume(station.volume)
            }

            // Request audio focus for playback
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val playbackAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
                // Accepting delayed gain means the request can return a delayed result instead of
                // granted. That result skips the playback start below.
                val audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAcceptsDelayedFocusGain(true)
                    .setAudioAttributes(playbackAttributes)
                    .setWillPauseWhenDucked(false)
                    .setOnAudioFocusChangeListener(audioFocusListener)
                    .build()
                this.audioFocusRequest = audioFocusRequest

                val result = audioManager.requestAudioFocus(audioFocusRequest)

                Log.d("deleteintent", "afterRequest")
                // Only a granted request starts playback; on failure the prepared player stays
                // paused.
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mediaSession?.setActive(true)
                    Handler(Looper.getMainLooper()).post {
                        player?.setPlayWhenReady(true)
                    }
                    updatePlaybackState(true)
                    setWakeLockHeld(true)
                    // On API 31+ startForeground() can throw when the service is in the
                    // background. The same notification is then posted with notify() and the
                    // exception is recorded.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        try {
                            Log.d("deleteintent", "internalloadstartforeground")
                            startForeground(FOREGROUND_NOTIFICATION_ID, buildNotification(currentStation, true))
                        } catch (e: ForegroundServiceStartNotAllowedException) {
                            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            notificationManager.notify(FOREGROUND_NOTIFICATION_ID, buildNotification(currentStation, true))
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    } else {
                        startForeground(FOREGROUND_NOTIFICATION_ID, buildNotification(currentStation, true))
                    }
                }
            } else {
                // Request audio focus for playback, this registers the audioFocusListener
                @Suppress("DEPRECATION")
                val result = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN)
                Log.d("deleteintent", "afterRequest")
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mediaSession?.setActive(true)
                    Handler(Looper.getMainLooper()).post {
                        player?.setPlayWhenReady(true)
                    }
                    updatePlaybackState(true)
                    setWakeLockHeld(true)
                    startForeground(FOREGROUND_NOTIFICATION_ID, buildNotification(currentStation, true))
                }
            }
        }.start()
    }

    /**
     * Builds the player and its listener. The field is assigned in a post to the main looper, and
     * the listener is added in a later post to the same looper. Because posts to one looper run in
     * order, the player exists by the time the listener is attached.
     */
    private fun initPlayer() {
        // Create the player
        val exoPlayer = ExoPlayer.Builder(this, DefaultRenderersFactory(this)).build()
        // Network wake mode keeps the CPU and Wi-Fi awake while the player plays.
        exoPlayer.setWakeMode(C.WAKE_MODE_NETWORK)

        Handler(Looper.getMainLooper()).post {
            player = exoPlayer
        }

        playerListener = object : Player.Listener {
            // With auto-restart enabled, an error during playback schedules playStation() for the
            // same station after restartAttempts × 3 seconds. Example: the first error retries
            // after 0 s, then the delays are 3, 6, 9 and 12 s. The sixth error finds 5 attempts
            // and reports that the limit is reached. The activity and the notification show the
            // count from before the increment, so the first retry shows 0/5.
            override fun onPlayerError(error: PlaybackException) {
                FirebaseAnalytics.getInstance(this@RadioService).also { analytics ->
                    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@RadioService)
                    val params = Bundle().apply {
                        putInt("attempts", restartAttempts)
                        putString("current_station", currentStation?.shortcode)
                    }
                    analytics.logEvent("android_player_error", params)
                    val autoRestart =
                        preferences.getBoolean(getString(R.string.preference_auto_restart), false)
                    if (autoRestart) {
                        val station = currentStation
                        // Retries only while playback was wanted and a station is loaded. With
                        // fewer than 5 attempts but a paused player or no station, neither branch
                        // runs.
                        if (player?.getPlayWhenReady() == true && station != null && restartAttempts < 5) {
                            retryRunnable = Runnable {
                                // Skips the retry if the current station changed before the delay
                                // ran out.
                                if (currentStation?.shortcode == station.shortcode) {
                                    // playStation() resets the counter, so the new count is
                                    // set after it.
                                    val attempts = restartAttempts + 1
                                    playStation(station)
                                    restartAttempts = attempts
                                }
                            }
                            mainHandler.postDelayed(
                                retryRunnable!!,
                                TimeUnit.SECONDS.toMillis(restartAttempts.toLong() * 3)
                            )
                            // The final argument is false here and true in the limit branch below.
                            activity?.showRestartAttempt(restartAttempts, 5, false)
                            val params = Bundle().apply {
                                putInt("attempts", restartAttempts)
                                putString("current_station", currentStation?.shortcode)
                                putString("error", error.toString())
                            }
                            analytics.logEvent("attempt_auto_restart", params)
                            val showAutoRestartNotification =
                                preferences.getBoolean(getString(R.string.preference_auto_restart_notification), false)
                            if (showAutoRestartNotification) {
                                val actionIntent = Intent(this@RadioService, MainActivity::class.java)
                                @Suppress("NAME_SHADOWING") val pendingIntent = PendingIntent.getActivity(
                                    this@RadioService,
                                    0,
                                    actionIntent,
                                    PendingIntent.FLAG_IMMUTABLE
                                )
                                val notificationManager =
                                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                val channelId = "retryNotificationChannel"
                                val builder = NotificationCompat.Builder(this@RadioService, channelId)
                                    .setSmallIcon(R.drawable.ic_stat_name)
                                    .setContentTitle(getString(R.string.notification_player_restart_title))
                                    .setContentText(getString(R.string.notification_player_restart_message) + " ${restartAttempts}/5")
                                    .setPriority(NotificationCompat.PRIORITY_MIN)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true)
                                notificationManager.notify(getRetryNotificationId(), builder.build())
                            }
                        }
                        else if (restartAttempts >= 5) {
                            pendingRestart = true
                            activity?.showRestartAttempt(restartAttempts, 5, true)
                            val showAutoRestartNotification =
                                preferences.getBoolean(getString(R.string.preference_auto_restart_notification), false)
                            if (showAutoRestartNotification) {
                                val actionIntent = Intent(this@RadioService, MainActivity::class.java)
                                @Suppress("NAME_SHADOWING") val pendingIntent = PendingIntent.getActivity(
                                    this@RadioService,
                                    0,
                                    actionIntent,
                                    PendingIntent.FLAG_IMMUTABLE
                                )
                                val notificationManager =
                                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                val channelId = "retryNotificationChannel"
                                val builder = NotificationCompat.Builder(this@RadioService, channelId)
                                    .setSmallIcon(R.drawable.ic_stat_name)
                                    .setContentTitle(getString(R.string.notification_player_restart_title))
                                    .setContentText(getString(R.string.notification_player_restart_max_attempt))
                                    .setPriority(NotificationCompat.PRIORITY_MIN)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true)
                                notificationManager.notify(getRetryNotificationId(), builder.build())
                            }
                        }
                    }
                }
            }

            // Maps buffering and ready to activity states; other states change nothing. A ready
            // state with playWhenReady set is also what confirms an alarm station.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        activity?.showPlaybackState(PlaybackState.BUFFERING)
                    }
                    Player.STATE_READY -> {
                        activity?.showPlaybackState(PlaybackState.PLAYING)
                        if (playWhenReady) {
                            onAlarmStationPlaying()
                        }
                    }
                    else -> {}
                }
            }
        }

        Handler(Looper.getMainLooper()).post {
            player?.addListener(playerListener)
        }
    }

    /**
     * Creates the session once, then sets the callback and points media buttons at
     * MediaButtonReceiver through an explicit broadcast intent. Calling it again reuses the
     * existing session and only resets these settings.
     */
    private fun initMediaSession() {
        if (mediaSession == null) {
            val mediaButtonReceiver = ComponentName(this, MediaButtonReceiver::class.java)
            val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
            val mediaButtonPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE)
            mediaSession = MediaSessionCompat(this, MEDIA_SESSION_TAG, mediaButtonReceiver, mediaButtonPendingIntent)
        }

        mediaSession?.apply {
            setCallback(mediaSessionCallback)
            setFlags(0)

            val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
                .setClass(this@RadioService, MediaButtonReceiver::class.java)
            val mbrIntent = PendingIntent.getBroadcast(this@RadioService, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE)
            setMediaButtonReceiver(mbrIntent)
        }
    }

    /**
     * Unregisters the noisy receiver, leaves the foreground state, stops the player, releases the
     * wake lock and cancels both notifications. The cancels are needed because the detached
     * notification stays visible on API 24+.
     */
    private fun shutdownService() {
        if (receiverRegistered) {
            try {
                unregisterReceiver(becomingNoisyReceiver)
                receiverRegistered = false
            } catch (e: IllegalArgumentException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                Log.e("Receiver", "Receiver was not registered but tried to unregister")
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Detaching keeps the notification posted but lets the system stop the service. It is
            // then removed by the cancel below.
            stopForeground(STOP_FOREGROUND_DETACH)
        } else {
            stopForeground(true)
        }
        stopPlaybackAndForeground()
        setWakeLockHeld(false)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(FOREGROUND_NOTIFICATION_ID)
        notificationManager.cancel(RETRY_NOTIFICATION_ID)
    }

    /**
     * Bound clients reach the running service directly through this binder and then call its
     * public methods.
     */
    inner class LocalBinder : Binder() {
        fun getService(): RadioService = this@RadioService
    }

    override fun onCreate() {
        super.onCreate()
        initMediaSession()
        initPlayer()
    }

    /**
     * Returns a new binder on each bind. Every binder refers to this same service instance.
     */
    override fun onBind(intent: Intent): IBinder = LocalBinder()

    /**
     * Handles three kinds of start. An alarm action starts the station queue, but only with a
     * non-empty list. The delete extra stops the service. Anything else goes to the media session
     * when a station is loaded; otherwise the service goes foreground with the no-station
     * notification. START_STICKY lets the system restart the service with a null intent. That
     * intent has no action and no extra, and with no station loaded it takes the no-station path.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        Log.d("deleteintent", "onstartcommand")
        if (action == "com.galdabex.hkradio:ACTION_ALARM_PLAY") {
            Log.d("alarm", "Handling alarm play action")
            val stations = intent?.getStringArrayListExtra("station_list")
            val id = intent?.getLongExtra("alarm_id", -1L) ?: -1L
            if (stations != null && stations.isNotEmpty()) {
                handleAlarmPlay(stations, id)
            }
        } else if (intent?.getIntExtra(DELETE_INTENT_EXTRA, 0) == 86) {
            Log.d("deleteintent", "first if")
            stopPlaybackAndForeground()
            stopSelf()
        } else {
            if (currentStation != null) {
                // MediaButtonReceiver forwards media-button intents to the session callback, which
                // calls play(), pause() or a skip.
                MediaButtonReceiver.handleIntent(mediaSession, intent)
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    try {
                        startForeground(FOREGROUND_NOTIFICATION_ID, buildNotification(null, false))
                    } catch (e: ForegroundServiceStartNotAllowedException) {
                        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.notify(FOREGROUND_NOTIFICATION_ID, buildNotification(null, false))
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                } else {
                    startForeground(FOREGROUND_NOTIFICATION_ID, buildNotification(null, false))
                }
            }
        }
        return START_STICKY
    }

    /**
     * Runs when the user removes the app's task. It unregisters the receiver, asks the service to
     * stop and removes the foreground notification. The player and wake lock are left to
     * onDestroy().
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        Log.d("deleteintent", "ontaskremoved")
        if (receiverRegistered) {
            try {
                unregisterReceiver(becomingNoisyReceiver)
                receiverRegistered = false
            } catch (e: IllegalArgumentException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                Log.e("Receiver", "Receiver was not registered but tried to unregister")
            }
        }
        stopSelf()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Runs shutdownService() first. That call posts the player stop, so the release posted below
     * runs after the stop.
     */
    override fun onDestroy() {
        shutdownService()
        // Posted after the stop that shutdownService() posts, on the player's looper.
        Handler(Looper.getMainLooper()).post {
            player?.release()
        }
        // Releases the session once the controllers no longer need it.
        mediaSession?.release()
        super.onDestroy()
    }

    override fun onLowMemory() {
        // Memory pressure only ends the service after a user pause. A station that is still
        // playing keeps running.
        if (stoppedByUser) {
            shutdownService()
        }
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        // Uses the same rule as onLowMemory(), at every trim level.
        if (stoppedByUser) {
            shutdownService()
        }
        super.onTrimMemory(level)
    }

    /**
     * Cancels any pending auto-restart or focus give-up and resets the retry counters, so an
     * explicit station choice starts fresh.
     */
    fun playStation(station: RadioStation) {
        retryRunnable?.let(mainHandler::removeCallbacks)
        retryRunnable = null
        handler.removeCallbacks(abandonFocusRunnable)
        stoppedByUser = false
        restartAttempts = 0
        pendingRestart = false

        // Set before the load thread starts, so the activity, the metadata and any notification
        // built in the meantime already see the new station.
        currentStation = station
        loadStationInBackground(station)

        activity?.showStation(station)
        activity?.setPlayingState(true)

        updateMediaMetadata(station)

        FirebaseAnalytics.getInstance(this).also { analytics ->
            val params = Bundle().apply {
                putString("station_name", station.shortcode)
            }
            analytics.logEvent("loaded_station", params)
        }

        // Registers the noisy receiver once; later calls leave it as it is.
        if (!receiverRegistered) {
            registerReceiver(becomingNoisyReceiver, becomingNoisyFilter)
            receiverRegistered = true
        }
    }

    /**
     * Decides from playWhenReady, not from actual audio output, so a buffering stream counts as
     * playing. It does nothing while the player is null.
     */
    fun togglePlayPause() {
        player?.getPlayWhenReady()?.let { isPlaying ->
            when (isPlaying) {
                true -> this.pause()
                false -> this.play()
            }
        }
    }

    /**
     * Marks the pause as user-chosen and unregisters the noisy receiver. The service stays
     * foreground, with its notification updated in place by pausePlayback().
     */
    fun pause() {
        stoppedByUser = true
        pausePlayback()
        if (receiverRegistered) {
            try {
                unregisterReceiver(becomingNoisyReceiver)
                receiverRegistered = false
            } catch (e: IllegalArgumentException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                Log.e("Receiver", "Receiver was not registered but tried to unregister")
            }
        }
    }

    /**
     * Resumes the already prepared source without requesting audio focus again. It cancels any
     * pending focus give-up, takes the wake lock, goes foreground with a playing notification and
     * re-registers the noisy receiver.
     */
    fun play() {
        stoppedByUser = false
        handler.removeCallbacks(abandonFocusRunnable)

        setWakeLockHeld(true)
        updatePlaybackState(true)
        Handler(Looper.getMainLooper()).post {
            player?.setPlayWhenReady(true)
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            try {
                Log.d("deleteintent", "startforeground")
                startForeground(FOREGROUND_NOTIFICATION_ID, buildNotification(currentStation, true))
            } catch (e: ForegroundServiceStartNotAllowedException) {
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.notify(FOREGROUND_NOTIFICATION_ID, buildNotification(currentStation, true))
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        } else {
            startForeground(FOREGROUND_NOTIFICATION_ID, buildNotification(currentStation, true))
        }
        activity?.setPlayingState(true)

        mediaSession?.setActive(true)
        if (!receiverRegistered) {
            registerReceiver(becomingNoisyReceiver, becomingNoisyFilter)
            receiverRegistered = true
        }
    }

    /**
     * Shared by pause() and transient focus loss. It stops output, releases the wake lock, saves
     * the paused state, and reposts the notification with a play button under the foreground id.
     */
    private fun pausePlayback() {
        Handler(Looper.getMainLooper()).post {
            player?.setPlayWhenReady(false)
        }
        setWakeLockHeld(false)
        updatePlaybackState(false)
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(FOREGROUND_NOTIFICATION_ID, buildNotification(currentStation, false))
        activity?.setPlayingState(false)
        mediaSession?.setActive(false)
    }

    /**
     * Stops the player without releasing it, so a later playStation() can reuse it. On API 24+ the
     * notification stays visible after the foreground state ends; older APIs remove it.
     */
    fun stopPlaybackAndForeground() {
        Handler(Looper.getMainLooper()).post {
            player?.stop()
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_DETACH)
        } else {
            stopForeground(true)
        }
        activity?.onPlaybackStopped()
    }

    /**
     * Moves to the previous favorite relative to currentStation and does nothing when there is
     * none. The analytics event is logged after playStation(), so it records the new station.
     */
    fun playPreviousFavorite() {
        val manager = FavoritesManager(this@RadioService)
        manager.getPreviousStation(currentStation)?.let {
            playStation(it)
            FirebaseAnalytics.getInstance(this).also { analytics ->
                val params = Bundle().apply {
                    putString("current_station", currentStation?.shortcode)
                    putString("action", "Previous")
                }
                analytics.logEvent("used_prevnext_action", params)
            }
        }
    }

    /**
     * Works like playPreviousFavorite() but in the other direction, and is likewise skipped when
     * no next favorite exists.
     */
    fun playNextFavorite() {
        val manager = FavoritesManager(this@RadioService)
        manager.getNextStation(currentStation)?.let {
            playStation(it)
            FirebaseAnalytics.getInstance(this).also { analytics ->
                val params = Bundle().apply {
                    putString("current_station", currentStation?.shortcode)
                    putString("action", "Next")
                }
                analytics.logEvent("used_prevnext_action", params)
            }
        }
    }

    /**
     * Passing null detaches the activity. A newly attached activity is only updated when a station
     * is loaded and player?.getPlayWhenReady() is true.
     */
    fun attachActivity(activity: MainActivity?) {
        this.activity = activity
        if (activity != null) {
            val station = this@RadioService.currentStation
            if (station != null && this@RadioService.player?.getPlayWhenReady() == true) {
                activity.showStation(station)
                activity.setPlayingState(true)
            }
        }
    }
}
