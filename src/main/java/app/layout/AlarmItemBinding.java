/*
 * Finds the four views of an alarm-list row once and keeps direct references to them, so a list
 * can fill the row without searching its view tree again. inflate builds the row from its layout
 * and hands it to bind, while bind alone wraps a row inflated elsewhere. Either path fails at once
 * if the layout lacks one of the views.
 */
package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galdabex.radioapp.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

import viewutil.ViewLookup;

/**
 * Holds the views of one alarm row (time, repeat days, stations and the on/off switch); every
 * field is non-null once built.
 */
public final class AlarmItemBinding {
  /**
   * The row's outermost view, which getRoot hands to whatever adds the row to a list or parent.
   */
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView timeLabel;

  @NonNull
  public final TextView repeatLabel;

  @NonNull
  public final TextView stationLabel;

  @NonNull
  public final SwitchMaterial enabledSwitch;

  private AlarmItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView timeLabel,
      @NonNull TextView repeatLabel, @NonNull TextView stationLabel,
      @NonNull SwitchMaterial enabledSwitch) {
    this.rootView = rootView;
    this.timeLabel = timeLabel;
    this.repeatLabel = repeatLabel;
    this.stationLabel = stationLabel;
    this.enabledSwitch = enabledSwitch;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent is still passed to the inflater, even when the row is not attached, so the root gets
   * layout params that suit that parent.
   */
  @NonNull
  public static AlarmItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the root view itself is returned for bind.
    View root = inflater.inflate(R.layout.alarm_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one is reported by its resource name.
    int id;
    // Each lookup breaks out of this block at the first null. A row missing several views
    // therefore reports only the first one, in the order time, repeat, station, switch.
    missingId: {
      id = R.id.alarm_item_time;
      TextView timeLabel = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }

      id = R.id.alarm_item_repeat;
      TextView repeatLabel = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (repeatLabel == null) {
        break missingId;
      }

      id = R.id.alarm_item_station;
      TextView stationLabel = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (stationLabel == null) {
        break missingId;
      }

      id = R.id.alarm_item_switch;
      SwitchMaterial enabledSwitch = (SwitchMaterial) ViewLookup.findChildViewById(rootView, id);
      if (enabledSwitch == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout or this cast throws ClassCastException.
      return new AlarmItemBinding((ConstraintLayout) rootView, timeLabel, repeatLabel,
          stationLabel, enabledSwitch);
    }
    // getResourceName gives the full name, of the form package:id/alarm_item_switch, and the error
    // carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
