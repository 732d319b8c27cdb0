/*
 * Binds the followers_list_fragment layout, whose LinearLayout root holds a pull-to-refresh
 * container, a RecyclerView and a search placeholder view. inflate builds the view tree and
 * delegates to bind. bind resolves each child by id and throws with the resource name of the first
 * id it cannot find.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout;

public final class FollowersListFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final PullRefreshLayout pullToRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View searchPlaceholder;

  private FollowersListFragmentBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layout,
      @NonNull PullRefreshLayout pullToRefreshLayout, @NonNull RecyclerView recyclerView,
      @NonNull View searchPlaceholder) {
    this.rootView = rootView;
    this.layout = layout;
    this.pullToRefreshLayout = pullToRefreshLayout;
    this.recyclerView = recyclerView;
    this.searchPlaceholder = searchPlaceholder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FollowersListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FollowersListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly. The view is added to parent afterward only when
    // attachToParent is true, so that flag needs a non-null parent.
    View root = inflater.inflate(R.layout.followers_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FollowersListFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a failure can report which view is missing.
    int id;
    missingId: {
      // The root doubles as the layout field. A root that is not a LinearLayout throws
      // ClassCastException here, before any id lookup.
      LinearLayout layout = (LinearLayout) rootView;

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

      // searchPlaceholder is typed as a plain View, so any view class with this id satisfies the
      // lookup.
      id = R.id.search_placeholder;
      View searchPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (searchPlaceholder == null) {
        break missingId;
      }

      return new FollowersListFragmentBinding((LinearLayout) rootView, layout, pullToRefreshLayout,
          recyclerView, searchPlaceholder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
