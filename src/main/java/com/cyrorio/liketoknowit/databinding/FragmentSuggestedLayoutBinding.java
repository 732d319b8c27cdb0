/*
 * Gives one object for the suggested-feed layout: a CoordinatorLayout root holding a
 * PullRefreshLayout and a RecyclerView. inflate builds the tree and passes it to bind. bind finds
 * both by id beneath the root and throws naming the first absent one, so both fields are non-null
 * in any returned binding.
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

public final class FragmentSuggestedLayoutBinding implements ViewBinding {
  /**
   * Reached only through getRoot, since the root has no named field of its own in this layout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final PullRefreshLayout pullToRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentSuggestedLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull PullRefreshLayout pullToRefreshLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.pullToRefreshLayout = pullToRefreshLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSuggestedLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSuggestedLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the parent only supplies layout params; when attaching, parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_suggested_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSuggestedLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Checked before recycler_view, so when both are missing, pull_to_refresh_layout is named.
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

      // The cast to CoordinatorLayout runs only after both lookups succeed, so a missing child is
      // reported before any wrong root type.
      return new FragmentSuggestedLayoutBinding((CoordinatorLayout) rootView, pullToRefreshLayout,
          recyclerView);
    }
    // id holds the lookup that failed; getResourceName turns it into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
