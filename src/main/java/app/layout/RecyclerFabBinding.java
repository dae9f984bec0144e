/*
 * Collects the views of the recycler_fab layout into one holder: a recycler view, a card, a title,
 * four buttons, two linear rows, a floating action button and a material action button. bind
 * fetches all eleven by id in the order the constructor takes them and throws naming the first one
 * absent; inflate creates the root, optionally adds it to a parent, and defers to bind.
 */
package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galdabex.radioapp.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import viewutil.ViewLookup;

public final class RecyclerFabBinding {
  /**
   * Root of the tree, cast to ConstraintLayout in bind and returned by getRoot.
   */
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final TextView title;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  /**
   * Looked up by its own id even though the buttons are separate fields; bind does not derive any
   * button from this row.
   */
  @NonNull
  public final LinearLayout firstRow;

  @NonNull
  public final Button thirdButton;

  @NonNull
  public final Button fourthButton;

  @NonNull
  public final LinearLayout secondRow;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Found under the recycler_fab_action_button id, not a shared action_button id.
   */
  @NonNull
  public final MaterialButton actionButton;

  /**
   * Private; bind is the only caller, so every argument has already been found and cast.
   */
  private RecyclerFabBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull MaterialCardView card,
      @NonNull TextView title, @NonNull Button firstButton, @NonNull Button secondButton,
      @NonNull LinearLayout firstRow, @NonNull Button thirdButton, @NonNull Button fourthButton,
      @NonNull LinearLayout secondRow, @NonNull FloatingActionButton fab,
      @NonNull MaterialButton actionButton) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.card = card;
    this.title = title;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.firstRow = firstRow;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
    this.secondRow = secondRow;
    this.fab = fab;
    this.actionButton = actionButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerFabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; a true attachToParent with no parent fails at
    // addView.
    View root = inflater.inflate(R.layout.recycler_fab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerFabBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one is reported by its resource name.
    int id;
    // Checks follow the constructor's argument order, so the reported id is the earliest absent
    // one in that order, and views after it are never looked up.
    missingId: {
      id = R.id.recycler_fab_recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewLookup.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.card;
      MaterialCardView card = (MaterialCardView) ViewLookup.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.first_button;
      Button firstButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.second_button;
      Button secondButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.first_row;
      LinearLayout firstRow = (LinearLayout) ViewLookup.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }

      id = R.id.third_button;
      Button thirdButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.fourth_button;
      Button fourthButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (fourthButton == null) {
        break missingId;
      }

      id = R.id.second_row;
      LinearLayout secondRow = (LinearLayout) ViewLookup.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }

      id = R.id.fab;
      // A view under the fab id that is not a FloatingActionButton fails this cast with
      // ClassCastException rather than the missing-view error.
      FloatingActionButton fab = (FloatingActionButton) ViewLookup.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.recycler_fab_action_button;
      MaterialButton actionButton = (MaterialButton) ViewLookup.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned a view; the root cast can still throw if the
      // root is not a ConstraintLayout.
      return new RecyclerFabBinding((ConstraintLayout) rootView, recyclerView, card, title,
          firstButton, secondButton, firstRow, thirdButton, fourthButton, secondRow, fab,
          actionButton);
    }
    // Any break lands here with id on the missing view, whose resource name goes into the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
