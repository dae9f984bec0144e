/*
 * Finds the four views of a station row once and keeps direct references to them, so an adapter
 * can fill the row without searching its view tree again. inflate builds the row from the
 * station_item layout and hands it to bind, while bind alone wraps a row inflated elsewhere. A
 * layout that lacks one of the views fails at once, not at first use.
 */
package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galdabex.radioapp.R;

import viewutil.ViewLookup;

/**
 * Holds the views of one station row (logo, title, description and favorite checkbox); every field
 * is non-null once built.
 */
public final class StationItemBinding {
  /**
   * The row's outermost view, which getRoot hands to the list that shows the row.
   */
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView description;

  @NonNull
  public final CheckBox checkbox;

  private StationItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView logo,
      @NonNull TextView title, @NonNull TextView description, @NonNull CheckBox checkbox) {
    this.rootView = rootView;
    this.logo = logo;
    this.title = title;
    this.description = description;
    this.checkbox = checkbox;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent is still passed to the inflater so the root gets layout params suited to it.
   * attachToParent only decides whether the view is also added to that parent.
   */
  @NonNull
  public static StationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the root view itself is returned for bind.
    View root = inflater.inflate(R.layout.station_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StationItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one is reported by its resource name.
    int id;
    // The lookups run logo, title, description, checkbox and stop at the first null, so only the
    // first missing view is named.
    missingId: {
      id = R.id.station_item_logo;
      ImageView logo = (ImageView) ViewLookup.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.station_item_title;
      TextView title = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.station_item_description;
      TextView description = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.station_item_checkbox;
      CheckBox checkbox = (CheckBox) ViewLookup.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout or this cast throws ClassCastException.
      return new StationItemBinding((ConstraintLayout) rootView, logo, title, description,
          checkbox);
    }
    // For example, a row without the checkbox fails with a message that ends in
    // id/station_item_checkbox.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
