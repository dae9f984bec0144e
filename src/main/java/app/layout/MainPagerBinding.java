/*
 * Wraps the main_pager layout: its container frame, app bar, bottom navigation, view pager,
 * toolbar and an included sub-layout that gets a binding of its own. bind resolves them by id in a
 * fixed order, throwing with the name of the first absent view, and the inflate overloads just
 * produce a root and pass it to bind. The included part is bound as soon as its view is found, so
 * the holder exposes a nested IncludedLayoutBinding rather than a bare view.
 */
package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.galdabex.radioapp.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import viewutil.ViewLookup;

public final class MainPagerBinding {
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final BottomNavigationView bottomNav;

  /**
   * Nested binding built from the view with id included; that sub-layout's children are reached
   * through it, not through this class.
   */
  @NonNull
  public final IncludedLayoutBinding included;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final Toolbar toolbar;

  private MainPagerBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout container,
      @NonNull AppBarLayout appBar, @NonNull BottomNavigationView bottomNav,
      @NonNull IncludedLayoutBinding included, @NonNull ViewPager viewPager,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.container = container;
    this.appBar = appBar;
    this.bottomNav = bottomNav;
    this.included = included;
    this.viewPager = viewPager;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainPagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and no parent layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left false so adding stays with the step below; a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.main_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainPagerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.container;
      FrameLayout container = (FrameLayout) ViewLookup.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.app_bar;
      AppBarLayout appBar = (AppBarLayout) ViewLookup.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottom_nav;
      BottomNavigationView bottomNav =
          (BottomNavigationView) ViewLookup.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.included;
      // Kept as a plain View with no cast, since it is only handed to IncludedLayoutBinding.bind.
      View included = ViewLookup.findChildViewById(rootView, id);
      if (included == null) {
        break missingId;
      }
      // The nested bind runs before view_pager and toolbar are checked, so it is invoked even when
      // one of those is later found missing.
      IncludedLayoutBinding binding_included = IncludedLayoutBinding.bind(included);

      id = R.id.view_pager;
      ViewPager viewPager = (ViewPager) ViewLookup.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewLookup.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new MainPagerBinding((ConstraintLayout) rootView, container, appBar, bottomNav,
          binding_included, viewPager, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
