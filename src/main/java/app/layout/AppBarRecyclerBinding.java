/*
 * Builds a typed holder for the app_bar_recycler layout, either by inflating it or by wrapping a
 * view tree that already exists. Both inflate paths end in bind, which fetches the app bar,
 * recycler view and toolbar by id and throws if any is absent. The constructor is private and bind
 * calls it only with all views found, so every instance has all fields set.
 */
package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galdabex.radioapp.R;
import com.google.android.material.appbar.AppBarLayout;

import viewutil.ViewLookup;

public final class AppBarRecyclerBinding {
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  private AppBarRecyclerBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no parent to derive layout params from, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the parent only supplies layout params; attaching happens
    // below, and a true attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.app_bar_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarRecyclerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one is reported by its resource name.
    int id;
    // Lookups run in a fixed order and the first null one ends the block, so views after it are
    // never looked up.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = (AppBarLayout) ViewLookup.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.app_bar_recycler_recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewLookup.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewLookup.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast is reached only after all three lookups succeed, so a root of the wrong type
      // shows up as a ClassCastException here rather than the missing-view error.
      return new AppBarRecyclerBinding((ConstraintLayout) rootView, appBar, recyclerView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
