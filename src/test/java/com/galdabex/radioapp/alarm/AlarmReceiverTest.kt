/*
 * Tests AlarmReceiver on the broadcast an alarm would actually deliver. scheduled() stores an
 * alarm through the DAO, schedules it with AndroidAlarmScheduler, copies the intent held by
 * Robolectric's AlarmManager, then cancels the alarm, so anything scheduled afterwards comes from
 * the receiver alone. The tests check the credits spent, the playback service started with the
 * alarm's stations, and whether the alarm ends disabled or scheduled again. Some of the receiver's
 * effects arrive later, so waitUntil polls for them. The database singleton is closed and cleared
 * before and after each test.
 */
package com.galdabex.radioapp.alarm

import alarm.Alarm
import alarm.AlarmCredits
import alarm.AndroidAlarmScheduler
import android.app.AlarmManager
import android.content.Intent
import com.galdabex.radioapp.RadioService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each use goes through getInstance and reaches the
     * database created after forgetDatabase.
     */
    private val dao get() = AlarmDatabase.getInstance(context).alarmDao()
    private val scheduler = AndroidAlarmScheduler(context)
    private val credits = AlarmCredits(context)
    private val alarmManager = shadowOf(context.getSystemService(AlarmManager::class.java))

    /** AlarmDatabase keeps one instance for the process; each test gets its own. */
    @Before
    @After
    fun forgetDatabase() {
        // Reflection reaches the static instance field: the open database is closed, then the
        // field is set to null so getInstance builds a new one.
        AlarmDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
            .also { (it.get(null) as AlarmDatabase?)?.close() }.set(null, null)
    }

    /** Stores and schedules the alarm, then returns the broadcast AlarmManager would deliver. */
    private fun scheduled(repeatDays: Int): Pair<Long, Intent> {
        // The three strings come back, in this order, as station_list in the started service's
        // intent.
        val id = runBlocking { dao.insert(Alarm(0, 7, 0, "ex2", "ex1", "ex3", true, repeatDays, "", 0)) }
        scheduler.schedule(runBlocking { dao.getAlarmById(id) }!!)
        // single() fails unless exactly one alarm is scheduled. The PendingIntent's saved intent
        // is what the receiver would get.
        val intent = shadowOf(alarmManager.scheduledAlarms.single().operation).savedIntent
        // Cancelling leaves AlarmManager empty, so the tests can see whether the receiver
        // schedules again.
        scheduler.cancel(runBlocking { dao.getAlarmById(id) }!!)
        return id to intent
    }

    private fun waitUntil(condition: () -> Boolean) {
        // 500 × 10 ms gives the receiver about 5 s before the test fails.
        repeat(500) { if (condition()) return; Thread.sleep(10) }
        fail("condition not met")
    }

    @Test
    fun oneTimeAlarmUsesACreditStartsPlaybackOfItsStationsAndIsDisabled() {
        // Two credits, so spending one leaves 1.
        credits.addCredit(); credits.addCredit()
        val (id, intent) = scheduled(0)
        AlarmReceiver().onReceive(context, intent)

        assertEquals(1, credits.credits)
        val started = shadowOf(context).nextStartedService
        assertEquals(RadioService::class.java.name, started.component!!.className)
        assertEquals("com.galdabex.hkradio:ACTION_ALARM_PLAY", started.action)
        assertEquals(listOf("ex2", "ex1", "ex3"), started.getStringArrayListExtra("station_list"))
        assertEquals(id, started.getLongExtra("alarm_id", -1))
        // Disabling happens off the test thread, so it is polled rather than checked once.
        waitUntil { runBlocking { dao.getAlarmById(id) }!!.isEnabled == false }
        // A one-time alarm is not scheduled again.
        assertEquals(0, alarmManager.scheduledAlarms.size)
    }

    @Test
    fun repeatingAlarmIsScheduledAgain() {
        val (id, intent) = scheduled(0x7F)
        AlarmReceiver().onReceive(context, intent)
        waitUntil { alarmManager.scheduledAlarms.size == 1 }
        assertEquals(id, shadowOf(alarmManager.scheduledAlarms.single().operation).savedIntent.getLongExtra("alarm_id", -1))
        assertEquals(true, runBlocking { dao.getAlarmById(id) }!!.isEnabled)
    }

    @Test
    fun withoutAPrimaryStationOrWithAnotherActionNothingHappens() {
        credits.addCredit()
        val (id, intent) = scheduled(0)
        // Copies keep the scheduled intent unchanged: one copy lacks primary_station, the other
        // carries a different action.
        AlarmReceiver().onReceive(context, Intent(intent).apply { removeExtra("primary_station") })
        AlarmReceiver().onReceive(context, Intent(intent).setAction(Intent.ACTION_BOOT_COMPLETED))

        // A fixed wait gives any background work time to run, since there is no positive result to
        // wait for.
        Thread.sleep(200)
        assertEquals(1, credits.credits)
        assertNull(shadowOf(context).nextStartedService)
        assertEquals(true, runBlocking { dao.getAlarmById(id) }!!.isEnabled)
    }
}
