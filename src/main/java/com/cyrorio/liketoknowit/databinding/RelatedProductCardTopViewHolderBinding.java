/*
 * Binds the related product card layout, rooted at a ConstraintLayout, into an object with typed
 * references to its fourteen child views. These cover the product image, name and price, a sale
 * section, favorite and share icons with their backgrounds, and several text labels. inflate
 * passes the inflated root to bind. bind looks up the fourteen views by id in alphabetical order
 * and either builds the binding with every field set or throws a NullPointerException naming the
 * first id it could not find.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class RelatedProductCardTopViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView commissionableLinksView;

  @NonNull
  public final ImageView favoriteBackground;

  @NonNull
  public final ImageView favoriteButton;

  @NonNull
  public final RsGlideImageView productImage;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productPrice;

  @NonNull
  public final TextView promoCodeButton;

  @NonNull
  public final TextView relatedStylesFromView;

  @NonNull
  public final TextView saleDesc;

  /**
   * A nested ConstraintLayout. saleName and saleDesc are looked up from rootView on their own, so
   * bind does not depend on whether they sit inside this layout.
   */
  @NonNull
  public final ConstraintLayout saleLayout;

  @NonNull
  public final TextView saleName;

  @NonNull
  public final ImageView shareBackground;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final TextView shopNowButton;

  /**
   * Private, so a binding exists only after bind has found all fourteen views; the constructor
   * only stores them.
   */
  private RelatedProductCardTopViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView commissionableLinksView, @NonNull ImageView favoriteBackground,
      @NonNull ImageView favoriteButton, @NonNull RsGlideImageView productImage,
      @NonNull TextView productName, @NonNull TextView productPrice,
      @NonNull TextView promoCodeButton, @NonNull TextView relatedStylesFromView,
      @NonNull TextView saleDesc, @NonNull ConstraintLayout saleLayout,
      @NonNull TextView saleName, @NonNull ImageView shareBackground,
      @NonNull ImageView shareButton, @NonNull TextView shopNowButton) {
    this.rootView = rootView;
    this.commissionableLinksView = commissionableLinksView;
    this.favoriteBackground = favoriteBackground;
    this.favoriteButton = favoriteButton;
    this.productImage = productImage;
    this.productName = productName;
    this.productPrice = productPrice;
    this.promoCodeButton = promoCodeButton;
    this.relatedStylesFromView = relatedStylesFromView;
    this.saleDesc = saleDesc;
    this.saleLayout = saleLayout;
    this.saleName = saleName;
    this.shareBackground = shareBackground;
    this.shareButton = shareButton;
    this.shopNowButton = shopNowButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelatedProductCardTopViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the view itself. When attachToParent is true, the root is added
   * with addView before bind runs, and a null parent then fails at addView.
   */
  @NonNull
  public static RelatedProductCardTopViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.related_product_card_top_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout whose descendants carry every id below. A view inflated
   * elsewhere, such as by a list adapter, can be passed directly without going through inflate.
   */
  @NonNull
  public static RelatedProductCardTopViewHolderBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      // id is set before each lookup, so a break leaves it naming the view that was not found.
      id = R.id.commissionable_links_view;
      TextView commissionableLinksView = ViewBindings.findChildViewById(rootView, id);
      if (commissionableLinksView == null) {
        break missingId;
      }

      id = R.id.favorite_background;
      ImageView favoriteBackground = ViewBindings.findChildViewById(rootView, id);
      if (favoriteBackground == null) {
        break missingId;
      }

      id = R.id.favorite_button;
      ImageView favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.product_image;
      RsGlideImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.product_name;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.product_price;
      TextView productPrice = ViewBindings.findChildViewById(rootView, id);
      if (productPrice == null) {
        break missingId;
      }

      id = R.id.promo_code_button;
      TextView promoCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (promoCodeButton == null) {
        break missingId;
      }

      id = R.id.related_styles_from_view;
      TextView relatedStylesFromView = ViewBindings.findChildViewById(rootView, id);
      if (relatedStylesFromView == null) {
        break missingId;
      }

      id = R.id.sale_desc;
      TextView saleDesc = ViewBindings.findChildViewById(rootView, id);
      if (saleDesc == null) {
        break missingId;
      }

      id = R.id.sale_layout;
      ConstraintLayout saleLayout = ViewBindings.findChildViewById(rootView, id);
      if (saleLayout == null) {
        break missingId;
      }

      id = R.id.sale_name;
      TextView saleName = ViewBindings.findChildViewById(rootView, id);
      if (saleName == null) {
        break missingId;
      }

      id = R.id.share_background;
      ImageView shareBackground = ViewBindings.findChildViewById(rootView, id);
      if (shareBackground == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.shop_now_button;
      TextView shopNowButton = ViewBindings.findChildViewById(rootView, id);
      if (shopNowButton == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null. The cast still throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new RelatedProductCardTopViewHolderBinding((ConstraintLayout) rootView,
          commissionableLinksView, favoriteBackground, favoriteButton, productImage, productName,
          productPrice, promoCodeButton, relatedStylesFromView, saleDesc, saleLayout, saleName,
          shareBackground, shareButton, shopNowButton);
    }
    // For example, a layout lacking only shop_now_button passes thirteen lookups, leaves the block
    // with id set to shop_now_button, and gets a message ending with id/shop_now_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
