/*
 * Wraps the retailer_list_item_view_holder layout and exposes its ConstraintLayout root and the
 * single CheckBox inside it. Each inflate overload inflates the layout detached, adds it to parent
 * only on request, and hands the root to bind. bind fails with the checkbox's resource name if
 * that id is absent.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class RetailerListItemViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox retailersNameCheck;

  private RetailerListItemViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox retailersNameCheck) {
    this.rootView = rootView;
    this.retailersNameCheck = retailersNameCheck;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RetailerListItemViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RetailerListItemViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the returned view the item root rather than parent, which bind
    // needs for its search and its cast.
    View root = inflater.inflate(R.layout.retailer_list_item_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RetailerListItemViewHolderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.retailers_name_check;
      CheckBox retailersNameCheck = ViewBindings.findChildViewById(rootView, id);
      // A null here means no descendant below the root carries the id, so control jumps to the
      // error path with id still set to retailers_name_check.
      if (retailersNameCheck == null) {
        break missingId;
      }

      // Casting rootView requires the bound view to be this layout's ConstraintLayout root, not
      // the checkbox or a wrapper around it.
      return new RetailerListItemViewHolderBinding((ConstraintLayout) rootView, retailersNameCheck);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
