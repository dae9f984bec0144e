/*
 * Binds the terms page layout to typed fields: inflate builds the layout and hands its root to
 * bind, which looks up each required child and fails at once if any is missing. The root is cast
 * to LinearLayout, so the layout's root element must be one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.galdabex.radioapp.R;

import viewutil.ViewLookup;

/**
 * Holds the views of the terms / privacy page (layout terms_web_view), each looked up once in
 * bind, so every field is non-null once an instance exists.
 */
public final class TermsWebViewBinding {
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WebView webView;

  private TermsWebViewBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TermsWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TermsWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added afterwards, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.terms_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TermsWebViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one is reported by its resource name.
    int id;
    // The labelled block exits on the first missing view with its id left in id; finding both
    // views returns from inside the block.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewLookup.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = (WebView) ViewLookup.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new TermsWebViewBinding((LinearLayout) rootView, toolbar, webView);
    }
    // Reached only through a break; for a missing web view the message ends in the full resource
    // name of R.id.web_view, with package, type and entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
