/*
 * Gives typed access to the views of the ltk_viewer_fragment layout, whose root is a
 * CoordinatorLayout. inflate builds the tree and passes it to bind, which finds seven required
 * views by id in order. The view found under global_search_toolbar is not stored directly. It is
 * wrapped by GlobalSearchToolbarBinding.bind, so that field holds a binding through which the
 * included layout's views are reached. The constructor runs only after every lookup succeeds.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.compose.profile.xmlviews.ProfileXmlView;

public final class LtkViewerFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot, typed as CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Typed as plain View, so a view of any class with the coachmark_anchor id satisfies bind.
   */
  @NonNull
  public final View coachmarkAnchor;

  @NonNull
  public final FragmentContainerView followMoreFragmentContainer;

  /**
   * A binding rather than a view, built by GlobalSearchToolbarBinding.bind from the view found
   * under the global_search_toolbar id.
   */
  @NonNull
  public final GlobalSearchToolbarBinding globalSearchToolbar;

  @NonNull
  public final ImageView navigationIcon;

  @NonNull
  public final ProfileXmlView profileView;

  @NonNull
  public final RecyclerView recyclerView;

  private LtkViewerFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull View coachmarkAnchor,
      @NonNull FragmentContainerView followMoreFragmentContainer,
      @NonNull GlobalSearchToolbarBinding globalSearchToolbar, @NonNull ImageView navigationIcon,
      @NonNull ProfileXmlView profileView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.coachmarkAnchor = coachmarkAnchor;
    this.followMoreFragmentContainer = followMoreFragmentContainer;
    this.globalSearchToolbar = globalSearchToolbar;
    this.navigationIcon = navigationIcon;
    this.profileView = profileView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LtkViewerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LtkViewerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the layout root, not the parent, comes back for bind.
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.ltk_viewer_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups use findChildViewById, which searches below rootView only. The first id that comes
   * back null ends the block and is thrown, so if app_bar_layout is missing, nothing after it is
   * looked up.
   */
  @NonNull
  public static LtkViewerFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.coachmark_anchor;
      View coachmarkAnchor = ViewBindings.findChildViewById(rootView, id);
      if (coachmarkAnchor == null) {
        break missingId;
      }

      id = R.id.follow_more_fragment_container;
      FragmentContainerView followMoreFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (followMoreFragmentContainer == null) {
        break missingId;
      }

      id = R.id.global_search_toolbar;
      // Looked up as a plain View because it is only handed on to the nested binding's bind.
      View globalSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (globalSearchToolbar == null) {
        break missingId;
      }
      // Called in the middle of the lookups, before navigation_icon, profile_view and
      // recycler_view are checked. Its result is what the globalSearchToolbar field holds.
      GlobalSearchToolbarBinding binding_globalSearchToolbar = GlobalSearchToolbarBinding.bind(globalSearchToolbar);

      id = R.id.navigation_icon;
      ImageView navigationIcon = ViewBindings.findChildViewById(rootView, id);
      if (navigationIcon == null) {
        break missingId;
      }

      id = R.id.profile_view;
      ProfileXmlView profileView = ViewBindings.findChildViewById(rootView, id);
      if (profileView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root cast requires a CoordinatorLayout and happens only after all seven lookups pass.
      return new LtkViewerFragmentBinding((CoordinatorLayout) rootView, appBarLayout,
          coachmarkAnchor, followMoreFragmentContainer, binding_globalSearchToolbar, navigationIcon,
          profileView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
