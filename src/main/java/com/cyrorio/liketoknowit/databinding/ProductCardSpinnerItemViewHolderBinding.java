/*
 * Wraps a product_card_spinner_item_view_holder tree: a ConstraintLayout root with two TextViews,
 * spinnerItem and spinnerItemUnavailable, resolved by ID. inflate builds the tree and hands it to
 * bind, which checks both children in that order and either returns a holder or throws naming the
 * first one missing.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class ProductCardSpinnerItemViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView spinnerItem;

  @NonNull
  public final TextView spinnerItemUnavailable;

  private ProductCardSpinnerItemViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView spinnerItem, @NonNull TextView spinnerItemUnavailable) {
    this.rootView = rootView;
    this.spinnerItem = spinnerItem;
    this.spinnerItemUnavailable = spinnerItemUnavailable;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the very view that was passed to bind, after bind cast it to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static ProductCardSpinnerItemViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductCardSpinnerItemViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.product_card_spinner_item_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductCardSpinnerItemViewHolderBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    missingId: {
      // These IDs use camelCase entry names, unlike the other layouts here, so R.id.spinnerItem
      // and R.id.spinnerItem_unavailable must match the layout's IDs exactly.
      id = R.id.spinnerItem;
      TextView spinnerItem = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItem == null) {
        break missingId;
      }

      id = R.id.spinnerItem_unavailable;
      TextView spinnerItemUnavailable = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItemUnavailable == null) {
        break missingId;
      }

      return new ProductCardSpinnerItemViewHolderBinding((ConstraintLayout) rootView, spinnerItem,
          spinnerItemUnavailable);
    }
    // getResourceName yields the full package:type/entry form, so the message identifies the exact
    // ID; it relies on rootView's resources containing that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
