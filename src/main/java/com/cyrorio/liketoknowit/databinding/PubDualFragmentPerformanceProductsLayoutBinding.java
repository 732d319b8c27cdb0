/*
 * Binds the products performance layout, whose root is a MotionLayout, to typed fields. The
 * inflate overloads inflate the layout and call bind. bind looks up each required child by id and
 * breaks to a NullPointerException naming the first one that is missing. It looks up
 * header_separator and top_spacer without checks, so those two may be stored as null. The root
 * object serves both getRoot and the motionLayout field, and the toolbar include is wrapped in its
 * own ToolbarLayoutBinding.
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

public final class PubDualFragmentPerformanceProductsLayoutBinding implements ViewBinding {
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final TextView clicksAmount;

  @NonNull
  public final TextView clicksTitle;

  @NonNull
  public final TextView commissionAmount;

  @NonNull
  public final TextView commissionTitle;

  /**
   * Null when the inflated layout has no header_separator, so callers must check it before each
   * use; topSpacer follows the same rule.
   */
  @Nullable
  public final View headerSeparator;

  @NonNull
  public final TextView itemsSoldAmount;

  @NonNull
  public final TextView itemsSoldTitle;

  /**
   * Refers to the same object as rootView, because bind casts the root instead of searching for a
   * child.
   */
  @NonNull
  public final MotionLayout motionLayout;

  @NonNull
  public final ConstraintLayout performanceHeader;

  @NonNull
  public final PullRefreshLayout pullToRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A nested binding built from the view found under toolbar_include; the toolbar's own children
   * are reached through it.
   */
  @NonNull
  public final ToolbarLayoutBinding toolbarInclude;

  @Nullable
  public final View topSpacer;

  private PubDualFragmentPerformanceProductsLayoutBinding(@NonNull MotionLayout rootView,
      @NonNull TextView clicksAmount, @NonNull TextView clicksTitle,
      @NonNull TextView commissionAmount, @NonNull TextView commissionTitle,
      @Nullable View headerSeparator, @NonNull TextView itemsSoldAmount,
      @NonNull TextView itemsSoldTitle, @NonNull MotionLayout motionLayout,
      @NonNull ConstraintLayout performanceHeader, @NonNull PullRefreshLayout pullToRefreshLayout,
      @NonNull RecyclerView recyclerView, @NonNull ToolbarLayoutBinding toolbarInclude,
      @Nullable View topSpacer) {
    this.rootView = rootView;
    this.clicksAmount = clicksAmount;
    this.clicksTitle = clicksTitle;
    this.commissionAmount = commissionAmount;
    this.commissionTitle = commissionTitle;
    this.headerSeparator = headerSeparator;
    this.itemsSoldAmount = itemsSoldAmount;
    this.itemsSoldTitle = itemsSoldTitle;
    this.motionLayout = motionLayout;
    this.performanceHeader = performanceHeader;
    this.pullToRefreshLayout = pullToRefreshLayout;
    this.recyclerView = recyclerView;
    this.toolbarInclude = toolbarInclude;
    this.topSpacer = topSpacer;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubDualFragmentPerformanceProductsLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubDualFragmentPerformanceProductsLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pub_dual__fragment_performance_products_layout, parent, false);
    // With attachToParent true, parent must be non-null; otherwise addView fails before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubDualFragmentPerformanceProductsLayoutBinding bind(@NonNull View rootView) {
    // Holds the id of the current required lookup, which the exception message reports after a
    // break.
    int id;
    missingId: {
      id = R.id.clicks_amount;
      TextView clicksAmount = ViewBindings.findChildViewById(rootView, id);
      if (clicksAmount == null) {
        break missingId;
      }

      id = R.id.clicks_title;
      TextView clicksTitle = ViewBindings.findChildViewById(rootView, id);
      if (clicksTitle == null) {
        break missingId;
      }

      id = R.id.commission_amount;
      TextView commissionAmount = ViewBindings.findChildViewById(rootView, id);
      if (commissionAmount == null) {
        break missingId;
      }

      id = R.id.commission_title;
      TextView commissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (commissionTitle == null) {
        break missingId;
      }

      // Optional view: may be absent in some layout variants
      View headerSeparator = ViewBindings.findChildViewById(rootView, R.id.header_separator);

      id = R.id.items_sold_amount;
      TextView itemsSoldAmount = ViewBindings.findChildViewById(rootView, id);
      if (itemsSoldAmount == null) {
        break missingId;
      }

      id = R.id.items_sold_title;
      TextView itemsSoldTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemsSoldTitle == null) {
        break missingId;
      }

      // Taken from rootView itself rather than looked up; if the root is not a MotionLayout, this
      // cast throws ClassCastException before performance_header is ever checked.
      MotionLayout motionLayout = (MotionLayout) rootView;

      id = R.id.performance_header;
      ConstraintLayout performanceHeader = ViewBindings.findChildViewById(rootView, id);
      if (performanceHeader == null) {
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

      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // An exception raised inside ToolbarLayoutBinding.bind leaves this method directly, and the
      // top_spacer lookup never runs.
      ToolbarLayoutBinding binding_toolbarInclude = ToolbarLayoutBinding.bind(toolbarInclude);

      // Optional view: may be absent in some layout variants
      View topSpacer = ViewBindings.findChildViewById(rootView, R.id.top_spacer);

      // The second cast of rootView cannot fail, since the same cast already succeeded for
      // motionLayout, so both fields hold one object.
      return new PubDualFragmentPerformanceProductsLayoutBinding((MotionLayout) rootView, clicksAmount,
          clicksTitle, commissionAmount, commissionTitle, headerSeparator, itemsSoldAmount,
          itemsSoldTitle, motionLayout, performanceHeader, pullToRefreshLayout, recyclerView,
          binding_toolbarInclude, topSpacer);
    }
    // Reached only through a break from a required lookup; the two optional lookups never assign
    // id, so this message can never name them.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
