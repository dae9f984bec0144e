/*
 * Binds the recycler_button layout's recycler view, button, label and divider to typed fields,
 * either from a fresh inflation or over an existing tree. bind looks the four views up in a fixed
 * order and throws with the first absent id's name, so a returned holder always has all four.
 */
package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galdabex.radioapp.R;

import viewutil.ViewLookup;

public final class RecyclerButtonBinding {
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView label;

  /**
   * Declared as a plain View, so any view type under the divider id is accepted.
   */
  @NonNull
  public final View divider;

  private RecyclerButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull Button button, @NonNull TextView label,
      @NonNull View divider) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.button = button;
    this.label = label;
    this.divider = divider;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.recycler_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerButtonBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one is reported by its resource name.
    int id;
    // The first null lookup breaks out with id naming that view; views after it in this order are
    // not looked up.
    missingId: {
      id = R.id.recycler_button_recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewLookup.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = (Button) ViewLookup.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.divider;
      // No cast here, so unlike the lookups above, a view of any class passes as long as it is
      // found.
      View divider = ViewLookup.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      return new RecyclerButtonBinding((ConstraintLayout) rootView, recyclerView, button, label,
          divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
