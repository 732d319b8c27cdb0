/*
 * Binds the product_card_layout, a FrameLayout root holding a ViewPager2 carousel and a
 * ComposeView skeleton, to typed fields. The inflate overloads lead into bind, which looks up the
 * carousel first and then the skeleton. It builds the binding only when both exist, and otherwise
 * throws with the full name of the missing ID.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.cyrorio.liketoknowit.R;

public final class ProductCardLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager2 carousel;

  /**
   * Finding this ComposeView says nothing about its content, because bind sets no composable on
   * it.
   */
  @NonNull
  public final ComposeView productCardInitialSkeleton;

  private ProductCardLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull ViewPager2 carousel, @NonNull ComposeView productCardInitialSkeleton) {
    this.rootView = rootView;
    this.carousel = carousel;
    this.productCardInitialSkeleton = productCardInitialSkeleton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductCardLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductCardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters, and attaching happens below, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.product_card_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductCardLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    // If the carousel is missing, the skeleton is never looked up, so the error names carousel
    // whenever it is absent, even if both views are missing.
    missingId: {
      id = R.id.carousel;
      ViewPager2 carousel = ViewBindings.findChildViewById(rootView, id);
      if (carousel == null) {
        break missingId;
      }

      id = R.id.product_card_initial_skeleton;
      ComposeView productCardInitialSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (productCardInitialSkeleton == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast fails after both lookups have succeeded.
      return new ProductCardLayoutBinding((FrameLayout) rootView, carousel,
          productCardInitialSkeleton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
