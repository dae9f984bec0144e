/*
 * Drives AlarmListFragment inside a real MainActivity under Robolectric, taking the process-wide
 * AlarmDatabase and the shadow AlarmManager as ground truth. The cached database and view-model
 * factory are cleared before and after each test, so rows from one test never reach the next. Work
 * that finishes off the main thread is awaited by waitUntil, which idles the main looper between
 * checks, while plain UI steps idle it once. The tests cover the list and its empty view, adding
 * through the editor or through the credits-and-ad flow, editing, toggling and deleting.
 */
package app.alarm.ui

import alarm.Alarm
import alarm.AlarmCredits
import alarm.AndroidAlarmScheduler
import android.app.AlarmManager
import android.app.Dialog
import android.app.ProgressDialog
import android.os.Looper.getMainLooper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.galdabex.radioapp.MainActivity
import com.galdabex.radioapp.R
import com.galdabex.radioapp.RewardedAdManager
import com.galdabex.radioapp.alarm.AlarmDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import com.google.android.material.R as M

@RunWith(RobolectricTestRunner::class)
class AlarmListFragmentTest {
    /**
     * Kept so tearDown can destroy the activity and a test can recreate it.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private lateinit var activity: MainActivity
    private lateinit var fragment: AlarmListFragment
    /**
     * Getters rather than stored values: each read reaches the current activity and database,
     * which setUp replaces for every test.
     */
    private val dao get() = AlarmDatabase.getInstance(activity).alarmDao()
    private val credits get() = AlarmCredits(activity)
    private val list get() = fragment.requireView().find<RecyclerView>(R.id.recycler_fab_recycler_view)

    @Before
    fun setUp() {
        // Cleared before setup so the activity built next gets a database and factory over this
        // test's application.
        forgetDatabase()
        // Allows exact alarms, which the scheduled-alarm checks below rely on.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        activity = controller.setup().get()
        // Kotlin reads RewardedAdManager.Companion as the nested class, so the field is read here.
        RewardedAdManager.setInstance(null)
        (RewardedAdManager::class.java.getField("Companion").get(null) as RewardedAdManager.Companion)
            .getOrCreateInstance().attachActivity(activity)
        // Added straight to the activity's content and committed now, so the fragment's view
        // exists when the test body starts.
        fragment = AlarmListFragment.create()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    @After
    fun tearDown() {
        controller.destroy()
        // Closed before the reference is dropped, so no open connection outlives the test.
        AlarmDatabase.getInstance(activity).close()
        forgetDatabase()
    }

    /**
     * A missing id fails the test at once with a NullPointerException rather than later.
     */
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> Dialog.find(id: Int): T = findViewById<T>(id)!!

    /**
     * AlarmDatabase and lifecycle's AndroidViewModelFactory each keep one instance for the process,
     * built over the first test's Application: forget both, so each test has its own.
     */
    private fun forgetDatabase() {
        // Reflection by field name: renaming AlarmDatabase's instance or the factory's sInstance
        // breaks this reset.
        AlarmDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    /**
     * Polls up to 500 times, 10 ms apart, about five seconds in all, idling the main looper each
     * round so posted results reach the views, then fails.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    private fun insert(alarm: Alarm) = runBlocking { dao.insert(alarm) }
    private fun stored() = runBlocking { dao.observeAll().first() }
    private fun scheduledIds() = shadowOf(activity.application.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .map { shadowOf(it.operation).savedIntent.getLongExtra("alarm_id", -1) }
    /**
     * Throws when the holder at i is not laid out yet, so callers wait for it first.
     */
    private fun row(i: Int): View = list.findViewHolderForAdapterPosition(i)!!.itemView
    private fun labels(v: View) =
        listOf(R.id.alarm_item_time, R.id.alarm_item_repeat, R.id.alarm_item_station).map { v.find<TextView>(it).text.toString() }
    private fun text(d: Dialog, id: Int) = d.find<TextView>(id).text.toString()
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun editor(tag: String) = fragment.childFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** Stores a one-time 9:00 alarm and waits until the list shows it. */
    private fun listedAlarm() = insert(Alarm(0, 9, 0, "ex1", null, null, true, 0, "", 0))
        .also { waitUntil { list.findViewHolderForAdapterPosition(0) != null } }

    /**
     * Opens the station list behind a card, then picks the item at index, idling after each click
     * so the list appears and the choice is applied.
     */
    private fun pickStation(dialog: AlertDialog, card: Int, index: Int) {
        dialog.find<View>(card).performClick()
        shadowOf(getMainLooper()).idle()
        latestDialog().listView.performItemClick(null, index, index.toLong())
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun listsAlarmsInTimeOrderWithTimeRepeatAndStationAndEmptyViewWhenNone() {
        // first_row is the empty view: with no alarms it shows and the list hides.
        val empty = fragment.requireView().find<View>(R.id.first_row)
        waitUntil { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)

        insert(Alarm(0, 18, 5, "ex2", "ex1", null, true, 0, "", 0))
        // Inserted after the 18:05 alarm yet listed first, which shows the list is sorted by time.
        insert(Alarm(0, 7, 30, "ex1", null, null, true, 0x3E, "", 0))
        waitUntil { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(View.GONE, empty.visibility)
        assertEquals(listOf("7:30 AM", "Weekdays", "Example Radio One"), labels(row(0)))
        // The station label gives the primary station's name plus a count of backups, one here.
        assertEquals(listOf("6:05 PM", "One time", "Example Radio Two + 1 backup"), labels(row(1)))

        // Switching the system setting to 24 hours and rebinding shows 18:05, so the format is
        // read each time a row is bound.
        Settings.System.putString(activity.contentResolver, Settings.System.TIME_12_24, "24")
        list.adapter!!.notifyDataSetChanged()
        shadowOf(getMainLooper()).idle()
        assertEquals("18:05", labels(row(1))[0])
    }

    @Test
    fun addingWithCreditsOpensTheEditorWhichSavesAndSchedulesANewAlarm() {
        // One credit lets the add button open the editor straight away.
        credits.addCredit()
        fragment.requireView().find<View>(R.id.fab).performClick()
        shadowOf(getMainLooper()).idle()
        val dialog = editor("add_alarm")!!.requireDialog() as AlertDialog

        dialog.find<View>(R.id.fourth_card).performClick()
        // The picker is used before it is laid out: laying it out takes Robolectric half a minute.
        fragment.childFragmentManager.executePendingTransactions()
        val picker = fragment.childFragmentManager.findFragmentByTag("time_picker") as DialogFragment
        val pickerDialog = picker.requireDialog()
        // The mode button switches to keyboard entry so hour and minute can be typed.
        pickerDialog.find<View>(M.id.material_timepicker_mode_button).performClick()
        pickerDialog.find<View>(M.id.material_hour_text_input)
            .find<EditText>(M.id.material_timepicker_edit_text).setText("6")
        pickerDialog.find<View>(M.id.material_minute_text_input)
            .find<EditText>(M.id.material_timepicker_edit_text).setText("45")
        pickerDialog.find<View>(M.id.material_timepicker_ok_button).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals("6:45 AM", text(dialog, R.id.subtitle))

        // third_card sets the primary to item 1, ex2; each primary_button pick adds a backup, ex1
        // then ex3, and after two backups the button hides.
        pickStation(dialog, R.id.third_card, 1)
        pickStation(dialog, R.id.primary_button, 0)
        pickStation(dialog, R.id.primary_button, 2)
        assertEquals(View.GONE, dialog.find<View>(R.id.primary_button).visibility)
        // The two day buttons give Mon, Wed, stored as mask 10: bits 1 and 3, with Sunday as bit
        // 0.
        dialog.find<View>(R.id.option_button_two).performClick()
        dialog.find<View>(R.id.option_button_seven).performClick()
        assertEquals("Mon, Wed", text(dialog, R.id.third_detail))

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Both the stored row and its scheduled alarm must appear before the saved values are
        // read.
        waitUntil { stored().isNotEmpty() && scheduledIds().isNotEmpty() }
        val alarm = stored().single()
        assertEquals(listOf(6, 45, 10), listOf(alarm.hour, alarm.minute, alarm.repeatDays))
        assertEquals(listOf("ex2", "ex1", "ex3"), listOf(alarm.primaryStation, alarm.backupStation1, alarm.backupStation2))
        assertTrue(alarm.isEnabled)
        assertEquals(listOf(alarm.id), scheduledIds())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun addingWithoutCreditsGoesThroughTheUseCreditsDialogAndWithNoAdTheFallbackCredit() {
        fragment.requireView().find<View>(R.id.fab).performClick()
        shadowOf(getMainLooper()).idle()
        // With zero credits the add button shows the use-credits dialog instead of the editor.
        assertNull(editor("add_alarm"))
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Every ad load fails with no fill: after the retries the code grants its one credit.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertEquals(1, credits.credits)
        assertTrue(editor("add_alarm")!!.requireDialog().isShowing)
    }

    @Test
    fun rotatingWhileTheAdLoadsEndsTheFlowWithoutTouchingTheGoneView() {
        fragment.requireView().find<View>(R.id.fab).performClick()
        shadowOf(getMainLooper()).idle()
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        // The loading dialog shown while the ad loads is the only ProgressDialog among the shown
        // dialogs.
        val loading = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().single()
        assertTrue(loading.isShowing)

        // Recreating destroys the fragment whose view the flow would update; after the retry
        // window the dialog is gone and no credit was granted.
        controller.recreate()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertFalse(loading.isShowing)
        assertEquals(0, credits.credits)
    }

    @Test
    fun editingLoadsAndUpdatesTheAlarm() {
        // The station subtitle fills in once the stored alarm has loaded, hence the wait before
        // reading the editor.
        val id = listedAlarm()
        row(0).performClick()
        shadowOf(getMainLooper()).idle()
        val dialog = editor("edit_alarm")!!.requireDialog() as AlertDialog
        waitUntil { text(dialog, R.id.third_subtitle) == "Example Radio One" }
        assertEquals("9:00 AM", text(dialog, R.id.subtitle))

        // option_button_four alone turns the mask into 1, Sunday's bit, and the update keeps the
        // alarm scheduled under the same id.
        dialog.find<View>(R.id.option_button_four).performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { stored().single().repeatDays == 1 && scheduledIds() == listOf(id) }
    }

    @Test
    fun switchTogglesAndCancelsOrReschedules() {
        val id = listedAlarm()
        // Scheduled by hand first, so turning the switch off has a pending alarm to cancel.
        AndroidAlarmScheduler(activity).schedule(stored().single())
        row(0).find<View>(R.id.alarm_item_switch).performClick()
        // Also waits for the adapter to hold the updated row, so the second click acts on the
        // disabled state.
        waitUntil { !stored().single().isEnabled && (list.adapter as AlarmAdapter).currentList.single() == stored().single() }
        assertEquals(emptyList<Long>(), scheduledIds())

        row(0).find<View>(R.id.alarm_item_switch).performClick()
        waitUntil { stored().single().isEnabled && scheduledIds() == listOf(id) }
    }

    @Test
    fun longPressDeletesAfterConfirmation() {
        listedAlarm()
        // A long press only asks: the row stays until the confirmation's positive button.
        row(0).performLongClick()
        shadowOf(getMainLooper()).idle()
        assertEquals(1, stored().size)

        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { stored().isEmpty() }
        // Deleting the last alarm brings the empty view back.
        waitUntil { fragment.requireView().find<View>(R.id.first_row).visibility == View.VISIBLE }
    }
}
