/*
 * Binds the fragment_favorites_container_layout, rooted at a RelativeLayout. It holds an
 * AppBarLayout, a tab layout with a separator view and a view pager, plus two included layouts
 * wrapped as nested bindings: the global search toolbar and the no-auth page. bind looks up the
 * six ids in field order. For each include, it checks that the found view is non-null and then
 * passes it to that include's own bind. The first plain lookup that returns null stops the walk
 * and is reported by resource name, so a successful return has every field set.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.utilities.SwipeDisabledViewPager;

public final class FragmentFavoritesContainerLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TabLayout favoritesTablayout;

  @NonNull
  public final View favoritesTablayoutSeparator;

  @NonNull
  public final GlobalSearchToolbarBinding globalSearchToolbar;

  /**
   * Nested binding for the no-auth page, built by NoAuthTabPageBinding.bind from the view under
   * R.id.no_auth_layout.
   */
  @NonNull
  public final NoAuthTabPageBinding noAuthLayout;

  @NonNull
  public final AppBarLayout toolbarLayout;

  /**
   * Declared with the SwipeDisabledViewPager type, so the view under R.id.view_pager must be of
   * that class or bind fails with ClassCastException.
   */
  @NonNull
  public final SwipeDisabledViewPager viewPager;

  private FragmentFavoritesContainerLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TabLayout favoritesTablayout, @NonNull View favoritesTablayoutSeparator,
      @NonNull GlobalSearchToolbarBinding globalSearchToolbar,
      @NonNull NoAuthTabPageBinding noAuthLayout, @NonNull AppBarLayout toolbarLayout,
      @NonNull SwipeDisabledViewPager viewPager) {
    this.rootView = rootView;
    this.favoritesTablayout = favoritesTablayout;
    this.favoritesTablayoutSeparator = favoritesTablayoutSeparator;
    this.globalSearchToolbar = globalSearchToolbar;
    this.noAuthLayout = noAuthLayout;
    this.toolbarLayout = toolbarLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavoritesContainerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavoritesContainerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached. The explicit addView below attaches the view to parent only when
    // attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_favorites_container_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavoritesContainerLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a failure can report which view is missing.
    int id;
    missingId: {
      id = R.id.favorites_tablayout;
      TabLayout favoritesTablayout = ViewBindings.findChildViewById(rootView, id);
      if (favoritesTablayout == null) {
        break missingId;
      }

      id = R.id.favorites_tablayout_separator;
      View favoritesTablayoutSeparator = ViewBindings.findChildViewById(rootView, id);
      if (favoritesTablayoutSeparator == null) {
        break missingId;
      }

      id = R.id.global_search_toolbar;
      View globalSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (globalSearchToolbar == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so an error thrown from the nested bind surfaces before
      // no_auth_layout, toolbar_layout or view_pager are checked.
      GlobalSearchToolbarBinding binding_globalSearchToolbar = GlobalSearchToolbarBinding.bind(globalSearchToolbar);

      id = R.id.no_auth_layout;
      View noAuthLayout = ViewBindings.findChildViewById(rootView, id);
      if (noAuthLayout == null) {
        break missingId;
      }
      // Follows the same pattern as the toolbar: id is set to no_auth_layout before the lookup, so
      // only a missing include root reaches the shared error below.
      NoAuthTabPageBinding binding_noAuthLayout = NoAuthTabPageBinding.bind(noAuthLayout);

      id = R.id.toolbar_layout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      SwipeDisabledViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new FragmentFavoritesContainerLayoutBinding((RelativeLayout) rootView,
          favoritesTablayout, favoritesTablayoutSeparator, binding_globalSearchToolbar,
          binding_noAuthLayout, toolbarLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
