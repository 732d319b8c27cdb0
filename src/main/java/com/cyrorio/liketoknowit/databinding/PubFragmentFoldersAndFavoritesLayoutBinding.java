/*
 * Binds the folders-and-favorites screen: bind resolves a pull-to-refresh layout, a RecyclerView
 * and a FragmentContainerView directly, wraps three included layouts in their own binding classes,
 * and exposes the CoordinatorLayout root twice, through getRoot and as myFoldersLayout. Both
 * inflate overloads feed bind, which stops at the first missing id and throws with its resource
 * name. Because each included layout is bound as soon as it is found, a failure inside one
 * surfaces before later ids are checked.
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

public final class PubFragmentFoldersAndFavoritesLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final PubBottomSheetProductDrawerLayoutBinding bottomSheetLayout;

  /**
   * Refers to the same object as rootView; bind assigns it from the root rather than by id, so it
   * can never be the missing view.
   */
  @NonNull
  public final CoordinatorLayout myFoldersLayout;

  @NonNull
  public final PullRefreshLayout pullToRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final PubCustomViewPillSearchViewLayoutBinding searchViewInclude;

  @NonNull
  public final FragmentContainerView selectorContainer;

  @NonNull
  public final PubIncludeToolbarLayoutBinding toolbarInclude;

  private PubFragmentFoldersAndFavoritesLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull PubBottomSheetProductDrawerLayoutBinding bottomSheetLayout,
      @NonNull CoordinatorLayout myFoldersLayout, @NonNull PullRefreshLayout pullToRefreshLayout,
      @NonNull RecyclerView recyclerView,
      @NonNull PubCustomViewPillSearchViewLayoutBinding searchViewInclude,
      @NonNull FragmentContainerView selectorContainer,
      @NonNull PubIncludeToolbarLayoutBinding toolbarInclude) {
    this.rootView = rootView;
    this.bottomSheetLayout = bottomSheetLayout;
    this.myFoldersLayout = myFoldersLayout;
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
  public static PubFragmentFoldersAndFavoritesLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes no parent and attachToParent false, so the three-argument overload never calls
    // addView on a null parent from here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentFoldersAndFavoritesLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so root, not parent, comes back; attachment is done by hand
    // below, and attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.pub_fragment_folders_and_favorites_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentFoldersAndFavoritesLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bottom_sheet_layout;
      View bottomSheetLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetLayout == null) {
        break missingId;
      }
      // The included layout's binding is built right after the lookup, before any other id is
      // tried, so an exception it throws ends bind at this point.
      PubBottomSheetProductDrawerLayoutBinding binding_bottomSheetLayout = PubBottomSheetProductDrawerLayoutBinding.bind(bottomSheetLayout);

      // Uses the root itself instead of a lookup, so id is left unchanged and this step cannot
      // break out; a root of another type throws ClassCastException here, before the
      // pull-to-refresh lookup.
      CoordinatorLayout myFoldersLayout = (CoordinatorLayout) rootView;

      id = R.id.pull_to_refresh_layout;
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
      // Same pattern as the bottom sheet: the raw view is bound at once, and an exception from
      // that binding stops the selector and toolbar lookups from running.
      PubCustomViewPillSearchViewLayoutBinding binding_searchViewInclude = PubCustomViewPillSearchViewLayoutBinding.bind(searchViewInclude);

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
      PubIncludeToolbarLayoutBinding binding_toolbarInclude = PubIncludeToolbarLayoutBinding.bind(toolbarInclude);

      // rootView is cast a second time and passed alongside myFoldersLayout, so both constructor
      // arguments are the same instance.
      return new PubFragmentFoldersAndFavoritesLayoutBinding((CoordinatorLayout) rootView,
          binding_bottomSheetLayout, myFoldersLayout, pullToRefreshLayout, recyclerView,
          binding_searchViewInclude, selectorContainer, binding_toolbarInclude);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
