/*
 * Finds the four mini-player views inside a layout that is included in another screen and keeps
 * references to them. It offers bind only, which takes a root view already inflated elsewhere. A
 * missing view makes construction fail at once.
 */
package app.layout;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galdabex.radioapp.R;

import viewutil.ViewLookup;

/**
 * Holds the views of the mini player (station logo, title, status line and play/pause button);
 * every field is non-null once built.
 */
public final class IncludedLayoutBinding {
  /**
   * Root of the included layout, returned by getRoot.
   */
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView status;

  @NonNull
  public final ImageButton playPause;

  private IncludedLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView logo,
      @NonNull TextView title, @NonNull TextView status, @NonNull ImageButton playPause) {
    this.rootView = rootView;
    this.logo = logo;
    this.title = title;
    this.status = status;
    this.playPause = playPause;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludedLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one is reported by its resource name.
    int id;
    // The lookups run logo, title, status, play/pause and stop at the first null, so only that
    // view is named in the error.
    missingId: {
      id = R.id.mini_player_logo;
      ImageView logo = (ImageView) ViewLookup.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.mini_player_title;
      TextView title = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.mini_player_status;
      TextView status = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.mini_player_play_pause;
      ImageButton playPause = (ImageButton) ViewLookup.findChildViewById(rootView, id);
      if (playPause == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout or this cast throws ClassCastException.
      return new IncludedLayoutBinding((ConstraintLayout) rootView, logo, title, status,
          playPause);
    }
    // For example, a layout without the status view fails with a message that ends in
    // id/mini_player_status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
