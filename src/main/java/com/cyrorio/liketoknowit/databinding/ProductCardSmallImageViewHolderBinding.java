/*
 * Wraps a product_card_small_image_view_holder tree, keeping its ConstraintLayout root and one
 * RsGlideImageView child found by ID. Callers inflate through either overload or pass an existing
 * view to bind, which is the only path to the private constructor and throws if the image view is
 * missing.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class ProductCardSmallImageViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RsGlideImageView productSmallImage;

  private ProductCardSmallImageViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull RsGlideImageView productSmallImage) {
    this.rootView = rootView;
    this.productSmallImage = productSmallImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductCardSmallImageViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductCardSmallImageViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater itself never attaches the root; the addView call below does so only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.product_card_small_image_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductCardSmallImageViewHolderBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.product_small_image;
      // If a view with this ID exists but is not an RsGlideImageView, the assignment throws
      // ClassCastException before the null check is reached.
      RsGlideImageView productSmallImage = ViewBindings.findChildViewById(rootView, id);
      if (productSmallImage == null) {
        break missingId;
      }

      return new ProductCardSmallImageViewHolderBinding((ConstraintLayout) rootView,
          productSmallImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
