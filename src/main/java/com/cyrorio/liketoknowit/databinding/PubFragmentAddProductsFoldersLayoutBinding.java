/*
 * Binds the add-products folders layout: a CoordinatorLayout root holding a pull-to-refresh
 * wrapper, a list, a fragment container and three included sections. The inflate overloads create
 * the views and delegate to bind. Bind checks six IDs in a fixed order, turns each include into
 * its own binding, and builds the object through the private constructor. The result exposes the
 * children as final public fields and the root through getRoot. The layout must contain every one
 * of these IDs, or bind throws.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout;

public final class PubFragmentAddProductsFoldersLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final PubBottomSheetProductDrawerLayoutBinding bottomSheetLayout;

  @NonNull
  public final PullRefreshLayout pullToRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final PubCustomViewSearchViewLayoutBinding searchViewInclude;

  @NonNull
  public final FragmentContainerView selectorContainer;

  @NonNull
  public final PubIncludeToolbarLayoutBinding toolbarInclude;

  private PubFragmentAddProductsFoldersLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull PubBottomSheetProductDrawerLayoutBinding bottomSheetLayout,
      @NonNull PullRefreshLayout pullToRefreshLayout, @NonNull RecyclerView recyclerView,
      @NonNull PubCustomViewSearchViewLayoutBinding searchViewInclude,
      @NonNull FragmentContainerView selectorContainer,
      @NonNull PubIncludeToolbarLayoutBinding toolbarInclude) {
    this.rootView = rootView;
    this.bottomSheetLayout = bottomSheetLayout;
    this.pullToRefreshLayout = pullToRefreshLayout;
    this.recyclerView = recyclerView;
    this.searchViewInclude = searchViewInclude;
    this.selectorContainer = selectorContainer;
    this.toolbarInclude = toolbarInclude;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentAddProductsFoldersLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the layout is inflated detached and gets no layout parameters from a
    // container; the caller must add it to a parent later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentAddProductsFoldersLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView separately keeps the attach step under
    // attachToParent. The parent is still given so the root gets matching layout parameters.
    View root = inflater.inflate(R.layout.pub_fragment_add_products_folders_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentAddProductsFoldersLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The block is left only by a break or by the return, so reaching the code after it always
    // means one lookup failed.
    missingId: {
      id = R.id.bottom_sheet_layout;
      View bottomSheetLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetLayout == null) {
        break missingId;
      }
      PubBottomSheetProductDrawerLayoutBinding bottomSheetLayoutBinding = PubBottomSheetProductDrawerLayoutBinding.bind(bottomSheetLayout);

      id = R.id.pull_to_refresh_layout;
      // The lookup is typed by the variable it is assigned to. A view with this ID but another
      // class fails with ClassCastException here, not with the missing-view message.
      PullRefreshLayout pullToRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (pullToRefreshLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_view_include;
      View searchViewInclude = ViewBindings.findChildViewById(rootView, id);
      if (searchViewInclude == null) {
        break missingId;
      }
      // The included search view is wrapped in its own binding, and that binding, not the raw
      // view, is stored in the field.
      PubCustomViewSearchViewLayoutBinding searchViewIncludeBinding = PubCustomViewSearchViewLayoutBinding.bind(searchViewInclude);

      id = R.id.selector_container;
      FragmentContainerView selectorContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectorContainer == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      PubIncludeToolbarLayoutBinding toolbarIncludeBinding = PubIncludeToolbarLayoutBinding.bind(toolbarInclude);

      // The root is cast only after all six children are found, so a root of the wrong class is
      // reported last, as a ClassCastException.
      return new PubFragmentAddProductsFoldersLayoutBinding((CoordinatorLayout) rootView,
          bottomSheetLayoutBinding, pullToRefreshLayout, recyclerView, searchViewIncludeBinding,
          selectorContainer, toolbarIncludeBinding);
    }
    // Example: if pull_to_refresh_layout and recycler_view are both missing, the break at the
    // pull-to-refresh check comes first. Its resource name is what the message carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
