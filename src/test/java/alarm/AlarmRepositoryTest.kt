/*
 * Drives AlarmRepository over an in-memory database and a real AndroidAlarmScheduler, reading what
 * was scheduled back from Robolectric's shadow AlarmManager. Saving must schedule under the id the
 * insert returned, toggling must flip isEnabled and cancel or reschedule, and deleting must both
 * remove the row and cancel its alarm.
 */
package alarm

import android.app.Application
import android.app.AlarmManager
import android.content.Context
import androidx.room.Room
import com.galdabex.radioapp.alarm.AlarmDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlarmRepositoryTest {

    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, AlarmDatabase::class.java).build()
    private val repository = AlarmRepository(db.alarmDao(), AndroidAlarmScheduler(context))
    /**
     * The shadow of the application's AlarmManager, from which scheduledIds reads every pending
     * alarm.
     */
    private val alarmManager = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @After
    fun close() = db.close()

    /**
     * Each scheduled alarm's PendingIntent carries its alarm id as the alarm_id extra; an intent
     * without one reads as -1.
     */
    private fun scheduledIds() =
        alarmManager.scheduledAlarms.map { shadowOf(it.operation).savedIntent.getLongExtra("alarm_id", -1) }

    @Test
    fun saveSchedulesUnderTheNewIdAndToggleCancelsAndReschedules() = runBlocking {
        val id = repository.saveAlarm(Alarm(0, 7, 0, "p", null, null, true, 0, "", 0))
        assertEquals(listOf(id), scheduledIds())

        // Each toggle is given the alarm as currently stored, so the pair goes enabled, disabled,
        // enabled again.
        repository.toggleAlarm(repository.getAlarmById(id)!!)
        assertFalse(repository.getAlarmById(id)!!.isEnabled)
        assertTrue(scheduledIds().isEmpty())

        repository.toggleAlarm(repository.getAlarmById(id)!!)
        assertTrue(repository.getAlarmById(id)!!.isEnabled)
        assertEquals(listOf(id), scheduledIds())
    }

    @Test
    fun deleteCancelsAndRemoves() = runBlocking {
        val id = repository.saveAlarm(Alarm(0, 7, 0, "p", null, null, true, 0, "", 0))
        repository.deleteAlarm(repository.getAlarmById(id)!!)
        assertNull(repository.getAlarmById(id))
        assertTrue(scheduledIds().isEmpty())
    }
}
