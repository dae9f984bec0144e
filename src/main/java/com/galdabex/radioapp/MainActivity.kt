/*
 * Runs the app's single screen: a five-page pager kept in step with the bottom navigation, a
 * toolbar search that filters the station grid, and a mini player that shows the state of a
 * RadioService. The service is started and bound on the first station tap, gets this activity once
 * connected, and gets null on destroy. After each tap the activity also fires the rating, share or
 * ad prompt. It relays sleep-timer events to Firebase Analytics and re-filters the grid when a new
 * station list is broadcast.
 */
package com.galdabex.radioapp

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import app.alarm.ui.TimerFragment
import app.layout.MainPagerBinding
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's start: the five pages in a pager tied to the bottom navigation, the toolbar search
 * over the station grid, and the mini player of the bound RadioService.
 */
class MainActivity : AppCompatActivity(), RadioStationListener, SettingsHost, TimerFragment.Listener {
    companion object {
        /**
         * Holds the application context, never the activity, so it can outlive this screen. It is
         * null until the first onCreate.
         */
        private var appContext: Context? = null

        fun getAppContext(): Context? = appContext
    }

    /** Set by StationListFragment when it builds the grid; the search and the config refresh act on it. */
    var stationAdapter: StationAdapter? = null

    private lateinit var binding: MainPagerBinding
    private var interstitials: InterstitialAdManager? = null
    /**
     * Set on connection and cleared on disconnection. While it is null, a station tap goes through
     * the bind path.
     */
    private var radioService: RadioService? = null
    /**
     * True only when bindService succeeded, so onDestroy unbinds only a connection that exists.
     */
    private var serviceBound = false
    /** A station tapped before the service connected; played on connect. */
    private var pendingStation: RadioStation? = null
    /**
     * The last search text, kept so that a refreshed station list is filtered the same way.
     */
    private var searchQuery: String? = null

    /** The bottom navigation's items, in pager order. */
    private val navItems = listOf(R.id.nav_stations, R.id.nav_favorites, R.id.nav_timer, R.id.nav_alarms, R.id.nav_settings)

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val radio = (service as RadioService.LocalBinder).getService()
            radioService = radio
            radio.attachActivity(this@MainActivity)
            // A station tapped before the connection plays now, once. Clearing it stops a later
            // reconnect from playing it again.
            pendingStation?.let { radio.playStation(it) }
            pendingStation = null
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // serviceBound stays true, so onDestroy still unbinds.
            radioService = null
        }
    }

    /** RemoteConfigManager's "messenger" broadcast: the grid takes the newly fetched station list. */
    private val configReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            stationAdapter?.let {
                @Suppress("UNCHECKED_CAST")
                it.allStations = StationsCompiler().getStations() as List<RadioStation>
                // Filtering with the current search republishes the visible list from allStations.
                it.filter.filter(searchQuery)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before any view is inflated.
        val dark = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_key_dark_mode), false)
        setTheme(if (dark) R.style.AppTheme_NoActionBar_Dark else R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        appContext = applicationContext

        binding = MainPagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // The adapter's pages must follow the order of navItems, since both listeners below map
        // indexes straight across.
        binding.viewPager.adapter = MainPagerAdapter(supportFragmentManager, this)
        binding.bottomNav.setOnItemSelectedListener { item ->
            binding.viewPager.currentItem = navItems.indexOf(item.itemId)
            true
        }
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Swiping the pager checks the matching menu item, so both controls stay on the
                // same page.
                binding.bottomNav.menu.getItem(position).isChecked = true
            }
        })
        binding.included.playPause.setOnClickListener { radioService?.togglePlayPause() }

        // Each call counts a launch, so a re-created activity does not count again.
        if (savedInstanceState == null) {
            val prompts = RatingPromptManager.Companion
            prompts.getInstance().initialize(this)
        }
        interstitials = InterstitialAdManager(this)
        val rewarded = RewardedAdManager.Companion
        // The rewarded-ad manager is shared. This activity attaches here and detaches with null in
        // onDestroy.
        rewarded.getOrCreateInstance().attachActivity(this)

        val filter = IntentFilter("messenger")
        // RECEIVER_NOT_EXPORTED exists from API 33 and closes the receiver to other apps; earlier
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(configReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(configReceiver, filter)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_toolbar, menu)
        val searchView = menu.findItem(R.id.main_search).actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                searchQuery = newText
                // Every keystroke filters the grid again and records the query for configReceiver.
                stationAdapter?.filter?.filter(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                searchQuery = query
                stationAdapter?.filter?.filter(query)
                // Returning false leaves SearchView free to run its default submit action after
                // filtering.
                return false
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // The receiver is registered in every onCreate, so each onDestroy must unregister it.
        unregisterReceiver(configReceiver)
        radioService?.attachActivity(null)
        if (serviceBound) {
            unbindService(connection)
            serviceBound = false
        }
        val rewarded = RewardedAdManager.Companion
        rewarded.getOrCreateInstance().attachActivity(null)
        super.onDestroy()
    }

    fun showStation(station: RadioStation?) {
        binding.included.title.text = station?.getLocalizedTitle()
        GlideApp.requestsFor(binding.included.logo).load(station?.logourl).into(binding.included.logo)
    }

    fun setPlayingState(isPlaying: Boolean) {
        binding.included.status.setText(if (isPlaying) R.string.mini_player_playing else R.string.mini_player_paused)
        showPlayPause(isPlaying)
    }

    /** While playing, the button offers pause; otherwise play. */
    private fun showPlayPause(isPlaying: Boolean) {
        binding.included.playPause.setImageResource(if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play_arrow)
        binding.included.playPause.contentDescription = getString(if (isPlaying) R.string.mini_player_pause else R.string.mini_player_play)
    }

    fun onPlaybackStopped() {
        binding.included.status.setText(R.string.mini_player_stopped)
        showPlayPause(false)
    }

    /**
     * For example, attempt 2 with max 5 shows the restarting text filled with 2 and 5. When gaveUp
     * is true, the gave-up text is shown and both numbers are ignored.
     */
    fun showRestartAttempt(attempt: Int, max: Int, gaveUp: Boolean) {
        binding.included.status.text =
            if (gaveUp) getString(R.string.mini_player_gave_up) else getString(R.string.mini_player_restarting, attempt, max)
    }

    fun showPlaybackState(state: PlaybackState) {
        // This when is an expression with no else, so it must cover every PlaybackState, and a new
        // value stops it from compiling.
        binding.included.status.setText(
            when (state) {
                // PLAYING with playWhenReady false reads as paused. With no service or no player,
                // null == false is false, so it reads as playing.
                PlaybackState.PLAYING ->
                    if (radioService?.getPlayer()?.playWhenReady == false) R.string.mini_player_paused else R.string.mini_player_playing
                PlaybackState.FAILED -> R.string.mini_player_gave_up
                PlaybackState.BUFFERING, PlaybackState.CONNECTING -> R.string.mini_player_buffering
            }
        )
    }

    /**
     * Plays the station through the bound RadioService (started so it outlives the activity), then
     * lets RatingPromptManager pick this tap's prompt.
     */
    override fun onStationSelected(station: RadioStation) {
        val radio = radioService
        if (radio != null) {
            radio.playStation(station)
        } else {
            // Queued for onServiceConnected. A second tap before the connection replaces it, so
            // only the latest station plays.
            pendingStation = station
            val intent = Intent(this, RadioService::class.java)
            startService(intent)
            serviceBound = bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }

        val prompts = RatingPromptManager.Companion
        // Runs after every tap, whether playback started now or waits for the connection. A null
        // decision shows nothing.
        when (prompts.getInstance().decidePrompt(this)) {
            PromptAction.Review, PromptAction.CampaignReview -> openStorePage()
            PromptAction.Share, PromptAction.CampaignShare -> openShareSheet()
            PromptAction.Interstitial -> interstitials?.onUserAction()
            null -> {}
        }
    }

    private fun openStorePage() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }

    private fun openShareSheet() {
        // The share text is the localized message, a newline, and then the share URL from remote
        // config.
        val message = getString(R.string.share_the_app_message) + "\n" + RemoteConfigManager.getInstance().getString(ConfigKey.AndroidShareURL)
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message)
        startActivity(Intent.createChooser(send, getString(R.string.share_chooser_title)))
    }

    /** The settings page's dark-mode switch: re-create so the theme applies. */
    override fun onDarkModeChanged(darkMode: Boolean) {
        // recreate runs onCreate again, which reads the dark-mode preference and sets the matching
        // theme.
        recreate()
    }

    /** The settings page's contact row: the ContactBackupURL page. */
    override fun onContactRequested() {
        val intent = Intent(this, TermsWebViewActivity::class.java)
        intent.putExtra("url", RemoteConfigManager.getInstance().getString(ConfigKey.ContactBackupURL))
        // The title extra is the Int resource id, not its text.
        intent.putExtra("title", R.string.am_i_down_title)
        startActivity(intent)
    }

    /** The timer page drives the bound service's sleep timer; null until a station was played. */
    override fun attachController(listener: TimeBeatListener): SleepTimer? = radioService?.attachSleepTimer(listener)

    /**
     * For example, onEvent("start", 30) logs sleep_timer with action=start and minutes=30. A null
     * value leaves out minutes.
     */
    override fun onEvent(ev: String, value: Int?) {
        val params = Bundle()
        params.putString("action", ev)
        value?.let { params.putInt("minutes", it) }
        FirebaseAnalytics.getInstance(this).logEvent("sleep_timer", params)
    }

    /**
     * Activity.onStop and TimerFragment.Listener.onStop share one signature. A call while the
     * activity is resumed is the timer page's cancel (the timer is already stopped), not the
     * lifecycle's stop.
     */
    public override fun onStop() {
        // A real stop comes after onPause, when the state is at most STARTED, so super.onStop
        // runs. A timer cancel while RESUMED skips it.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            super.onStop()
        }
    }
}
