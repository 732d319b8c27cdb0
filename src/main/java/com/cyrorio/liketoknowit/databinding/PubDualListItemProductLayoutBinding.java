/*
 * Binds a product statistics row whose root is a ConstraintLayout holding a header area and a
 * product area, exposing thirteen children as typed final fields. Both inflate overloads inflate
 * the layout without attaching it, optionally add it to the parent, and pass the root to bind.
 * bind looks up each child id in turn, stops at the first absent one and throws
 * NullPointerException with its resource name. Only when all thirteen are found is the root cast
 * and the object built.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class PubDualListItemProductLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so bind accepts any widget carrying the blue_separator id.
   */
  @NonNull
  public final View blueSeparator;

  /**
   * Guideline is a ConstraintLayout helper with no drawn content, yet it is bound here like any
   * other child.
   */
  @NonNull
  public final Guideline column2Guideline;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final TextView earnedAmount;

  @NonNull
  public final ConstraintLayout headerArea;

  @NonNull
  public final ConstraintLayout productArea;

  @NonNull
  public final TextView productClicksAmount;

  @NonNull
  public final TextView productClicksTitle;

  @NonNull
  public final TextView productCommissionAmount;

  @NonNull
  public final TextView productCommissionTitle;

  @NonNull
  public final RsGlideImageView productImage;

  @NonNull
  public final TextView productItemsSoldAmount;

  @NonNull
  public final TextView productItemsSoldTitle;

  /**
   * Private; only bind calls it, once every lookup has returned non-null.
   */
  private PubDualListItemProductLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull View blueSeparator, @NonNull Guideline column2Guideline, @NonNull TextView dateLabel,
      @NonNull TextView earnedAmount, @NonNull ConstraintLayout headerArea,
      @NonNull ConstraintLayout productArea, @NonNull TextView productClicksAmount,
      @NonNull TextView productClicksTitle, @NonNull TextView productCommissionAmount,
      @NonNull TextView productCommissionTitle, @NonNull RsGlideImageView productImage,
      @NonNull TextView productItemsSoldAmount, @NonNull TextView productItemsSoldTitle) {
    this.rootView = rootView;
    this.blueSeparator = blueSeparator;
    this.column2Guideline = column2Guideline;
    this.dateLabel = dateLabel;
    this.earnedAmount = earnedAmount;
    this.headerArea = headerArea;
    this.productArea = productArea;
    this.productClicksAmount = productClicksAmount;
    this.productClicksTitle = productClicksTitle;
    this.productCommissionAmount = productCommissionAmount;
    this.productCommissionTitle = productCommissionTitle;
    this.productImage = productImage;
    this.productItemsSoldAmount = productItemsSoldAmount;
    this.productItemsSoldTitle = productItemsSoldTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubDualListItemProductLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the layout is inflated standalone and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubDualListItemProductLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false, so the returned view is the layout root that bind expects. A
    // parent, if given, only supplies layout params here.
    View root = inflater.inflate(R.layout.pub_dual__list_item_product_layout, parent, false);
    // Requires a non-null parent when true, since addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubDualListItemProductLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // A null lookup breaks out of this block with id still set, which skips the return and falls
    // through to the throw.
    missingId: {
      id = R.id.blue_separator;
      View blueSeparator = ViewBindings.findChildViewById(rootView, id);
      if (blueSeparator == null) {
        break missingId;
      }

      id = R.id.column_2_guideline;
      Guideline column2Guideline = ViewBindings.findChildViewById(rootView, id);
      if (column2Guideline == null) {
        break missingId;
      }

      id = R.id.date_label;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.earned_amount;
      TextView earnedAmount = ViewBindings.findChildViewById(rootView, id);
      if (earnedAmount == null) {
        break missingId;
      }

      id = R.id.header_area;
      // The generic result of findChildViewById is assigned straight to the declared type. A view
      // with the right id but a different class would therefore throw ClassCastException rather
      // than be reported as missing.
      ConstraintLayout headerArea = ViewBindings.findChildViewById(rootView, id);
      if (headerArea == null) {
        break missingId;
      }

      id = R.id.product_area;
      ConstraintLayout productArea = ViewBindings.findChildViewById(rootView, id);
      if (productArea == null) {
        break missingId;
      }

      id = R.id.product_clicks_amount;
      TextView productClicksAmount = ViewBindings.findChildViewById(rootView, id);
      if (productClicksAmount == null) {
        break missingId;
      }

      id = R.id.product_clicks_title;
      TextView productClicksTitle = ViewBindings.findChildViewById(rootView, id);
      if (productClicksTitle == null) {
        break missingId;
      }

      id = R.id.product_commission_amount;
      TextView productCommissionAmount = ViewBindings.findChildViewById(rootView, id);
      if (productCommissionAmount == null) {
        break missingId;
      }

      id = R.id.product_commission_title;
      TextView productCommissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (productCommissionTitle == null) {
        break missingId;
      }

      id = R.id.product_image;
      RsGlideImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.product_items_sold_amount;
      TextView productItemsSoldAmount = ViewBindings.findChildViewById(rootView, id);
      if (productItemsSoldAmount == null) {
        break missingId;
      }

      id = R.id.product_items_sold_title;
      TextView productItemsSoldTitle = ViewBindings.findChildViewById(rootView, id);
      if (productItemsSoldTitle == null) {
        break missingId;
      }

      // Unlike the children, the root is not looked up but cast here. A root of another type fails
      // with ClassCastException after all thirteen lookups succeed.
      return new PubDualListItemProductLayoutBinding((ConstraintLayout) rootView, blueSeparator,
          column2Guideline, dateLabel, earnedAmount, headerArea, productArea, productClicksAmount,
          productClicksTitle, productCommissionAmount, productCommissionTitle, productImage,
          productItemsSoldAmount, productItemsSoldTitle);
    }
    // Reached only through a break. For example, if date_label is absent, blue_separator and
    // column_2_guideline are found first and the message names date_label.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the @NonNull promise of bind and inflate, so no partly filled binding is
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
