/*
 * Gives typed access to the image_text layout's title, image and subtitle, either after inflating
 * it or over an existing tree. bind checks the three children by id and throws on the first absent
 * one; inflate only creates and optionally attaches the root before handing it to bind.
 */
package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galdabex.radioapp.R;

import viewutil.ViewLookup;

public final class ImageTextBinding {
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as the private root, so getRoot and content return one view.
   */
  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView subtitleText;

  private ImageTextBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout content,
      @NonNull TextView titleText, @NonNull ImageView image, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.content = content;
    this.titleText = titleText;
    this.image = image;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only; with attachToParent true it must be non-null, since
    // addView is then called on it.
    View root = inflater.inflate(R.layout.image_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageTextBinding bind(@NonNull View rootView) {
    // The root view doubles as the content layout.
    ConstraintLayout content = (ConstraintLayout) rootView;

    // id holds the view being looked up, so a missing one is reported by its resource name.
    int id;
    // The root was already cast above, so a non-ConstraintLayout root fails before any child is
    // looked up; after that, the first null child ends the block.
    missingId: {
      id = R.id.title_text;
      TextView titleText = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = (ImageView) ViewLookup.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      return new ImageTextBinding((ConstraintLayout) rootView, content, titleText, image,
          subtitleText);
    }
    // Only a null lookup reaches here, with id set to the child that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
