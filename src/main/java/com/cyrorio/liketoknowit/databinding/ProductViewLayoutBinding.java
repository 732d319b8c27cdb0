/*
 * Gives typed access to the views of the product_view_layout tile, whose root is a
 * SquareFrameLayout. Both inflate overloads end in bind, and bind can also be called directly on a
 * view that is already inflated. bind looks up seventeen descendants by id in a fixed order and
 * passes them to the private constructor, so every public field is set once and never reassigned.
 * productFrame is not looked up: it is the root view itself, cast to SquareFrameLayout. The first
 * missing id stops construction with a NullPointerException that names that id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.discover.CtaButtonView;
import com.cyrorio.liketoknowit.widgets.ProductChevron;
import com.cyrorio.liketoknowit.widgets.ProductSaleBadgeView;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;
import com.cyrorio.liketoknowit.widgets.SquareFrameLayout;

public final class ProductViewLayoutBinding implements ViewBinding {
  @NonNull
  private final SquareFrameLayout rootView;

  @NonNull
  public final ImageView bisBadge;

  @NonNull
  public final ProductChevron chevron;

  @NonNull
  public final ProductSaleBadgeView chevronNew;

  @NonNull
  public final CtaButtonView ctaButton;

  @NonNull
  public final ImageView editAdd;

  @NonNull
  public final ImageView editCircle;

  @NonNull
  public final ImageView editCircleShadow;

  @NonNull
  public final ImageView editRemove;

  @NonNull
  public final View heartSpacer;

  @NonNull
  public final RsGlideImageView imageView;

  @NonNull
  public final View imageViewHighlight;

  @NonNull
  public final ImageView priceDropBadge;

  @NonNull
  public final ConstraintLayout productConstraint;

  /**
   * Not a child view: bind assigns the root here, so anything set on it applies to the whole tile
   * that getRoot returns.
   */
  @NonNull
  public final SquareFrameLayout productFrame;

  @NonNull
  public final RsGlideImageView publisherButton;

  @NonNull
  public final ImageView publisherButtonBackground;

  @NonNull
  public final View publisherSpacer;

  @NonNull
  public final View selectSpacer;

  /**
   * Private, so bind is the only way to get an instance, and bind has already checked that every
   * argument is non-null.
   */
  private ProductViewLayoutBinding(@NonNull SquareFrameLayout rootView, @NonNull ImageView bisBadge,
      @NonNull ProductChevron chevron, @NonNull ProductSaleBadgeView chevronNew,
      @NonNull CtaButtonView ctaButton, @NonNull ImageView editAdd, @NonNull ImageView editCircle,
      @NonNull ImageView editCircleShadow, @NonNull ImageView editRemove,
      @NonNull View heartSpacer, @NonNull RsGlideImageView imageView,
      @NonNull View imageViewHighlight, @NonNull ImageView priceDropBadge,
      @NonNull ConstraintLayout productConstraint, @NonNull SquareFrameLayout productFrame,
      @NonNull RsGlideImageView publisherButton, @NonNull ImageView publisherButtonBackground,
      @NonNull View publisherSpacer, @NonNull View selectSpacer) {
    this.rootView = rootView;
    this.bisBadge = bisBadge;
    this.chevron = chevron;
    this.chevronNew = chevronNew;
    this.ctaButton = ctaButton;
    this.editAdd = editAdd;
    this.editCircle = editCircle;
    this.editCircleShadow = editCircleShadow;
    this.editRemove = editRemove;
    this.heartSpacer = heartSpacer;
    this.imageView = imageView;
    this.imageViewHighlight = imageViewHighlight;
    this.priceDropBadge = priceDropBadge;
    this.productConstraint = productConstraint;
    this.productFrame = productFrame;
    this.publisherButton = publisherButton;
    this.publisherButtonBackground = publisherButtonBackground;
    this.publisherSpacer = publisherSpacer;
    this.selectSpacer = selectSpacer;
  }

  @Override
  @NonNull
  public SquareFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached. If it were attached, the inflater would return the
    // parent, and bind would then cast the parent to SquareFrameLayout. The parent still supplies
    // layout params, and the manual addView does the attaching. Passing attachToParent true with a
    // null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.product_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductViewLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks out of this labeled block and skips the return. Lookups run top to
    // bottom, so if both chevron and cta_button are absent, the error names chevron.
    missingId: {
      id = R.id.bis_badge;
      // findChildViewById searches only the descendants of rootView and never rootView itself.
      // That is why productFrame comes from a cast rather than a lookup. A view of the wrong type
      // under this id fails with a ClassCastException when it is assigned.
      ImageView bisBadge = ViewBindings.findChildViewById(rootView, id);
      if (bisBadge == null) {
        break missingId;
      }

      id = R.id.chevron;
      ProductChevron chevron = ViewBindings.findChildViewById(rootView, id);
      if (chevron == null) {
        break missingId;
      }

      id = R.id.chevron_new;
      ProductSaleBadgeView chevronNew = ViewBindings.findChildViewById(rootView, id);
      if (chevronNew == null) {
        break missingId;
      }

      id = R.id.cta_button;
      CtaButtonView ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.edit_add;
      ImageView editAdd = ViewBindings.findChildViewById(rootView, id);
      if (editAdd == null) {
        break missingId;
      }

      id = R.id.edit_circle;
      ImageView editCircle = ViewBindings.findChildViewById(rootView, id);
      if (editCircle == null) {
        break missingId;
      }

      id = R.id.edit_circle_shadow;
      ImageView editCircleShadow = ViewBindings.findChildViewById(rootView, id);
      if (editCircleShadow == null) {
        break missingId;
      }

      id = R.id.edit_remove;
      ImageView editRemove = ViewBindings.findChildViewById(rootView, id);
      if (editRemove == null) {
        break missingId;
      }

      id = R.id.heart_spacer;
      View heartSpacer = ViewBindings.findChildViewById(rootView, id);
      if (heartSpacer == null) {
        break missingId;
      }

      id = R.id.image_view;
      RsGlideImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.image_view_highlight;
      View imageViewHighlight = ViewBindings.findChildViewById(rootView, id);
      if (imageViewHighlight == null) {
        break missingId;
      }

      id = R.id.price_drop_badge;
      ImageView priceDropBadge = ViewBindings.findChildViewById(rootView, id);
      if (priceDropBadge == null) {
        break missingId;
      }

      id = R.id.product_constraint;
      ConstraintLayout productConstraint = ViewBindings.findChildViewById(rootView, id);
      if (productConstraint == null) {
        break missingId;
      }

      // This cast sits between lookups. A root that is not a SquareFrameLayout therefore throws a
      // ClassCastException here, before the four publisher and spacer ids are checked.
      SquareFrameLayout productFrame = (SquareFrameLayout) rootView;

      id = R.id.publisher_button;
      RsGlideImageView publisherButton = ViewBindings.findChildViewById(rootView, id);
      if (publisherButton == null) {
        break missingId;
      }

      id = R.id.publisher_button_background;
      ImageView publisherButtonBackground = ViewBindings.findChildViewById(rootView, id);
      if (publisherButtonBackground == null) {
        break missingId;
      }

      id = R.id.publisher_spacer;
      View publisherSpacer = ViewBindings.findChildViewById(rootView, id);
      if (publisherSpacer == null) {
        break missingId;
      }

      id = R.id.select_spacer;
      View selectSpacer = ViewBindings.findChildViewById(rootView, id);
      if (selectSpacer == null) {
        break missingId;
      }

      return new ProductViewLayoutBinding((SquareFrameLayout) rootView, bisBadge, chevron,
          chevronNew, ctaButton, editAdd, editCircle, editCircleShadow, editRemove, heartSpacer,
          imageView, imageViewHighlight, priceDropBadge, productConstraint, productFrame,
          publisherButton, publisherButtonBackground, publisherSpacer, selectSpacer);
    }
    // Reached only through a break. getResourceName turns the int id into a readable
    // "package:id/entry" string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
