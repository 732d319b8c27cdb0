/*
 * Binds the profile viewer layout: an app bar with a collapsing toolbar, avatar and background
 * images, name, about and follower text, two recycler views, a sort label and an included toolbar.
 * inflate creates the tree and passes it to bind. bind resolves thirteen descendants by id in
 * field order, wraps the toolbar include in a nested binding, and takes topLayout from the root
 * itself. A binding is returned only when every lookup succeeds; the first failure throws
 * NullPointerException naming that id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class PubFragmentProfileViewerLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView aboutYou;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * A view class from this app's widgets package. The avatar_image view in this layout must be of
   * that class, or the cast in bind fails.
   */
  @NonNull
  public final RsGlideImageView avatarImage;

  @NonNull
  public final RelativeLayout avatarLayout;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final TextView followers;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RecyclerView recyclerViewFilter;

  @NonNull
  public final TextView sortedByView;

  /**
   * Nested binding over the included toolbar, of the same type the performance and notification
   * screens use.
   */
  @NonNull
  public final ToolbarLayoutBinding toolbarInclude;

  /**
   * Always the same instance as rootView; see bind.
   */
  @NonNull
  public final ConstraintLayout topLayout;

  private PubFragmentProfileViewerLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView aboutYou, @NonNull AppBarLayout appBarLayout,
      @NonNull RsGlideImageView avatarImage, @NonNull RelativeLayout avatarLayout,
      @NonNull ImageView backgroundImage, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull TextView displayName,
      @NonNull TextView followers, @NonNull RecyclerView recyclerView,
      @NonNull RecyclerView recyclerViewFilter, @NonNull TextView sortedByView,
      @NonNull ToolbarLayoutBinding toolbarInclude, @NonNull ConstraintLayout topLayout) {
    this.rootView = rootView;
    this.aboutYou = aboutYou;
    this.appBarLayout = appBarLayout;
    this.avatarImage = avatarImage;
    this.avatarLayout = avatarLayout;
    this.backgroundImage = backgroundImage;
    this.collapsingToolbar = collapsingToolbar;
    this.coordinatorLayout = coordinatorLayout;
    this.displayName = displayName;
    this.followers = followers;
    this.recyclerView = recyclerView;
    this.recyclerViewFilter = recyclerViewFilter;
    this.sortedByView = sortedByView;
    this.toolbarInclude = toolbarInclude;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentProfileViewerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentProfileViewerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so bind receives the ConstraintLayout root. Attaching afterwards
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.pub_fragment_profile_viewer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentProfileViewerLayoutBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.about_you;
      TextView aboutYou = ViewBindings.findChildViewById(rootView, id);
      if (aboutYou == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      // Material and coordinator views are found the same way as plain widgets; only the static
      // type of the local differs. A class mismatch in the layout throws ClassCastException here.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.avatar_image;
      RsGlideImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.avatar_layout;
      RelativeLayout avatarLayout = ViewBindings.findChildViewById(rootView, id);
      if (avatarLayout == null) {
        break missingId;
      }

      id = R.id.background_image;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.display_name;
      TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.followers;
      TextView followers = ViewBindings.findChildViewById(rootView, id);
      if (followers == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.recycler_view_filter;
      // recycler_view and recycler_view_filter are separate ids bound to separate fields. Because
      // both are RecyclerViews, swapping them in the layout would not make bind fail.
      RecyclerView recyclerViewFilter = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewFilter == null) {
        break missingId;
      }

      id = R.id.sorted_by_view;
      TextView sortedByView = ViewBindings.findChildViewById(rootView, id);
      if (sortedByView == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // The toolbar binding is built after all twelve earlier lookups have succeeded.
      ToolbarLayoutBinding binding_toolbarInclude = ToolbarLayoutBinding.bind(toolbarInclude);

      // topLayout is the root itself, cast rather than searched, so no missing-id check covers it.
      // It and getRoot() return the same object.
      ConstraintLayout topLayout = (ConstraintLayout) rootView;

      return new PubFragmentProfileViewerLayoutBinding((ConstraintLayout) rootView, aboutYou,
          appBarLayout, avatarImage, avatarLayout, backgroundImage, collapsingToolbar,
          coordinatorLayout, displayName, followers, recyclerView, recyclerViewFilter,
          sortedByView, binding_toolbarInclude, topLayout);
    }
    // Example: if followers is missing, the lookups end there, the four later ids from
    // recycler_view through toolbar_include are never checked, and the message ends in
    // id/followers.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
