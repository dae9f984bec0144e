/*
 * Checks that a boot broadcast makes BootReceiver schedule exactly the enabled alarms. Three
 * alarms are stored, the middle one disabled, and the alarm_id extras of the PendingIntents on
 * Robolectric's AlarmManager must be the first and third ids, each once.
 */
package com.galdabex.radioapp.alarm

import android.app.Application
import alarm.Alarm
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BootReceiverTest {

    @Test
    fun bootReschedulesEveryEnabledAlarm() {
        val context = RuntimeEnvironment.getApplication()
        val dao = AlarmDatabase.getInstance(context).alarmDao()
        val ids = runBlocking {
            listOf(true, false, true).map { dao.insert(Alarm(0, 7, 0, "p", null, null, it, 0, "", 0)) }
        }
        val alarmManager = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

        BootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))

        // The receiver works on Dispatchers.IO.
        val deadline = System.currentTimeMillis() + 5000
        // Waits up to 5 s for two alarms. The extra 100 ms gives a wrong third schedule time to
        // show up before counting.
        while (alarmManager.scheduledAlarms.size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        Thread.sleep(100)
        val scheduled = alarmManager.scheduledAlarms.map { shadowOf(it.operation).savedIntent.getLongExtra("alarm_id", -1) }
        assertEquals(setOf(ids[0], ids[2]), scheduled.toSet())
        // The size check catches an alarm scheduled twice, which the set comparison would hide.
        assertEquals(2, scheduled.size)
    }
}
