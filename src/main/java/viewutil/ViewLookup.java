/*
 * Gives binding classes one static way to look up a child view; findViewById also matches rootView
 * itself, and the private constructor keeps the class from being instantiated.
 */
package viewutil;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The lookup the binding classes in app.layout use to find their views.
 */
public final class ViewLookup {
  private ViewLookup() {
  }

  /** Returns the view with this id inside rootView, or null when there is none. */
  @Nullable
  public static View findChildViewById(@NonNull View rootView, @IdRes int id) {
    return rootView.findViewById(id);
  }
}
