/*
 * Runs a dialog that creates or edits an alarm: its time, a primary station plus up to two
 * backups, and a repeat-day bitmask. All edits live in the fragment's fields, and each user action
 * changes a field and then calls the matching update method to redraw the views. onCreateDialog
 * inflates the binding before onCreateView hands back its root, so the binding exists before any
 * setup code runs. An existing alarm is loaded through the activity-scoped AlarmViewModel and
 * copied into the fields. Saving a new alarm needs credits, and when none are left the user can
 * watch a rewarded ad before the alarm is persisted.
 */
package app.alarm.ui

import alarm.Alarm
import alarm.AlarmCredits
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.layout.ScrollCardsBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.galdabex.radioapp.R
import com.galdabex.radioapp.RadioStation
import com.galdabex.radioapp.RewardedAdManager
import com.galdabex.radioapp.StationsCompiler
import com.galdabex.radioapp.alarm.AlarmViewModel
import kotlinx.coroutines.launch
import java.util.Locale

class AlarmEditFragment : DialogFragment() {

    private var binding: ScrollCardsBinding? = null
    /**
     * Throws if read outside the span from onCreateDialog to onDestroyView, because binding is
     * null there.
     */
    private val getBinding get() = binding!!

    private lateinit var viewModel: AlarmViewModel
    private lateinit var creditsManager: AlarmCredits

    /**
     * Null means a new alarm is being created; it is set in onCreate from the fragment arguments.
     */
    private var alarmId: Long? = null
    private var hour: Int = 7
    private var minute: Int = 0
    private var primaryStationCode: String? = null
    private var secondaryStationCode: String? = null
    private var tertiaryStationCode: String? = null
    private var dayMask: Int = 0
    /**
     * Holds the dialog passed to saveAlarm so the rewarded-ad callback can dismiss it later.
     */
    private var dialog: Dialog? = null

    /**
     * Loaded on first use; the list order is also the index order that pickStation relies on.
     */
    private val stations by lazy { loadStations() }

    // Each day is one bit of the repeat mask: Sunday = 1 through Saturday = 64
    private val dayButtons by lazy {
        // Lazy so the binding is read only after inflation; each pair drives both the click toggle
        // and the highlight.
        listOf(
            getBinding.optionButtonFour to 1,
            getBinding.optionButtonTwo to 2,
            getBinding.optionButtonSix to 4,
            getBinding.optionButtonSeven to 8,
            getBinding.optionButtonFive to 16,
            getBinding.optionButtonOne to 32,
            getBinding.optionButtonThree to 64
        )
    }

    companion object Factory {
        fun newInstance(id: Long?) = AlarmEditFragment().apply {
            // The key is written only for a non-null id; onCreate reads a missing key back as 0.
            arguments = Bundle().apply { id?.let { putLong("alarm_id", it) } }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ids of 0 or below count as a new alarm, e.g. newInstance(null) leads to 0, then null,
        // then the create title.
        alarmId = arguments?.getLong("alarm_id", 0L)?.takeIf { it > 0 }
    }

    /**
     * DialogFragment calls onCreateDialog before onCreateView, so the binding is already inflated
     * here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = getBinding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so the same view model instance is shared with the activity.
        viewModel = ViewModelProvider(requireActivity())[AlarmViewModel::class.java]
        creditsManager = AlarmCredits(requireContext())

        setupTimeButton()
        setupActionButtons()
        setupDayButtons()
        setupStationButtons()

        alarmId?.let { id ->
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.loadAlarm(id)
                // Collects for the view's lifetime; every non-null emission is written over the
                // fields and views, and null emissions are ignored.
                viewModel.currentAlarm.collect { alarm -> alarm?.let { applyAlarm(it) } }
            }
        } ?: run {
            // New alarm - just update UI defaults
            updateTimeText()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model outlives this dialog, so its current alarm is cleared here; binding is
        // dropped last because getBinding is invalid afterwards.
        viewModel.setCurrentAlarm(null)
        binding = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = ScrollCardsBinding.inflate(layoutInflater)
        // The binding is inflated here rather than in onCreateView because the dialog builder
        // needs the view.
        val title = if (alarmId != null) R.string.edit_alarm else R.string.create_alarm
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setView(getBinding.root)
            .setPositiveButton(R.string.save, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()

        // getButton only returns the button once the dialog is showing.
        dialog.setOnShowListener { bindSaveButton(dialog) }
        return dialog
    }

    private fun updateTimeText() {
        getBinding.subtitle.text = if (DateFormat.is24HourFormat(requireContext())) {
            String.format(Locale.getDefault(), "%02d:%02d", hour, minute)
        } else {
            // Converts 0–23 to 12-hour form: 0 gives 12 AM, 12 gives 12 PM, 13 gives 1 PM.
            val h = when {
                hour == 0 -> 12
                hour > 12 -> hour - 12
                else -> hour
            }
            val amPm = if (hour < 12) "AM" else "PM"
            String.format(Locale.getDefault(), "%d:%02d %s", h, minute, amPm)
        }
    }

    /**
     * Copies the stored alarm into the editable fields, then refreshes every section of the UI.
     */
    private fun applyAlarm(alarm: Alarm) {
        hour = alarm.hour
        minute = alarm.minute
        primaryStationCode = alarm.primaryStation
        secondaryStationCode = alarm.backupStation1
        tertiaryStationCode = alarm.backupStation2
        dayMask = alarm.repeatDays
        updateTimeText()
        updateStationLabels()
        updateDayButtons()
        updateStationVisibility()
    }

    private fun bindSaveButton(dialog: AlertDialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener { saveAlarm(dialog) }
    }

    private fun saveAlarm(dialog: Dialog) {
        this@AlarmEditFragment.dialog = dialog
        // With no primary station the click does nothing and the dialog stays open.
        if (primaryStationCode == null) return

        // Only new alarms are checked for credits; updating an existing one skips the check.
        if (alarmId == null && !creditsManager.hasCredits()) {
            showInsufficientCreditsDialog()
            return
        }

        persistAlarm()
        dialog.dismiss()
    }

    private fun persistAlarm() {
        // A new alarm gets id 0, and enabled is always true; the trailing arguments are fixed
        // values.
        val alarm = Alarm(
            alarmId ?: 0,
            hour,
            minute,
            primaryStationCode ?: return,
            secondaryStationCode,
            tertiaryStationCode,
            true,
            dayMask,
            "", 0L, 0x300, null
        )
        // An existing id updates the stored row, otherwise a new one is inserted.
        if (alarmId != null) {
            viewModel.updateAlarm(alarm)
        } else {
            viewModel.saveAlarm(alarm)
        }
    }

    private fun setupStationButtons() {
        // Fills the first empty backup slot, secondary before tertiary; once both are set,
        // updateStationVisibility hides this button.
        getBinding.primaryButton.setOnClickListener {
            if (secondaryStationCode == null) {
                pickStation { secondaryStationCode = it.shortcode; updateStationLabels(); updateStationVisibility() }
            } else if (tertiaryStationCode == null) {
                pickStation { tertiaryStationCode = it.shortcode; updateStationLabels(); updateStationVisibility() }
            }
        }
        updateStationVisibility()
    }

    private fun setupDayButtons() {
        dayButtons.forEach { (btn, bit) ->
            btn.setOnClickListener {
                // Toggles one bit, e.g. a mask of 2 (Mon) becomes 0 when Mon is clicked and 6 when
                // Tue is clicked.
                dayMask = if ((dayMask and bit) != 0) dayMask and bit.inv() else dayMask or bit
                updateDayButtons()
            }
        }
    }

    private fun setupActionButtons() {
        // thirdCard edits the primary station, firstCard the secondary and secondCard the
        // tertiary.
        getBinding.thirdCard.setOnClickListener { pickStation { primaryStationCode = it.shortcode; updateStationLabels() } }
        getBinding.firstCard.setOnClickListener { pickStation { secondaryStationCode = it.shortcode; updateStationLabels() } }
        getBinding.secondCard.setOnClickListener { pickStation { tertiaryStationCode = it.shortcode; updateStationLabels() } }
        // Removes the secondary station by shifting the tertiary up: (A, B) becomes (B, null).
        getBinding.closeButton.setOnClickListener { secondaryStationCode = tertiaryStationCode; tertiaryStationCode = null; updateStationLabels(); updateStationVisibility() }
        getBinding.editButton.setOnClickListener { tertiaryStationCode = null; updateStationLabels(); updateStationVisibility() }
    }

    private fun setupTimeButton() {
        getBinding.fourthCard.setOnClickListener { showTimePicker() }
        updateTimeText()
    }

    private fun showInsufficientCreditsDialog() {
        val creditsPerWeek = creditsManager.creditsPerWeek
        // Returns without showing anything if the fragment is no longer attached.
        val ctx = context ?: return

        MaterialAlertDialogBuilder(ctx)
            .setTitle(R.string.insufficient_credits)
            .setMessage(getString(R.string.insufficient_credits_message, creditsPerWeek))
            .setPositiveButton(R.string.watch_ad) { _, _ -> ensureCreditsAndSave(ctx) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun ensureCreditsAndSave(ctx: Context) {
        val act = activity ?: return
        val mgr = RewardedAdManager.getInstance()

        // If no ad is loaded, a toast is shown and loading starts; the user has to tap again
        // later.
        if (!mgr.isAdReady()) {
            Toast.makeText(ctx, R.string.ad_not_ready, Toast.LENGTH_SHORT).show()
            mgr.loadAd()
            return
        }

        // On reward, credits are added and the alarm is persisted without checking hasCredits
        // again; the second callback does nothing, and the third shows a failure toast.
        mgr.showAd(act,
            {
                creditsManager.addWeeklyCredits()
                Toast.makeText(ctx, getString(R.string.reward_earned, creditsManager.creditsPerWeek), Toast.LENGTH_SHORT).show()
                persistAlarm()
                dialog?.dismiss()
            },
            { },
            {
                Toast.makeText(ctx, R.string.purchase_failed, Toast.LENGTH_SHORT).show()
            }
        )
    }

    private fun pickStation(onSelected: (RadioStation) -> Unit) {
        // Names are built in the same order as stations, so index i in the click handler maps back
        // to the right station.
        val names = stations.map { it.getLocalizedTitle() ?: it.shortcode ?: "Unknown" }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.pick_station)
            .setItems(names.toTypedArray()) { _, i -> onSelected(stations[i]) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun showTimePicker() {
        val is24HourFormat = DateFormat.is24HourFormat(requireContext())
        val picker = MaterialTimePicker.Builder()
            .setTimeFormat(if (is24HourFormat) TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H)
            .setHour(hour)
            .setMinute(minute)
            .setTitleText(R.string.select_time)
            .build()
        // The fields change only when the picker is confirmed; picker.hour comes back in 0–23 in
        // either clock format.
        picker.addOnPositiveButtonClickListener {
            hour = picker.hour
            minute = picker.minute
            updateTimeText()
        }
        picker.show(parentFragmentManager, "time_picker")
    }

    /**
     * Unchecked cast of the compiler's result to List<RadioStation>.
     */
    private fun loadStations() = StationsCompiler().getStations() as List<RadioStation>

    private fun updateStationVisibility() {
        // Each backup card shows only while its slot is filled, and the add button hides once the
        // tertiary slot is taken.
        getBinding.firstCard.visibility = if (secondaryStationCode != null) View.VISIBLE else View.GONE
        getBinding.secondCard.visibility = if (tertiaryStationCode != null) View.VISIBLE else View.GONE
        getBinding.primaryButton.visibility = if (tertiaryStationCode == null) View.VISIBLE else View.GONE
    }

    private fun updateDayButtons() {
        dayButtons.forEach { (btn, bit) ->
            if ((dayMask and bit) != 0) {
                btn.setBackgroundColor(requireContext().getColor(R.color.red))
                btn.setTextColor(requireContext().getColor(android.R.color.white))
            } else {
                btn.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                btn.setTextColor(requireContext().getColor(R.color.red))
            }
        }
        // 62 = 2+4+8+16+32 (Mon–Fri), 65 = 1+64 (Sun and Sat), 127 = all seven bits; any other
        // mask lists day names in Sunday-to-Saturday order, e.g. 5 gives "Sun, Tue".
        getBinding.thirdDetail.text = when (dayMask) {
            0 -> getString(R.string.never)
            62 -> getString(R.string.weekdays)
            65 -> getString(R.string.weekends)
            127 -> getString(R.string.every_day)
            else -> buildList {
                if (dayMask and 1 != 0) add("Sun")
                if (dayMask and 2 != 0) add("Mon")
                if (dayMask and 4 != 0) add("Tue")
                if (dayMask and 8 != 0) add("Wed")
                if (dayMask and 16 != 0) add("Thu")
                if (dayMask and 32 != 0) add("Fri")
                if (dayMask and 64 != 0) add("Sat")
            }.joinToString(", ")
        }
    }

    private fun updateStationLabels() {
        // Falls back to the pick_station prompt when a code is null or matches no loaded station.
        getBinding.thirdSubtitle.text = stations.find { it.shortcode == primaryStationCode }?.getLocalizedTitle() ?: getString(R.string.pick_station)
        getBinding.firstSubtitle.text = stations.find { it.shortcode == secondaryStationCode }?.getLocalizedTitle() ?: getString(R.string.pick_station)
        getBinding.secondSubtitle.text = stations.find { it.shortcode == tertiaryStationCode }?.getLocalizedTitle() ?: getString(R.string.pick_station)
    }
}
