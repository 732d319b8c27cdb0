/*
 * Wraps the wish_collecton_viewer_fragment resource. Its ConstraintLayout root holds a
 * ComposeView, a LinearLayout and three included layouts, each included layout wrapped in its own
 * binding class. Both inflate overloads end in bind. bind resolves each id in turn, passes each
 * included view to that binding's own bind, and builds the instance only when every lookup
 * succeeds. A missing id throws a NullPointerException naming the resource.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class WishCollectonViewerFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView composeView;

  /**
   * This is a nested binding for an included layout; its child views are resolved by
   * GlobalSearchToolbarBinding.bind while this binding is built.
   */
  @NonNull
  public final GlobalSearchToolbarBinding globalSearchToolbar;

  @NonNull
  public final NoAuthTabPageBinding noAuthLayout;

  @NonNull
  public final ToolbarLayoutBinding toolbar;

  @NonNull
  public final LinearLayout toolbarLayout;

  /**
   * No id lookup fills this field. bind assigns the root view itself, so this field and getRoot()
   * return the same object.
   */
  @NonNull
  public final ConstraintLayout wishCollectionsLayout;

  private WishCollectonViewerFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView composeView, @NonNull GlobalSearchToolbarBinding globalSearchToolbar,
      @NonNull NoAuthTabPageBinding noAuthLayout, @NonNull ToolbarLayoutBinding toolbar,
      @NonNull LinearLayout toolbarLayout, @NonNull ConstraintLayout wishCollectionsLayout) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.globalSearchToolbar = globalSearchToolbar;
    this.noAuthLayout = noAuthLayout;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.wishCollectionsLayout = wishCollectionsLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WishCollectonViewerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WishCollectonViewerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached. The addView below attaches it only on request, and
    // that call needs a non-null parent.
    View root = inflater.inflate(R.layout.wish_collecton_viewer_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WishCollectonViewerFragmentBinding bind(@NonNull View rootView) {
    // id keeps the last id tried, so after a break the error message can name the view that was
    // not found.
    int id;
    missingId: {
      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.global_search_toolbar;
      View globalSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (globalSearchToolbar == null) {
        break missingId;
      }
      // The included view goes straight to its binding's bind. Any exception from that call
      // propagates out here, before the remaining ids are checked.
      GlobalSearchToolbarBinding binding_globalSearchToolbar = GlobalSearchToolbarBinding.bind(globalSearchToolbar);

      id = R.id.no_auth_layout;
      View noAuthLayout = ViewBindings.findChildViewById(rootView, id);
      if (noAuthLayout == null) {
        break missingId;
      }
      NoAuthTabPageBinding binding_noAuthLayout = NoAuthTabPageBinding.bind(noAuthLayout);

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarLayoutBinding binding_toolbar = ToolbarLayoutBinding.bind(toolbar);

      id = R.id.toolbar_layout;
      LinearLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // The root fills this field without a lookup, so this cast runs ahead of the constructor
      // call's identical cast. Either cast throws ClassCastException if rootView is not a
      // ConstraintLayout.
      ConstraintLayout wishCollectionsLayout = (ConstraintLayout) rootView;

      return new WishCollectonViewerFragmentBinding((ConstraintLayout) rootView, composeView,
          binding_globalSearchToolbar, binding_noAuthLayout, binding_toolbar, toolbarLayout,
          wishCollectionsLayout);
    }
    // This line is reached only via break. id then holds the failed lookup, and getResourceName
    // turns it into a readable name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
