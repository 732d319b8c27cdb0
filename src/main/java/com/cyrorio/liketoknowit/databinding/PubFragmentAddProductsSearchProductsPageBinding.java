/*
 * Binds the add-products search products page. Its root is a CoordinatorLayout holding a bottom
 * sheet include, a pull-to-refresh wrapper, a list, a search view include, a fragment container
 * and a toolbar include. The inflate overloads produce the views and then call bind. Bind looks
 * the children up in that fixed order, wraps each include in its own binding, and hands the
 * results to the private constructor. Callers read the children from the public final fields,
 * which never change after construction.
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

public final class PubFragmentAddProductsSearchProductsPageBinding implements ViewBinding {
  /**
   * Not public like the child fields; getRoot is the way to reach it.
   */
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

  private PubFragmentAddProductsSearchProductsPageBinding(@NonNull CoordinatorLayout rootView,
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
  public static PubFragmentAddProductsSearchProductsPageBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates detached with no parent. The returned root has no layout parameters from a
    // container until someone adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentAddProductsSearchProductsPageBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater. The flag below decides it, and with a true
    // flag the parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.pub_fragment_add_products_search_products_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentAddProductsSearchProductsPageBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A labeled block stands in for six nested ifs. Each failed check breaks out to the shared
    // throw, with id left on the ID that failed.
    missingId: {
      id = R.id.bottom_sheet_layout;
      View bottomSheetLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetLayout == null) {
        break missingId;
      }
      PubBottomSheetProductDrawerLayoutBinding bottomSheetLayoutBinding = PubBottomSheetProductDrawerLayoutBinding.bind(bottomSheetLayout);

      id = R.id.pull_to_refresh_layout;
      // The lookup is typed as PullRefreshLayout, so a view with this ID of another class throws
      // ClassCastException rather than reaching the missing-view path.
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
      // The raw include view is not kept; only its binding is passed on.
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

      // All six children are found before the root is cast, so a wrong root class shows up only as
      // a ClassCastException after the lookups.
      return new PubFragmentAddProductsSearchProductsPageBinding((CoordinatorLayout) rootView,
          bottomSheetLayoutBinding, pullToRefreshLayout, recyclerView, searchViewIncludeBinding,
          selectorContainer, toolbarIncludeBinding);
    }
    // getResourceName turns the failed int ID back into its resource name. Example: if only
    // selector_container is missing, the first four checks pass, the fifth breaks, and the message
    // names selector_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
