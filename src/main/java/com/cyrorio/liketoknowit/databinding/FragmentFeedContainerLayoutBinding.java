/*
 * Gives one object that holds every needed part of the feed container layout: its RelativeLayout
 * root, a search toolbar wrapped in its own nested binding, a tab layout, two app bars and a
 * SwipeDisabledViewPager. Either inflate builds the view tree and passes it to bind, or a caller
 * hands bind a tree that was inflated elsewhere. bind looks up each part once, in a fixed order,
 * and throws as soon as one is absent, so a returned binding never holds a null field.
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

public final class FragmentFeedContainerLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout feedContainerLayout;

  @NonNull
  public final GlobalSearchToolbarBinding globalSearchToolbar;

  @NonNull
  public final TabLayout suggestedFollowingTablayout;

  @NonNull
  public final AppBarLayout tabbarLayout;

  @NonNull
  public final AppBarLayout toolbarLayout;

  @NonNull
  public final SwipeDisabledViewPager viewPager;

  private FragmentFeedContainerLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout feedContainerLayout,
      @NonNull GlobalSearchToolbarBinding globalSearchToolbar,
      @NonNull TabLayout suggestedFollowingTablayout, @NonNull AppBarLayout tabbarLayout,
      @NonNull AppBarLayout toolbarLayout, @NonNull SwipeDisabledViewPager viewPager) {
    this.rootView = rootView;
    this.feedContainerLayout = feedContainerLayout;
    this.globalSearchToolbar = globalSearchToolbar;
    this.suggestedFollowingTablayout = suggestedFollowingTablayout;
    this.tabbarLayout = tabbarLayout;
    this.toolbarLayout = toolbarLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedContainerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the new tree gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedContainerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attaching is asked for, so the parent only supplies
    // layout params and the view is added by hand below. A true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_feed_container_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedContainerLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The root is the container field itself, so a root that is not a RelativeLayout fails here
      // with ClassCastException before any lookup runs.
      RelativeLayout feedContainerLayout = (RelativeLayout) rootView;

      id = R.id.global_search_toolbar;
      // findChildViewById searches below rootView, not rootView itself. A null result jumps to the
      // throw with id still holding this view's id.
      View globalSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (globalSearchToolbar == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so its outcome comes before any of the
      // checks below.
      GlobalSearchToolbarBinding binding_globalSearchToolbar = GlobalSearchToolbarBinding.bind(globalSearchToolbar);

      id = R.id.suggested_following_tablayout;
      TabLayout suggestedFollowingTablayout = ViewBindings.findChildViewById(rootView, id);
      if (suggestedFollowingTablayout == null) {
        break missingId;
      }

      id = R.id.tabbar_layout;
      AppBarLayout tabbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabbarLayout == null) {
        break missingId;
      }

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

      return new FragmentFeedContainerLayoutBinding((RelativeLayout) rootView, feedContainerLayout,
          binding_globalSearchToolbar, suggestedFollowingTablayout, tabbarLayout, toolbarLayout,
          viewPager);
    }
    // Reached only by a break, so id holds the first missing id in check order. For example, if
    // both tabbar_layout and view_pager are absent, the message names tabbar_layout and never
    // reaches view_pager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
