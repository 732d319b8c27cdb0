/*
 * Binds the duplicate_wish_alert_layout layout, a ConstraintLayout holding a line_one TextView and
 * a product_image RsGlideImageView, into a holder. Either inflate overload inflates the layout and
 * hands the root to bind, which resolves the two children in that order and throws a
 * NullPointerException naming the first id it cannot find.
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
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class DuplicateWishAlertLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView lineOne;

  @NonNull
  public final RsGlideImageView productImage;

  /**
   * Private, so instances come from bind, which has checked that both children exist.
   */
  private DuplicateWishAlertLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView lineOne, @NonNull RsGlideImageView productImage) {
    this.rootView = rootView;
    this.lineOne = lineOne;
    this.productImage = productImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DuplicateWishAlertLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DuplicateWishAlertLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root comes back; passing parent still supplies its
    // layout parameters, and attaching happens below when requested.
    View root = inflater.inflate(R.layout.duplicate_wish_alert_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DuplicateWishAlertLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.line_one;
      TextView lineOne = ViewBindings.findChildViewById(rootView, id);
      if (lineOne == null) {
        break missingId;
      }

      id = R.id.product_image;
      RsGlideImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      return new DuplicateWishAlertLayoutBinding((ConstraintLayout) rootView, lineOne, productImage);
    }
    // id still holds the failed lookup, so with line_one present but product_image absent the
    // message names product_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
