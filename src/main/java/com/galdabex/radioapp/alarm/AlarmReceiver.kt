/*
 * Starts alarm playback when one specific broadcast action arrives, and ignores all other actions.
 * It reads the alarm id and up to three station ids from the intent extras, consumes one alarm
 * credit, and then starts `RadioService` with the stations in priority order. Last, a background
 * coroutine loads the alarm row and either disables it (one-time alarms) or schedules its next run
 * (repeating alarms). The credit is consumed before the service is started, so it is spent even if
 * starting the service throws.
 */
package com.galdabex.radioapp.alarm

import alarm.AlarmCredits
import alarm.AndroidAlarmScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.galdabex.radioapp.RadioService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * BroadcastReceiver that handles alarm triggers.
 * When an alarm is triggered, this receiver launches the RadioService
 * to start playing the configured station.
 */
class AlarmReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "AlarmReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "com.galdabex.radioapp.ALARM_TRIGGER") {
            Log.d(TAG, "Ignoring intent with action: ${intent.action}")
            return
        }

        // A missing extra yields -1, which is still passed to the service and used for the
        // database lookup below.
        val alarmId = intent.getLongExtra("alarm_id", -1L)
        val primaryStation = intent.getStringExtra("primary_station")
        val backupStation1 = intent.getStringExtra("backup_station_1")
        val backupStation2 = intent.getStringExtra("backup_station_2")

        Log.d(TAG, "Alarm triggered: id=$alarmId, primary=$primaryStation")

        // Without a primary station nothing else runs: no credit is consumed, no service is
        // started and the alarm row is not updated.
        if (primaryStation == null) {
            Log.e(TAG, "No primary station specified, cannot play alarm")
            return
        }

        // Consume an alarm credit
        val credits = AlarmCredits(context)
        credits.consumeCredit()
        Log.d(TAG, "Consumed alarm credit. Remaining: ${credits.getCredits()}")

        // Build list of stations to try (primary first, then backups)
        val stationList = mutableListOf<String>()
        // Null backups are skipped, so the list holds one to three entries in priority order, e.g.
        // a primary plus only the second backup gives [primary, backup2].
        primaryStation.let { stationList.add(it) }
        backupStation1?.let { stationList.add(it) }
        backupStation2?.let { stationList.add(it) }

        // Launch the RadioService to start playback
        val serviceIntent = Intent(context, RadioService::class.java).apply {
            action = "com.galdabex.hkradio:ACTION_ALARM_PLAY"
            putExtra("alarm_id", alarmId)
            putStringArrayListExtra("station_list", ArrayList(stationList))
        }

        try {
            // From API 26 (O) a background start must use `startForegroundService`, and the
            // service then has to call `startForeground` promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent)
            } else {
                context.startService(serviceIntent)
            }
        } catch (e: Exception) {
            // A failed start is only logged, so the alarm state update below still runs.
            Log.e(TAG, "Failed to start RadioService", e)
        }

        // Update the alarm state (disable one-time alarms, reschedule repeating ones)
        CoroutineScope(Dispatchers.IO).launch {
            // The coroutine uses its own scope, so `onReceive` returns before this work finishes.
            // Any error here is only logged.
            try {
                val database = AlarmDatabase.getInstance(context)
                val alarm = database.alarmDao().getAlarmById(alarmId)

                // If no row matches the id, as with -1, the alarm is neither disabled nor
                // rescheduled.
                if (alarm != null) {
                    if (alarm.isOneTime) {
                        // Disable one-time alarm after it fires
                        Log.d(TAG, "Disabling one-time alarm $alarmId")
                        database.alarmDao().setEnabled(alarmId, false)
                    } else {
                        // Reschedule repeating alarm
                        Log.d(TAG, "Rescheduling repeating alarm $alarmId")
                        AndroidAlarmScheduler(context).schedule(alarm)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error updating alarm state", e)
            }
        }
    }
}
