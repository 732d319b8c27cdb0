/*
 * Binds the product_card_large_image_view_holder layout, a ConstraintLayout holding a single
 * RsGlideImageView, to a typed field. With only one child to find, bind has no labelled block. It
 * throws directly if product_image is absent, naming the ID by its full resource name.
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

public final class ProductCardLargeImageViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The layout must use RsGlideImageView under product_image, or the typed assignment in bind
   * fails.
   */
  @NonNull
  public final RsGlideImageView productImage;

  private ProductCardLargeImageViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull RsGlideImageView productImage) {
    this.rootView = rootView;
    this.productImage = productImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductCardLargeImageViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductCardLargeImageViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation, so a true attachToParent with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.product_card_large_image_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductCardLargeImageViewHolderBinding bind(@NonNull View rootView) {
    int id = R.id.product_image;
    RsGlideImageView productImage = ViewBindings.findChildViewById(rootView, id);
    if (productImage == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if the root is not a ConstraintLayout, even when
    // product_image was found.
    return new ProductCardLargeImageViewHolderBinding((ConstraintLayout) rootView, productImage);
  }
}
