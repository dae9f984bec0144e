/*
 * Holds the recycler_only layout's root and its one recycler view, built by inflate or bind. bind
 * checks that single id and throws with its resource name when absent, so a returned holder never
 * has a null recycler view.
 */
package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galdabex.radioapp.R;

import viewutil.ViewLookup;

public final class RecyclerOnlyBinding {
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private RecyclerOnlyBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerOnlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout params only; attachToParent true needs it non-null, as
    // addView is called on it.
    View root = inflater.inflate(R.layout.recycler_only, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerOnlyBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.recycler_only_recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewLookup.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // With one lookup, the only missing-view failure names recycler_only_recycler_view; a
      // non-ConstraintLayout root fails this cast instead.
      return new RecyclerOnlyBinding((ConstraintLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
