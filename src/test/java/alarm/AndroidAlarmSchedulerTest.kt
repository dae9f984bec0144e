/*
 * Schedules one alarm through AndroidAlarmScheduler and reads it back from the shadow
 * AlarmManager: it must be a single RTC_WAKEUP alarm at nextTriggerTime whose broadcast
 * PendingIntent targets AlarmReceiver with the trigger action and carries the id and stations as
 * extras, and cancel must remove it.
 */
package alarm

import android.app.Application
import android.app.AlarmManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidAlarmSchedulerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val alarmManager = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Test
    fun schedulesAnExactBroadcastToAlarmReceiverAndCancelsIt() {
        val alarm = Alarm(7, 6, 45, "p", "b1", null, true, 0, "", 0)
        val scheduler = AndroidAlarmScheduler(context)
        scheduler.schedule(alarm)

        // single also fails when a second alarm was registered, so one schedule call must register
        // exactly one.
        val scheduled = alarmManager.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type)
        assertEquals(alarm.nextTriggerTime(), scheduled.triggerAtTime)
        val pending = shadowOf(scheduled.operation)
        assertTrue(pending.isBroadcast)
        val intent = pending.savedIntent
        assertEquals("com.galdabex.radioapp.ALARM_TRIGGER", intent.action)
        assertEquals("com.galdabex.radioapp.alarm.AlarmReceiver", intent.component!!.className)
        assertEquals(7L, intent.getLongExtra("alarm_id", -1))
        assertEquals("p", intent.getStringExtra("primary_station"))
        assertEquals("b1", intent.getStringExtra("backup_station_1"))
        // A missing backup station reads back as null whether the extra was left out or stored as
        // null.
        assertEquals(null, intent.getStringExtra("backup_station_2"))

        scheduler.cancel(alarm)
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
    }
}
