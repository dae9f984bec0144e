/*
 * Runs AlarmDao against an in-memory AlarmDatabase built for each test and closed after it,
 * checking that inserts return new ids, that observeAll lists alarms by time of day and follows
 * updates and deletes, and that disabled alarms drop out of getEnabledAlarms.
 */
package alarm

import android.app.Application
import androidx.room.Room
import com.galdabex.radioapp.alarm.AlarmDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlarmDaoImplTest {

    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AlarmDatabase::class.java).build()
    private val dao = db.alarmDao()

    @After
    fun close() = db.close()

    @Test
    fun storesUpdatesAndDeletesAlarms() = runBlocking {
        // Id 0 lets the autoincrement key choose the id, which insert returns.
        val late = dao.insert(Alarm(0, 8, 0, "late", null, null, true, 0, "", 1))
        val early = dao.insert(Alarm(0, 6, 30, "early", "b1", "b2", true, 0x3E, "", 2))
        assertEquals(listOf("early", "late"), dao.observeAll().first().map { it.primaryStation })

        // Moving late to 5:00 puts it ahead of 6:30, so the order flips and shows the list follows
        // stored time, not insertion order.
        val moved = Alarm(late, 5, 0, "late", null, null, true, 0, "", 1)
        dao.update(moved)
        assertEquals(moved, dao.getAlarmById(late))
        assertEquals(listOf(late, early), dao.observeAll().first().map { it.id })

        dao.setEnabled(late, false)
        assertEquals(listOf(early), dao.getEnabledAlarms().map { it.id })

        dao.delete(moved)
        assertNull(dao.getAlarmById(late))
        assertEquals(listOf(early), dao.observeAll().first().map { it.id })
    }
}
