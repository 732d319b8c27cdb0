/*
 * Binds the retailer_search_fragment layout: a ConstraintLayout holding a RecyclerView, two plain
 * separator views, a ComposeCustomSearchView and an included toolbar. inflate hands the freshly
 * inflated root to bind. bind resolves each child by id in field order. For the toolbar it passes
 * the found include root to ToolbarLayoutBinding.bind, so callers get a nested binding rather than
 * a bare View. Any absent id aborts with a NullPointerException naming that id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.customcontrols.customsearch.ComposeCustomSearchView;

public final class RetailerSearchFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView filterRecyclerView;

  @NonNull
  public final View filterSearchSeparator;

  @NonNull
  public final View filterTitleSeparator;

  @NonNull
  public final ComposeCustomSearchView linkNinjaSearchView;

  /**
   * Nested binding for the included toolbar, built from the view found under R.id.toolbar_include;
   * that view's own children are resolved by ToolbarLayoutBinding, not here.
   */
  @NonNull
  public final ToolbarLayoutBinding toolbarInclude;

  private RetailerSearchFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView filterRecyclerView, @NonNull View filterSearchSeparator,
      @NonNull View filterTitleSeparator, @NonNull ComposeCustomSearchView linkNinjaSearchView,
      @NonNull ToolbarLayoutBinding toolbarInclude) {
    this.rootView = rootView;
    this.filterRecyclerView = filterRecyclerView;
    this.filterSearchSeparator = filterSearchSeparator;
    this.filterTitleSeparator = filterTitleSeparator;
    this.linkNinjaSearchView = linkNinjaSearchView;
    this.toolbarInclude = toolbarInclude;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RetailerSearchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RetailerSearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.retailer_search_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RetailerSearchFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.filter_recycler_view;
      RecyclerView filterRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (filterRecyclerView == null) {
        break missingId;
      }

      id = R.id.filter_search_separator;
      // The separators are typed as plain View, so any view class carrying these ids satisfies the
      // lookup.
      View filterSearchSeparator = ViewBindings.findChildViewById(rootView, id);
      if (filterSearchSeparator == null) {
        break missingId;
      }

      id = R.id.filter_title_separator;
      View filterTitleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (filterTitleSeparator == null) {
        break missingId;
      }

      id = R.id.link_ninja_search_view;
      // The assignment casts implicitly, so the view under this id must be a
      // ComposeCustomSearchView or a subclass, or a ClassCastException is thrown here.
      ComposeCustomSearchView linkNinjaSearchView = ViewBindings.findChildViewById(rootView, id);
      if (linkNinjaSearchView == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      // The include is first looked up as a plain View and checked here, so a missing include is
      // reported by its own id before ToolbarLayoutBinding.bind runs on it.
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      ToolbarLayoutBinding binding_toolbarInclude = ToolbarLayoutBinding.bind(toolbarInclude);

      return new RetailerSearchFragmentBinding((ConstraintLayout) rootView, filterRecyclerView,
          filterSearchSeparator, filterTitleSeparator, linkNinjaSearchView,
          binding_toolbarInclude);
    }
    // Reached only through a break; id still holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
