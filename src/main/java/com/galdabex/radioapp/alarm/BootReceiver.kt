/*
 * Reschedules alarms after a reboot or an app update, because alarms registered with the system do
 * not survive these. On a matching action it loads all enabled alarms on an IO coroutine and
 * schedules each one again.
 */
package com.galdabex.radioapp.alarm

import alarm.AndroidAlarmScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * BroadcastReceiver that listens for device boot completion
 * and reschedules all enabled alarms.
 */
class BootReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "BootReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Besides the standard boot-completed and package-replaced actions, the two quick-boot
        // action strings are also accepted. Any other action does nothing.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED ||
            intent.action == Intent.ACTION_MY_PACKAGE_REPLACED ||
            intent.action == "android.intent.action.QUICKBOOT_POWERON" ||
            intent.action == "com.htc.intent.action.QUICKBOOT_POWERON"
        ) {
            Log.d(TAG, "Boot/Package replaced received, rescheduling alarms")

            // The coroutine is not tied to the receiver, so `onReceive` returns before
            // rescheduling completes.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val database = AlarmDatabase.getInstance(context)
                    val scheduler = AndroidAlarmScheduler(context)

                    // Get all enabled alarms and reschedule them
                    val enabledAlarms = database.alarmDao().getEnabledAlarms()
                    Log.d(TAG, "Found ${enabledAlarms.size} enabled alarms to reschedule")

                    for (alarm in enabledAlarms) {
                        // Each alarm has its own try, so one failure is logged and the loop goes
                        // on to the rest. The outer catch only covers the database access.
                        try {
                            scheduler.schedule(alarm)
                            Log.d(TAG, "Rescheduled alarm ${alarm.id}")
                        } catch (e: Exception) {
                            Log.e(TAG, "Failed to reschedule alarm ${alarm.id}", e)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error rescheduling alarms on boot", e)
                }
            }
        }
    }
}
