/*
 * Binds the product_view_similar_layout tile: a SquareFrameLayout holding a ProductChevron, an
 * RsGlideImageView and two TextViews for a related-product count. inflate always inflates detached
 * and then calls bind. bind looks up the four children by id in order and takes
 * slRelatedProductCountContainer from the root itself. A missing child aborts with a
 * NullPointerException naming its id, and a root of any other type fails with a
 * ClassCastException.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.ProductChevron;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;
import com.cyrorio.liketoknowit.widgets.SquareFrameLayout;

public final class ProductViewSimilarLayoutBinding implements ViewBinding {
  @NonNull
  private final SquareFrameLayout rootView;

  @NonNull
  public final ProductChevron chevron;

  @NonNull
  public final RsGlideImageView ivRelatedProductCountImage;

  /**
   * The root view itself, not a child, so layout changes made through this field apply to the
   * whole tile.
   */
  @NonNull
  public final SquareFrameLayout slRelatedProductCountContainer;

  @NonNull
  public final TextView tvRelatedProductCount;

  @NonNull
  public final TextView tvRelatedProductCountTitle;

  /**
   * Private, so instances come only from bind, after every view has been checked non-null.
   */
  private ProductViewSimilarLayoutBinding(@NonNull SquareFrameLayout rootView,
      @NonNull ProductChevron chevron, @NonNull RsGlideImageView ivRelatedProductCountImage,
      @NonNull SquareFrameLayout slRelatedProductCountContainer,
      @NonNull TextView tvRelatedProductCount, @NonNull TextView tvRelatedProductCountTitle) {
    this.rootView = rootView;
    this.chevron = chevron;
    this.ivRelatedProductCountImage = ivRelatedProductCountImage;
    this.slRelatedProductCountContainer = slRelatedProductCountContainer;
    this.tvRelatedProductCount = tvRelatedProductCount;
    this.tvRelatedProductCountTitle = tvRelatedProductCountTitle;
  }

  @Override
  @NonNull
  public SquareFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductViewSimilarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductViewSimilarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the inflater returns the tile root and not the parent, which bind
    // casts to SquareFrameLayout. addView does the attaching. attachToParent true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.product_view_similar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductViewSimilarLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each null lookup breaks here while id holds that lookup's id. For example, a missing
    // tvRelatedProductCount reports that id, and the later title lookup never runs.
    missingId: {
      id = R.id.chevron;
      // findChildViewById never matches rootView itself, only its descendants. That is why the
      // container field below is a cast of the root.
      ProductChevron chevron = ViewBindings.findChildViewById(rootView, id);
      if (chevron == null) {
        break missingId;
      }

      id = R.id.ivRelatedProductCountImage;
      RsGlideImageView ivRelatedProductCountImage = ViewBindings.findChildViewById(rootView, id);
      if (ivRelatedProductCountImage == null) {
        break missingId;
      }

      // A root that is not a SquareFrameLayout throws a ClassCastException here, after chevron and
      // the image are found but before the two TextViews are checked.
      SquareFrameLayout slRelatedProductCountContainer = (SquareFrameLayout) rootView;

      id = R.id.tvRelatedProductCount;
      TextView tvRelatedProductCount = ViewBindings.findChildViewById(rootView, id);
      if (tvRelatedProductCount == null) {
        break missingId;
      }

      id = R.id.tvRelatedProductCountTitle;
      TextView tvRelatedProductCountTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRelatedProductCountTitle == null) {
        break missingId;
      }

      return new ProductViewSimilarLayoutBinding((SquareFrameLayout) rootView, chevron,
          ivRelatedProductCountImage, slRelatedProductCountContainer, tvRelatedProductCount,
          tvRelatedProductCountTitle);
    }
    // Only reached after a break. getResourceName gives a "package:id/entry" name so the message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
