/*
 * Timer screen where the user picks a duration from preset chips or a slider whose values the code
 * keeps between 5 and 180 minutes, then starts or cancels the timer. The host context, when it
 * implements Listener, supplies a SleepTimer controller on each resume that sends TimeBeat updates
 * back through onTimeBeat; those beats drive the running flag, the countdown label and the slider
 * position. The chosen minutes live in timerMinutes and are saved to shared preferences on each
 * change and read back on resume, which needs onAttach to have set preferences first. View access
 * goes through getBinding, valid only between onCreateView and onDestroyView.
 */
package app.alarm.ui;

import app.layout.ChipSliderBinding;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.slider.Slider;
import com.galdabex.radioapp.R;
import com.galdabex.radioapp.SleepTimer;
import com.galdabex.radioapp.TimeBeat;
import com.galdabex.radioapp.TimeBeatListener;

import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class TimerFragment extends Fragment implements TimeBeatListener {
    /**
     * Kotlin-style companion holding the create() factory; the null marker argument only selects
     * the public Factory constructor.
     */
    public static final Factory Companion = new Factory(null);
    /**
     * Set in onAttach only when the host context implements Listener and cleared in onDetach;
     * every use checks it for null.
     */
    private Listener listener;
    private final List<Integer> presetMinutes = CollectionsKt.listOf(new Integer[]{15, 30, 45, 60, 90, 120});
    /**
     * Must match the default used when reading the preference in onResume, so first launch and field
     * state agree.
     */
    private int timerMinutes = 30;
    /**
     * Assigned in onAttach; any read before then goes through
     * throwUninitializedPropertyAccessException.
     */
    private SharedPreferences preferences;
    /**
     * Last known timer state; it decides whether the action button cancels or starts and whether
     * user slider moves are applied.
     */
    private boolean running;
    /**
     * Taken from the host on every resume and told to drop this listener on pause; null when the
     * host is not a Listener or returns no controller.
     */
    private SleepTimer beatController;
    /**
     * Non-null only while the view exists; onDestroyView clears it so the fragment holds no
     * reference to a destroyed view.
     */
    private ChipSliderBinding binding;

    // View lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned root to container
        // itself.
        this.binding = ChipSliderBinding.inflate(inflater, container, false);
        ConstraintLayout root = this.getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops beats from reaching this fragment while it is paused; onResume attaches it again.
        if (beatController != null) {
            beatController.clearListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers for beats on every resume, pairing with clearListener in onPause.
        beatController = listener != null ? listener.attachController(this) : null;
        // Restore saved value
        if (this.preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
        }

        // Passing true moves the slider, checks the matching chip and writes the value back to
        // preferences as well.
        int saved = this.preferences.getInt(getString(R.string.timerMinutes), 30);
        this.setTimerMinutes(saved, true);

        // With no controller or no beat, isTimerRunning is null and neither branch runs, so the
        // controls keep their current state.
        TimeBeat timerBeat = beatController != null ? beatController.getState() : null;
        Boolean isTimerRunning = timerBeat != null ? timerBeat.isTimerRunning() : null;
        if (Intrinsics.areEqual(isTimerRunning, Boolean.TRUE)) {
            this.updateRunningState(true);
            // Only a running timer has a countdown to show; the stopped branch keeps the label at
            // the saved duration set just above.
            this.updateTimeLabel(timerBeat.getSecondsRemaining());
        } else if (Intrinsics.areEqual(isTimerRunning, Boolean.FALSE)) {
            this.updateRunningState(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Listeners are set here because the binding exists only after onCreateView.
        this.bindPresetChips();
        this.bindSlider();
        this.bindStartButton();
    }

    /**
     * Throws when called outside the view's life, before onCreateView or after onDestroyView.
     */
    private ChipSliderBinding getBinding() {
        ChipSliderBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        return binding;
    }

    @Override
    public void onTimeBeat(TimeBeat beat) {
        Intrinsics.checkNotNullParameter(beat, "beat");

        this.running = beat.isTimerRunning();
        this.updateRunningState(beat.isTimerRunning());
        if (beat.isTimerRunning()) {
            this.updateTimeLabel(beat.getSecondsRemaining());
            // While running, the slider follows the remaining time rounded to 5 minutes: 1380
            // seconds is 23 minutes, 23 / 5 = 4.6 rounds to 5, giving 25; under 5 minutes shows 5.
            // A setValue from code reports fromUser false, so onSliderChanged does not treat it as
            // a new length.
            float minutes = RangesKt.coerceIn(beat.getSecondsRemaining() / 60.0F, 5.0F, 180.0F);
            float sliderValue = RangesKt.coerceIn(Math.round(minutes / 5) * 5, 5.0F, 180.0F);
            this.getBinding().slider.setValue(sliderValue);
        }

    }

    /**
     * Central setter for the chosen length: shows minutes as a countdown label, optionally moves
     * the slider, checks the chip whose tag matches and saves the value.
     */
    private void setTimerMinutes(int minutes, boolean updateSlider) {

        this.timerMinutes = minutes;
        this.updateTimeLabel(minutes * 60);

        // Slider-originated changes pass false, since the slider already shows the value.
        if (updateSlider) {
            // Integer division floors to a multiple of 5 before clamping: 47 gives 45, 3 gives 0
            // which becomes 5, and 200 becomes 180.
            float clamped = RangesKt.coerceIn(minutes / 5 * 5, 5, 180);

            this.getBinding().slider.setValue(clamped);
        }

        this.updatePresetChecked(minutes);

        if (this.preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
        }

        this.preferences.edit().putInt(getString(R.string.timerMinutes), minutes).apply();
    }

    /**
     * Uses H:MM:SS from one hour up and MM:SS below: 5400 gives 1:30:00 and 1800 gives 30:00.
     */
    private void updateTimeLabel(int totalSeconds) {
        int hr = totalSeconds / 3600;
        int min = totalSeconds % 3600 / 60;
        int sec = totalSeconds % 60;
        String timeString;
        if (hr > 0) {
            timeString = String.format(Locale.getDefault(), "%d:%02d:%02d", hr, min, sec);
            Intrinsics.checkNotNullExpressionValue(timeString, "format(...)");
        } else {
            timeString = String.format(Locale.getDefault(), "%02d:%02d", min, sec);
            Intrinsics.checkNotNullExpressionValue(timeString, "format(...)");
        }

        this.getBinding().minLabel.setText(timeString);
    }

    /**
     * Checks each chip whose tag parses as an integer equal to minutes and unchecks the rest;
     * non-chip children are skipped, and a chip with a missing or non-numeric tag ends up
     * unchecked.
     */
    private void updatePresetChecked(int minutes) {

        ViewGroup chipGroup = getBinding().chipGroup;
        Intrinsics.checkNotNullExpressionValue(chipGroup, "presetChipGroup");
        int childCount = chipGroup.getChildCount();

        for (int i = 0; i < childCount; ++i) {

            View child = chipGroup.getChildAt(i);
            Chip chip = (child instanceof Chip)  ? (Chip) child : null;
            Object tag = chip != null ? chip.getTag() : null;
            Integer chipMinutes = tag != null ? StringsKt.toIntOrNull(tag.toString()) : null;
            if (chip != null) {
                chip.setChecked(chipMinutes != null && chipMinutes == minutes);
            }
        }

    }

    /**
     * Locks the chips and slider while a timer runs and swaps the button label between cancel and
     * start; the group and each chip are set separately, since enabling or disabling a ViewGroup
     * does not reach its children.
     */
    private void updateRunningState(boolean isRunning) {
        this.running = isRunning;
        if (isRunning) {
            // In the other branch, View.GONE also frees the label's space.
            this.getBinding().valueLabel.setVisibility(View.VISIBLE);
            this.getBinding().valueLabel.setText(R.string.on_time_running);
            this.getBinding().actionButton.setText(R.string.button_label_cancel);
            this.getBinding().slider.setEnabled(false);
            this.getBinding().chipGroup.setEnabled(false);

            for (int i = 0, count = this.getBinding().chipGroup.getChildCount(); i < count; ++i) {
                this.getBinding().chipGroup.getChildAt(i).setEnabled(false);
            }
        } else {
            this.getBinding().valueLabel.setVisibility(View.GONE);
            this.getBinding().actionButton.setText(R.string.button_label_start);
            this.getBinding().slider.setEnabled(true);
            this.getBinding().chipGroup.setEnabled(true);

            for (int i = 0, count = this.getBinding().chipGroup.getChildCount(); i < count; ++i) {
                this.getBinding().chipGroup.getChildAt(i).setEnabled(true);
            }
        }
    }

    private void bindSlider() {

        // Value changes go through SliderListenerAdapter; the end of a touch is where the choice
        // is saved and reported.
        this.getBinding().slider.addOnChangeListener(new SliderListenerAdapter(this));
        this.getBinding().slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                startTracking(slider);
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                stopTracking(slider);
            }

            public void startTracking(Slider slider) {
                Intrinsics.checkNotNullParameter(slider, "slider");
            }

            // Runs when the user lifts off the slider: saves timerMinutes again and sends the host
            // a "Set Time" event carrying the minutes.
            public void stopTracking(Slider slider) {
                Intrinsics.checkNotNullParameter(slider, "slider");
                if (TimerFragment.this.preferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("preferences");
                }

                TimerFragment.this.preferences.edit().putInt(TimerFragment.this.getString(R.string.timerMinutes), timerMinutes).apply();
                Listener listener = TimerFragment.getListener(TimerFragment.this);
                if (listener != null) {
                    listener.onEvent("Set Time", timerMinutes);
                }

            }
        });
    }

    /**
     * Each chip's tag holds its minute count as text; a click applies it through setTimerMinutes,
     * moving the slider too, and chips whose tag is missing or non-numeric do nothing.
     */
    private void bindPresetChips() {
        ViewGroup chipGroup = getBinding().chipGroup;
        Intrinsics.checkNotNullExpressionValue(chipGroup, "presetChipGroup");
        int childCount = chipGroup.getChildCount();

        for (int i = 0; i < childCount; ++i) {

            View child = chipGroup.getChildAt(i);
            Chip chip = (child instanceof Chip)  ? (Chip) child : null;

            if (chip != null) {
                chip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Object tag = chip.getTag();
                        if (tag != null) {
                            String tagText = tag.toString();
                            if (tagText != null) {

                                Integer minutes = StringsKt.toIntOrNull(tagText);
                                if (minutes != null) {
                                    setTimerMinutes(minutes, true);
                                }

                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * Acts on the running flag: when running it stops the controller, calls the host's onStop and
     * reports "Cancel"; otherwise it starts the controller with timerMinutes and reports "Start".
     * running itself is not changed here.
     */
    private void bindStartButton() {

        this.getBinding().actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (running) {
                    if (beatController != null) {
                        beatController.stop();
                    }
                    if (listener != null) {
                        listener.onStop();
                    }

                    if (listener != null) {
                        listener.onEvent("Cancel", null);
                    }
                } else {
                    if (beatController != null) {
                        beatController.start(timerMinutes);
                    }

                    if (listener != null) {
                        listener.onEvent("Start", null);
                    }
                }

            }
        });
    }

    /**
     * Public entry that SliderListenerAdapter uses to reach the private handler.
     */
    public static void handleSliderChange(TimerFragment fragment, Slider slider, float value, boolean fromUser) {
        onSliderChanged(fragment, slider, value, fromUser);
    }

    private static void onSliderChanged(TimerFragment fragment, Slider slider, float value, boolean fromUser) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(slider, "slider");
        // Only user drags count, and only while no timer runs; the float is truncated to whole
        // minutes, and updateSlider is false because the slider already sits at that value.
        if (fromUser && !fragment.running) {
            fragment.setTimerMinutes((int) value, false);
        }
    }

    /**
     * Static accessors that expose the fragment's private state to code outside the instance.
     */
    public static final Listener getListener(TimerFragment fragment) {
        return fragment.listener;
    }

    public static final SharedPreferences getPreferences(TimerFragment fragment) {
        return fragment.preferences;
    }

    public static final int getTimerMinutes(TimerFragment fragment) {
        return fragment.timerMinutes;
    }

    @Override
    public void onAttach(Context context) {

        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // A host that does not implement Listener still works; events, stop calls and the
        // controller are then skipped.
        if (context instanceof Listener) {
            this.listener = (Listener) context;
        }

        // Preferences must be set here before onResume or any setTimerMinutes call reads or writes them.
        this.preferences = context.getSharedPreferences("HKRadio", Context.MODE_PRIVATE);
    }

    // Callbacks implemented by the host context.
    public interface Listener {
        /**
         * Receives UI events by name: "Set Time" carries the minutes, while "Start" and "Cancel"
         * carry null.
         */
        void onEvent(String ev, Integer value);
        /**
         * Returns the controller that sends beats to the given listener; the fragment treats a
         * null result as having no controller.
         */
        SleepTimer attachController(TimeBeatListener listener);
        void onStop();
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Returns a new TimerFragment built with no arguments.
         */
        public final TimerFragment create() {
            return new TimerFragment();
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
