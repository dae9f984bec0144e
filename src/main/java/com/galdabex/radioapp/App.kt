package com.galdabex.radioapp

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

class App : Application() {
	private var remoteConfig: RemoteConfigManager? = null
	private val channelId = "radioServiceChannel"

	companion object

	/**
	 * Create notification channels.
	 */
	private fun createNotificationChannels() {
		// check if android is 8.0 or higher
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create notification channels
			val serviceChannel =
				NotificationChannel(
					channelId,
					getString(R.string.radioServiceChannelName),
					NotificationManager.IMPORTANCE_LOW
				)

			// Channel ids are fixed strings; changing one registers a separate channel, and the
			// old channel remains.
			val retryChannel =
				NotificationChannel(
					"retryNotificationChannel",
					getString(R.string.retryNotificationChannelName),
					NotificationManager.IMPORTANCE_MIN
				)

			val alarmChannel =
				NotificationChannel(
					"alarmNotificationChannel",
					getString(R.string.alarmNotificationChannelName),
					NotificationManager.IMPORTANCE_HIGH
				)

			// Register the channel with the system. You can't change the importance
			// or other notification behaviors after this.
			val systemMgr =
				getSystemService(
					NOTIFICATION_SERVICE
				) as NotificationManager

			// Create the notificationChannel
			systemMgr.createNotificationChannel(serviceChannel)
			systemMgr.createNotificationChannel(retryChannel)
			systemMgr.createNotificationChannel(alarmChannel)
		}
	}

	override fun onCreate() {
		super.onCreate()
		// The config manager is set up with the application context before any channels are
		// registered.
		remoteConfig =
			RemoteConfigManager.getInstance()
		remoteConfig?.init(applicationContext)
		// This runs on every launch; re-registering an existing channel id does not reset the
		// importance the user has chosen.
		createNotificationChannels()
	}
}
