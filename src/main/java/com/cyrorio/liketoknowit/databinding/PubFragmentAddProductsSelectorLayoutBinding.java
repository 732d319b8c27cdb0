/*
 * Binds the add-products selector layout, whose CoordinatorLayout root holds a pull-to-refresh
 * wrapper and a list. It has no includes, so bind only finds two views and passes them with the
 * root to the private constructor. Inflate creates the view tree and delegates to bind, which
 * throws if either child is missing.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout;

public final class PubFragmentAddProductsSelectorLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final PullRefreshLayout pullToRefreshLayout;

  @NonNull
  public final RecyclerView selectorRecyclerView;

  private PubFragmentAddProductsSelectorLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull PullRefreshLayout pullToRefreshLayout,
      @NonNull RecyclerView selectorRecyclerView) {
    this.rootView = rootView;
    this.pullToRefreshLayout = pullToRefreshLayout;
    this.selectorRecyclerView = selectorRecyclerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentAddProductsSelectorLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentAddProductsSelectorLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, and the addView below attaches, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.pub_fragment_add_products_selector_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentAddProductsSelectorLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.pull_to_refresh_layout;
      // The pull-to-refresh wrapper is checked first. If both children are missing, the message
      // names pull_to_refresh_layout.
      PullRefreshLayout pullToRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (pullToRefreshLayout == null) {
        break missingId;
      }

      id = R.id.selector_recycler_view;
      RecyclerView selectorRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (selectorRecyclerView == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded. The cast still throws ClassCastException if the
      // root is not a CoordinatorLayout.
      return new PubFragmentAddProductsSelectorLayoutBinding((CoordinatorLayout) rootView,
          pullToRefreshLayout, selectorRecyclerView);
    }
    // Example: with the wrapper present but selector_recycler_view absent, the second check breaks
    // and id names selector_recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
