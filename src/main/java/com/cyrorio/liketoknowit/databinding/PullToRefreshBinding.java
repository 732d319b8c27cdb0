/*
 * Binds the pull-to-refresh layout, whose root is a PullRefreshLayout holding a ComposeView for
 * its content. bind takes the root itself as the refresh layout and looks up only the content
 * view, throwing a NullPointerException with the id's resource name when that view is absent.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout;

public final class PullToRefreshBinding implements ViewBinding {
  @NonNull
  private final PullRefreshLayout rootView;

  /**
   * Same object as rootView; bind casts the root instead of searching for it.
   */
  @NonNull
  public final PullRefreshLayout pullToRefresh;

  @NonNull
  public final ComposeView pullToRefreshContent;

  private PullToRefreshBinding(@NonNull PullRefreshLayout rootView,
      @NonNull PullRefreshLayout pullToRefresh, @NonNull ComposeView pullToRefreshContent) {
    this.rootView = rootView;
    this.pullToRefresh = pullToRefresh;
    this.pullToRefreshContent = pullToRefreshContent;
  }

  @Override
  @NonNull
  public PullRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PullToRefreshBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PullToRefreshBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pull_to_refresh, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PullToRefreshBinding bind(@NonNull View rootView) {
    // The cast happens before the content lookup, so a wrong root type fails with
    // ClassCastException even if the content view exists.
    PullRefreshLayout pullToRefresh = (PullRefreshLayout) rootView;

    // With a single required child there is no labelled block, so the failure is raised inline
    // right after the lookup.
    int id = R.id.pullToRefreshContent;
    ComposeView pullToRefreshContent = ViewBindings.findChildViewById(rootView, id);
    if (pullToRefreshContent == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new PullToRefreshBinding((PullRefreshLayout) rootView, pullToRefresh,
        pullToRefreshContent);
  }
}
