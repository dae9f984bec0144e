/*
 * Bridges the Material slider's change events to TimerFragment: every value change, whether from
 * the user or from code, goes to the static TimerFragment.handleSliderChange, which decides
 * whether to act on it.
 */
package app.alarm.ui;

import com.google.android.material.slider.Slider;

// Forwards slider value changes to the fragment.
public final class SliderListenerAdapter implements Slider.OnChangeListener {
    public final TimerFragment owner;

    public SliderListenerAdapter(TimerFragment owner) {
        this.owner = owner;
    }

    /**
     * Entry point from the slider.
     */
    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        onSliderChange(slider, value, fromUser);
    }

    public final void onSliderChange(Slider slider, float value, boolean fromUser) {
        TimerFragment.handleSliderChange(owner, slider, value, fromUser);
    }
}
