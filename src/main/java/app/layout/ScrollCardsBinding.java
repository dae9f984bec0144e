/*
 * Gathers the views of the scroll_cards layout, whose root is a ScrollView, into a single holder:
 * a primary button, subtitle and close button, four cards, titles and subtitles for the first
 * three, one detail text, an edit button, seven option buttons and an icon. bind looks up all
 * twenty-three by id in the constructor's order and throws naming the first absent one, so a
 * returned holder has every field set. Both inflate overloads only create the root, optionally
 * attach it, and defer to bind.
 */
package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdabex.radioapp.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import viewutil.ViewLookup;

public final class ScrollCardsBinding {
  /**
   * Typed as ScrollView, unlike the ConstraintLayout roots of the other bindings here, so getRoot
   * returns a ScrollView.
   */
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ImageButton closeButton;

  /**
   * Each card and each text is fetched by its own id; bind does not tie a title to its card.
   */
  @NonNull
  public final MaterialCardView firstCard;

  @NonNull
  public final TextView firstTitle;

  @NonNull
  public final TextView firstSubtitle;

  @NonNull
  public final ImageButton editButton;

  @NonNull
  public final MaterialCardView secondCard;

  @NonNull
  public final TextView secondTitle;

  @NonNull
  public final TextView secondSubtitle;

  /**
   * The seven option buttons are separate fields rather than a collection, and bind checks each in
   * turn, one through seven.
   */
  @NonNull
  public final MaterialButton optionButtonOne;

  @NonNull
  public final MaterialButton optionButtonTwo;

  @NonNull
  public final MaterialButton optionButtonThree;

  @NonNull
  public final MaterialButton optionButtonFour;

  @NonNull
  public final MaterialButton optionButtonFive;

  @NonNull
  public final MaterialButton optionButtonSix;

  @NonNull
  public final MaterialButton optionButtonSeven;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final MaterialCardView thirdCard;

  @NonNull
  public final TextView thirdTitle;

  @NonNull
  public final TextView thirdSubtitle;

  @NonNull
  public final TextView thirdDetail;

  /**
   * Last field and last lookup in bind, so it is reported missing only when every earlier view was
   * found.
   */
  @NonNull
  public final MaterialCardView fourthCard;

  /**
   * Private; instances come only from bind, which passes the twenty-three views in this parameter
   * order.
   */
  private ScrollCardsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton primaryButton, @NonNull TextView subtitle,
      @NonNull ImageButton closeButton, @NonNull MaterialCardView firstCard,
      @NonNull TextView firstTitle, @NonNull TextView firstSubtitle,
      @NonNull ImageButton editButton, @NonNull MaterialCardView secondCard,
      @NonNull TextView secondTitle, @NonNull TextView secondSubtitle,
      @NonNull MaterialButton optionButtonOne, @NonNull MaterialButton optionButtonTwo,
      @NonNull MaterialButton optionButtonThree, @NonNull MaterialButton optionButtonFour,
      @NonNull MaterialButton optionButtonFive, @NonNull MaterialButton optionButtonSix,
      @NonNull MaterialButton optionButtonSeven, @NonNull ImageView icon,
      @NonNull MaterialCardView thirdCard, @NonNull TextView thirdTitle,
      @NonNull TextView thirdSubtitle, @NonNull TextView thirdDetail,
      @NonNull MaterialCardView fourthCard) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.subtitle = subtitle;
    this.closeButton = closeButton;
    this.firstCard = firstCard;
    this.firstTitle = firstTitle;
    this.firstSubtitle = firstSubtitle;
    this.editButton = editButton;
    this.secondCard = secondCard;
    this.secondTitle = secondTitle;
    this.secondSubtitle = secondSubtitle;
    this.optionButtonOne = optionButtonOne;
    this.optionButtonTwo = optionButtonTwo;
    this.optionButtonThree = optionButtonThree;
    this.optionButtonFour = optionButtonFour;
    this.optionButtonFive = optionButtonFive;
    this.optionButtonSix = optionButtonSix;
    this.optionButtonSeven = optionButtonSeven;
    this.icon = icon;
    this.thirdCard = thirdCard;
    this.thirdTitle = thirdTitle;
    this.thirdSubtitle = thirdSubtitle;
    this.thirdDetail = thirdDetail;
    this.fourthCard = fourthCard;
  }

  /**
   * Returns the same ScrollView that bind cast and stored.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollCardsBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument form with no parent and no attach, so the root gets no parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScrollCardsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false here and done below instead; a true attachToParent with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.scroll_cards, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollCardsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one is reported by its resource name.
    int id;
    // Each lookup below is one id, one cast and one null check; the first null ends the block and
    // skips all later lookups.
    missingId: {
      id = R.id.primary_button;
      MaterialButton primaryButton = (MaterialButton) ViewLookup.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // A view under close_button that is not an ImageButton throws ClassCastException, not the
      // missing-view error.
      id = R.id.close_button;
      ImageButton closeButton = (ImageButton) ViewLookup.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.first_card;
      MaterialCardView firstCard = (MaterialCardView) ViewLookup.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }

      id = R.id.first_title;
      TextView firstTitle = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (firstTitle == null) {
        break missingId;
      }

      id = R.id.first_subtitle;
      TextView firstSubtitle = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (firstSubtitle == null) {
        break missingId;
      }

      // The edit button is checked between the first card's texts and the second card, matching
      // the constructor order.
      id = R.id.edit_button;
      ImageButton editButton = (ImageButton) ViewLookup.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.second_card;
      MaterialCardView secondCard = (MaterialCardView) ViewLookup.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }

      id = R.id.second_title;
      TextView secondTitle = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (secondTitle == null) {
        break missingId;
      }

      id = R.id.second_subtitle;
      TextView secondSubtitle = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (secondSubtitle == null) {
        break missingId;
      }

      // Option buttons are checked one through seven in order, so a gap reports the
      // lowest-numbered missing one.
      id = R.id.option_button_one;
      MaterialButton optionButtonOne = (MaterialButton) ViewLookup.findChildViewById(rootView, id);
      if (optionButtonOne == null) {
        break missingId;
      }

      id = R.id.option_button_two;
      MaterialButton optionButtonTwo = (MaterialButton) ViewLookup.findChildViewById(rootView, id);
      if (optionButtonTwo == null) {
        break missingId;
      }

      id = R.id.option_button_three;
      MaterialButton optionButtonThree =
          (MaterialButton) ViewLookup.findChildViewById(rootView, id);
      if (optionButtonThree == null) {
        break missingId;
      }

      id = R.id.option_button_four;
      MaterialButton optionButtonFour = (MaterialButton) ViewLookup.findChildViewById(rootView, id);
      if (optionButtonFour == null) {
        break missingId;
      }

      id = R.id.option_button_five;
      MaterialButton optionButtonFive = (MaterialButton) ViewLookup.findChildViewById(rootView, id);
      if (optionButtonFive == null) {
        break missingId;
      }

      id = R.id.option_button_six;
      MaterialButton optionButtonSix = (MaterialButton) ViewLookup.findChildViewById(rootView, id);
      if (optionButtonSix == null) {
        break missingId;
      }

      id = R.id.option_button_seven;
      MaterialButton optionButtonSeven =
          (MaterialButton) ViewLookup.findChildViewById(rootView, id);
      if (optionButtonSeven == null) {
        break missingId;
      }

      // Example: with icon and third_card both absent, the block breaks here and the message names
      // icon; third_card is never looked up.
      id = R.id.icon;
      ImageView icon = (ImageView) ViewLookup.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // From here the third card and its three texts are checked, in the same order as their
      // fields.
      id = R.id.third_card;
      MaterialCardView thirdCard = (MaterialCardView) ViewLookup.findChildViewById(rootView, id);
      if (thirdCard == null) {
        break missingId;
      }

      id = R.id.third_title;
      TextView thirdTitle = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (thirdTitle == null) {
        break missingId;
      }

      id = R.id.third_subtitle;
      TextView thirdSubtitle = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (thirdSubtitle == null) {
        break missingId;
      }

      id = R.id.third_detail;
      TextView thirdDetail = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (thirdDetail == null) {
        break missingId;
      }

      // The fourth card has no title or subtitle lookups, so its check closes the sequence
      // directly after the third card's texts.
      id = R.id.fourth_card;
      MaterialCardView fourthCard = (MaterialCardView) ViewLookup.findChildViewById(rootView, id);
      if (fourthCard == null) {
        break missingId;
      }

      // The root cast to ScrollView runs only after all twenty-three lookups; a root of another
      // type throws ClassCastException here.
      return new ScrollCardsBinding((ScrollView) rootView, primaryButton, subtitle, closeButton,
          firstCard, firstTitle, firstSubtitle, editButton, secondCard, secondTitle, secondSubtitle,
          optionButtonOne, optionButtonTwo, optionButtonThree, optionButtonFour, optionButtonFive,
          optionButtonSix, optionButtonSeven, icon, thirdCard, thirdTitle, thirdSubtitle,
          thirdDetail, fourthCard);
    }
    // Only a break reaches this line; getResourceName turns the stored id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException carrying that name, and bind returns nothing on this
    // path.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
