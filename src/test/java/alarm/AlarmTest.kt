/*
 * Checks Alarm's logic against the real clock: when a one-time or weekly alarm next rings, how a
 * repeat mask reads as text, and which fields copyDefault keeps from the original.
 */
package alarm

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class AlarmTest {

    private fun alarm(at: Calendar, repeatDays: Int) = Alarm(
        1, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), "p", null, null, true, repeatDays, "", 0
    )

    /** Now shifted by [hours], at whole minutes. */
    private fun at(hours: Int) = Calendar.getInstance().apply {
        add(Calendar.HOUR_OF_DAY, hours)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    @Test
    fun oneTimeAlarmRingsAtItsNextOccurrence() {
        val later = at(2)
        assertEquals(later.timeInMillis, alarm(later, 0).nextTriggerTime())
        // Two hours ago has passed today, so a one-time alarm then rings tomorrow; just after
        // midnight earlier falls on yesterday, and a day later is still the next occurrence.
        val earlier = at(-2)
        val tomorrow = (earlier.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 1) }
        assertEquals(tomorrow.timeInMillis, alarm(earlier, 0).nextTriggerTime())
    }

    @Test
    fun repeatingAlarmWhoseOnlyDayHasPassedRingsAWeekLater() {
        val earlier = at(-2)
        // Bit 0 is Sunday, as Calendar.DAY_OF_WEEK counts from 1 for Sunday; a Tuesday gives 1 shl
        // 2 = 4.
        val mask = 1 shl (earlier.get(Calendar.DAY_OF_WEEK) - 1)
        val nextWeek = (earlier.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 7) }
        assertEquals(nextWeek.timeInMillis, alarm(earlier, mask).nextTriggerTime())
    }

    @Test
    fun repeatDescriptionNamesMasksAndListsDays() {
        val now = Calendar.getInstance()
        assertEquals("One time", alarm(now, 0).repeatDescription())
        assertEquals("Every day", alarm(now, 0x7F).repeatDescription())
        // 0x3E sets bits 1 to 5, Monday to Friday; 0x41 sets bits 0 and 6, Sunday and Saturday;
        // 0x3F adds Sunday to the weekdays, so the days are listed.
        assertEquals("Weekdays", alarm(now, 0x3E).repeatDescription())
        assertEquals("Weekends", alarm(now, 0x41).repeatDescription())
        assertEquals("Sun, Mon, Tue, Wed, Thu, Fri", alarm(now, 0x3F).repeatDescription())
    }

    @Test
    fun copyDefaultKeepsTheFieldsWhoseMaskBitIsSet() {
        val original = Alarm(3, 6, 0, "p", "b1", null, false, 0x41, "x", 42)
        // 0x3F9 has bits 0 and 3 to 9 set and bits 1 and 2 clear, so only hour and minute, the
        // second and third fields, come from the arguments: 9 and 15.
        val copy = Alarm.copyDefault(original, 0, 9, 15, null, null, null, true, 0, null, 0, 0x3F9, null)
        assertEquals(Alarm(3, 9, 15, "p", "b1", null, false, 0x41, "x", 42), copy)
    }
}
