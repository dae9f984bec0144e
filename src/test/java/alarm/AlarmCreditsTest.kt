/*
 * Checks AlarmCredits' balance rules on a Robolectric application: consuming at zero fails and
 * changes nothing, and both the weekly top-up and single additions stop at fourteen.
 */
package alarm

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlarmCreditsTest {

    private val credits = AlarmCredits(RuntimeEnvironment.getApplication())

    @Test
    fun consumeAtZeroFails() {
        assertFalse(credits.consumeCredit())
        assertEquals(0, credits.credits)
    }

    @Test
    fun weeklyTopUpAndAddStopAtFourteen() {
        credits.addWeeklyCredits()
        assertEquals(7, credits.credits)
        credits.consumeCredit()
        // From 6 after one use, the first top-up gives 13 and the second would give 20, yet the
        // balance stays 14.
        credits.addWeeklyCredits()
        credits.addWeeklyCredits()
        assertEquals(14, credits.credits)
        credits.addCredit()
        assertEquals(14, credits.credits)
    }
}
