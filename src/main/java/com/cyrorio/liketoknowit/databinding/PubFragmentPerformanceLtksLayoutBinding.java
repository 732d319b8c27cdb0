/*
 * Binds the performance screen layout, rooted in a MotionLayout, and exposes the commission and
 * likes text views, a pull-to-refresh container, a recycler view and an included toolbar. inflate
 * builds the tree and hands it to bind. bind looks up eight descendant views in field order, wraps
 * the toolbar include in its own binding, and returns only once all of them are present. The root
 * is exposed twice, through getRoot() and through performanceMotionLayout, and both refer to the
 * same object.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout;

public final class PubFragmentPerformanceLtksLayoutBinding implements ViewBinding {
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final TextView commissionAmount;

  @NonNull
  public final TextView commissionTitle;

  @NonNull
  public final View headerSeparator;

  @NonNull
  public final TextView likesAmount;

  @NonNull
  public final TextView likesTitle;

  @NonNull
  public final ConstraintLayout performanceHeader;

  /**
   * Always the same instance as rootView, set from the cast root in bind.
   */
  @NonNull
  public final MotionLayout performanceMotionLayout;

  @NonNull
  public final PullRefreshLayout pullToRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Nested binding over the included toolbar layout; the toolbar's inner views are reached through
   * it.
   */
  @NonNull
  public final ToolbarLayoutBinding toolbarInclude;

  private PubFragmentPerformanceLtksLayoutBinding(@NonNull MotionLayout rootView,
      @NonNull TextView commissionAmount, @NonNull TextView commissionTitle,
      @NonNull View headerSeparator, @NonNull TextView likesAmount, @NonNull TextView likesTitle,
      @NonNull ConstraintLayout performanceHeader, @NonNull MotionLayout performanceMotionLayout,
      @NonNull PullRefreshLayout pullToRefreshLayout, @NonNull RecyclerView recyclerView,
      @NonNull ToolbarLayoutBinding toolbarInclude) {
    this.rootView = rootView;
    this.commissionAmount = commissionAmount;
    this.commissionTitle = commissionTitle;
    this.headerSeparator = headerSeparator;
    this.likesAmount = likesAmount;
    this.likesTitle = likesTitle;
    this.performanceHeader = performanceHeader;
    this.performanceMotionLayout = performanceMotionLayout;
    this.pullToRefreshLayout = pullToRefreshLayout;
    this.recyclerView = recyclerView;
    this.toolbarInclude = toolbarInclude;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentPerformanceLtksLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentPerformanceLtksLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is always the MotionLayout root.
    // attachToParent then adds it, which requires a non-null parent.
    View root = inflater.inflate(R.layout.pub_fragment_performance_ltks_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentPerformanceLtksLayoutBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.commission_amount;
      // findChildViewById is generic, so assigning its result to a TextView casts it. If the
      // layout gives this id to another view class, bind fails here with ClassCastException rather
      // than NullPointerException.
      TextView commissionAmount = ViewBindings.findChildViewById(rootView, id);
      if (commissionAmount == null) {
        break missingId;
      }

      id = R.id.commission_title;
      TextView commissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (commissionTitle == null) {
        break missingId;
      }

      id = R.id.header_separator;
      View headerSeparator = ViewBindings.findChildViewById(rootView, id);
      if (headerSeparator == null) {
        break missingId;
      }

      id = R.id.likes_amount;
      TextView likesAmount = ViewBindings.findChildViewById(rootView, id);
      if (likesAmount == null) {
        break missingId;
      }

      id = R.id.likes_title;
      TextView likesTitle = ViewBindings.findChildViewById(rootView, id);
      if (likesTitle == null) {
        break missingId;
      }

      id = R.id.performance_header;
      ConstraintLayout performanceHeader = ViewBindings.findChildViewById(rootView, id);
      if (performanceHeader == null) {
        break missingId;
      }

      // Taken from the root by cast rather than found by id, so no missing-view check covers it.
      // Both this cast and the one passed to the constructor need the root to be a MotionLayout.
      MotionLayout performanceMotionLayout = (MotionLayout) rootView;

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

      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // The toolbar include is wrapped only after its root is found. A missing toolbar_include
      // ends bind at the last check, after the seven earlier views were already found.
      ToolbarLayoutBinding binding_toolbarInclude = ToolbarLayoutBinding.bind(toolbarInclude);

      return new PubFragmentPerformanceLtksLayoutBinding((MotionLayout) rootView, commissionAmount,
          commissionTitle, headerSeparator, likesAmount, likesTitle, performanceHeader,
          performanceMotionLayout, pullToRefreshLayout, recyclerView, binding_toolbarInclude);
    }
    // Example: if recycler_view is absent, the lookups stop there, toolbar_include is never
    // searched, and the message ends in id/recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
