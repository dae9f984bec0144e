/*
 * Inflates the chip_slider layout or wraps an existing tree, collecting its six chips, chip group,
 * action button, slider and four text labels into one holder with final fields. bind is the single
 * place the views are fetched: it walks thirteen ids in a fixed order, returns a filled holder
 * when all are found, and otherwise throws naming the first absent id. inflate delegates to bind
 * after optionally adding the new root to the given parent, so callers get the same checks either
 * way.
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.slider.Slider;

import viewutil.ViewLookup;

public final class ChipSliderBinding {
  /**
   * Root of the bound tree, reachable only through getRoot and kept apart from the public view
   * fields.
   */
  private final ConstraintLayout rootView;

  /**
   * The chip fields are looked up individually by id, not read out of chipGroup, so each needs its
   * own id in the layout.
   */
  @NonNull
  public final Chip chipOne;

  @NonNull
  public final Chip chipTwo;

  @NonNull
  public final Chip chipThree;

  @NonNull
  public final Chip chipFour;

  @NonNull
  public final Chip chipFive;

  @NonNull
  public final Chip chipSix;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final Slider slider;

  @NonNull
  public final TextView valueLabel;

  @NonNull
  public final TextView minLabel;

  @NonNull
  public final TextView maxLabel;

  @NonNull
  public final TextView hintLabel;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ChipSliderBinding(@NonNull ConstraintLayout rootView, @NonNull Chip chipOne,
      @NonNull Chip chipTwo, @NonNull Chip chipThree, @NonNull Chip chipFour,
      @NonNull Chip chipFive, @NonNull Chip chipSix, @NonNull ChipGroup chipGroup,
      @NonNull MaterialButton actionButton, @NonNull Slider slider, @NonNull TextView valueLabel,
      @NonNull TextView minLabel, @NonNull TextView maxLabel, @NonNull TextView hintLabel) {
    this.rootView = rootView;
    this.chipOne = chipOne;
    this.chipTwo = chipTwo;
    this.chipThree = chipThree;
    this.chipFour = chipFour;
    this.chipFive = chipFive;
    this.chipSix = chipSix;
    this.chipGroup = chipGroup;
    this.actionButton = actionButton;
    this.slider = slider;
    this.valueLabel = valueLabel;
    this.minLabel = minLabel;
    this.maxLabel = maxLabel;
    this.hintLabel = hintLabel;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChipSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only a layout-params source here; adding happens in the next step, and a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.chip_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChipSliderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one is reported by its resource name.
    int id;
    // The order of the checks below decides which id is named when several views are absent: the
    // earliest one wins.
    missingId: {
      id = R.id.chip_one;
      Chip chipOne = (Chip) ViewLookup.findChildViewById(rootView, id);
      if (chipOne == null) {
        break missingId;
      }

      id = R.id.chip_two;
      Chip chipTwo = (Chip) ViewLookup.findChildViewById(rootView, id);
      if (chipTwo == null) {
        break missingId;
      }

      id = R.id.chip_three;
      Chip chipThree = (Chip) ViewLookup.findChildViewById(rootView, id);
      if (chipThree == null) {
        break missingId;
      }

      id = R.id.chip_four;
      Chip chipFour = (Chip) ViewLookup.findChildViewById(rootView, id);
      if (chipFour == null) {
        break missingId;
      }

      id = R.id.chip_five;
      Chip chipFive = (Chip) ViewLookup.findChildViewById(rootView, id);
      if (chipFive == null) {
        break missingId;
      }

      id = R.id.chip_six;
      Chip chipSix = (Chip) ViewLookup.findChildViewById(rootView, id);
      if (chipSix == null) {
        break missingId;
      }

      id = R.id.chip_group;
      // The group is checked after all six chips, so a missing chip is reported before a missing
      // group.
      ChipGroup chipGroup = (ChipGroup) ViewLookup.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.action_button;
      MaterialButton actionButton = (MaterialButton) ViewLookup.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // A view found under this id that is not a Slider throws ClassCastException rather than the
      // missing-view error.
      id = R.id.slider;
      Slider slider = (Slider) ViewLookup.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.value_label;
      TextView valueLabel = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (valueLabel == null) {
        break missingId;
      }

      id = R.id.min_label;
      TextView minLabel = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (minLabel == null) {
        break missingId;
      }

      id = R.id.max_label;
      TextView maxLabel = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (maxLabel == null) {
        break missingId;
      }

      id = R.id.hint_label;
      TextView hintLabel = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (hintLabel == null) {
        break missingId;
      }

      // The root cast comes last; a root that is not a ConstraintLayout throws only once all
      // thirteen lookups have passed.
      return new ChipSliderBinding((ConstraintLayout) rootView, chipOne, chipTwo, chipThree,
          chipFour, chipFive, chipSix, chipGroup, actionButton, slider, valueLabel, minLabel,
          maxLabel, hintLabel);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
