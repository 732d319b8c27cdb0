/*
 * Gives one object for the following-feed layout: a ConstraintLayout root plus a floating action
 * button, a TextView, a PullRefreshLayout and a RecyclerView. inflate builds the tree and passes
 * it to bind. bind resolves each child once and throws on the first one it cannot find, so callers
 * may use every field without null checks.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout;

public final class FragmentFollowingLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton addLtkFab;

  @NonNull
  public final ConstraintLayout fragmentFollowingFeedLayout;

  @NonNull
  public final TextView goToMyFeedButton;

  @NonNull
  public final PullRefreshLayout pullToRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentFollowingLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton addLtkFab,
      @NonNull ConstraintLayout fragmentFollowingFeedLayout, @NonNull TextView goToMyFeedButton,
      @NonNull PullRefreshLayout pullToRefreshLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.addLtkFab = addLtkFab;
    this.fragmentFollowingFeedLayout = fragmentFollowingFeedLayout;
    this.goToMyFeedButton = goToMyFeedButton;
    this.pullToRefreshLayout = pullToRefreshLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFollowingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFollowingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so the parent gives only layout params; when attachToParent is true,
    // the view is added afterward and parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_following_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFollowingLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Checked first, so when several views are missing, add_ltk_fab is the one named.
      id = R.id.add_ltk_fab;
      FloatingActionButton addLtkFab = ViewBindings.findChildViewById(rootView, id);
      if (addLtkFab == null) {
        break missingId;
      }

      // The cast comes after the first lookup, so a missing add_ltk_fab is reported even when the
      // root is not a ConstraintLayout.
      ConstraintLayout fragmentFollowingFeedLayout = (ConstraintLayout) rootView;

      id = R.id.go_to_my_feed_button;
      // The generic result is cast to TextView on assignment, so the layout entry must be a
      // TextView or a subclass or this line throws ClassCastException.
      TextView goToMyFeedButton = ViewBindings.findChildViewById(rootView, id);
      if (goToMyFeedButton == null) {
        break missingId;
      }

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

      return new FragmentFollowingLayoutBinding((ConstraintLayout) rootView, addLtkFab,
          fragmentFollowingFeedLayout, goToMyFeedButton, pullToRefreshLayout, recyclerView);
    }
    // id still holds the id of the lookup that broke out. getResourceName turns it into a readable
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
