/*
 * Checks that a coroutine launched on MainDispatcherHolder's dispatcher is queued rather than run
 * at once, and then runs on the main looper when that looper is idled.
 */
package app.threading

import android.app.Application
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainDispatcherHolderTest {
    @Test
    fun launchedBlockRunsOnMainLooper() {
        var ranOn: Looper? = null
        CoroutineScope(MainDispatcherHolder.mainDispatcher!!).launch { ranOn = Looper.myLooper() }
        // Under Robolectric's paused main looper, launch only posts the block, so nothing has run
        // before the explicit idle below.
        assertNull(ranOn)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper(), ranOn)
    }
}
