/*
 * Turns each alarm into an alarm-clock entry in AlarmManager at the time nextTriggerTime gives.
 * The broadcast carries the alarm id, its primary station and its two backup stations. Both
 * schedule and cancel build their intent through pendingIntent, so they always describe the same
 * broadcast.
 */
package alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * Sets each alarm as an exact AlarmManager alarm whose broadcast reaches
 * com.galdabex.radioapp.alarm.AlarmReceiver with the extras it reads. One pending intent per
 * alarm id, so scheduling again replaces it and cancel removes it.
 */
class AndroidAlarmScheduler(private val context: Context) : AlarmScheduler {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    override fun schedule(alarm: Alarm) {
        val triggerTime = alarm.nextTriggerTime()
        alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(triggerTime, null), pendingIntent(alarm))
    }

    override fun cancel(alarm: Alarm) {
        alarmManager.cancel(pendingIntent(alarm))
    }

    private fun pendingIntent(alarm: Alarm): PendingIntent {
        val intent = Intent("com.galdabex.radioapp.ALARM_TRIGGER")
            .setClassName(context, "com.galdabex.radioapp.alarm.AlarmReceiver")
            .putExtra("alarm_id", alarm.id)
            .putExtra("primary_station", alarm.primaryStation)
            .putExtra("backup_station_1", alarm.backupStation1)
            .putExtra("backup_station_2", alarm.backupStation2)
        // PendingIntent matching ignores extras, so the request code taken from the id is what
        // identifies the alarm. FLAG_UPDATE_CURRENT writes the current stations into an intent
        // that already exists.
        return PendingIntent.getBroadcast(
            context, alarm.id.toInt(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
