/*
 * Holds typed references to the views of the product search filter bottom sheet layout, got either
 * by inflating that layout or by binding a view that is already inflated. Both inflate overloads
 * end in bind, which looks up each required child by id, wraps the included search view in its own
 * binding, and builds the instance only when every lookup succeeds. Otherwise it throws with the
 * resource name of the first missing id. The fields are fixed at construction and give callers the
 * views to wire up.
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

import com.cyrorio.liketoknowit.R;

public final class PubBottomSheetProductSearchFilterLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View filler;

  @NonNull
  public final TextView filterApply;

  @NonNull
  public final TextView filterCancel;

  @NonNull
  public final RecyclerView filterRecyclerView;

  /**
   * Binding for the included search layout rather than a raw view, so callers reach its children
   * through this object.
   */
  @NonNull
  public final PubCustomViewSearchViewLayoutBinding filterSearchViewInclude;

  @NonNull
  public final TextView filterTitle;

  @NonNull
  public final ConstraintLayout toolbar;

  private PubBottomSheetProductSearchFilterLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull View filler, @NonNull TextView filterApply, @NonNull TextView filterCancel,
      @NonNull RecyclerView filterRecyclerView,
      @NonNull PubCustomViewSearchViewLayoutBinding filterSearchViewInclude,
      @NonNull TextView filterTitle, @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.filler = filler;
    this.filterApply = filterApply;
    this.filterCancel = filterCancel;
    this.filterRecyclerView = filterRecyclerView;
    this.filterSearchViewInclude = filterSearchViewInclude;
    this.filterTitle = filterTitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root is detached and takes no layout params from any
   * container.
   */
  @NonNull
  public static PubBottomSheetProductSearchFilterLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with the given parent so the root gets layout params from it, but attaches it only
   * through addView when attachToParent is true. That path needs a non-null parent, since addView
   * is called on it directly.
   */
  @NonNull
  public static PubBottomSheetProductSearchFilterLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pub_bottom_sheet_product_search_filter_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in a fixed order, so when several views are absent the message names the first.
   * For example, if both filter_apply and toolbar are missing, filter_apply is reported. The root
   * must be a ConstraintLayout or the final cast throws.
   */
  @NonNull
  public static PubBottomSheetProductSearchFilterLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.filler;
      View filler = ViewBindings.findChildViewById(rootView, id);
      if (filler == null) {
        break missingId;
      }

      id = R.id.filter_apply;
      TextView filterApply = ViewBindings.findChildViewById(rootView, id);
      if (filterApply == null) {
        break missingId;
      }

      id = R.id.filter_cancel;
      TextView filterCancel = ViewBindings.findChildViewById(rootView, id);
      if (filterCancel == null) {
        break missingId;
      }

      id = R.id.filter_recycler_view;
      RecyclerView filterRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (filterRecyclerView == null) {
        break missingId;
      }

      id = R.id.filter_search_view_include;
      View filterSearchViewInclude = ViewBindings.findChildViewById(rootView, id);
      if (filterSearchViewInclude == null) {
        break missingId;
      }
      PubCustomViewSearchViewLayoutBinding binding_filterSearchViewInclude = PubCustomViewSearchViewLayoutBinding.bind(filterSearchViewInclude);

      id = R.id.filter_title;
      TextView filterTitle = ViewBindings.findChildViewById(rootView, id);
      if (filterTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new PubBottomSheetProductSearchFilterLayoutBinding((ConstraintLayout) rootView, filler,
          filterApply, filterCancel, filterRecyclerView, binding_filterSearchViewInclude,
          filterTitle, toolbar);
    }
    // Turns the numeric id left in id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
