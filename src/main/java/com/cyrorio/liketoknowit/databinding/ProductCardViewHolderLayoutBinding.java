/*
 * Holds references to the 30 child views of a product_card_view_holder_layout tree plus its
 * ConstraintLayout root, exposed as typed public final fields. inflate creates the tree and passes
 * it to bind. bind looks up each ID in alphabetical field order, stops at the first absent one and
 * throws naming it; otherwise it calls the private constructor with all 30 views. Each field is
 * set once, so a holder stays tied to the one tree it was bound to.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class ProductCardViewHolderLayoutBinding implements ViewBinding {
  /**
   * The root stays private and is reached only through getRoot, while the children are public
   * fields.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as plain View, so a view of any type with the banner ID passes bind; the same holds
   * for productReviewShadow and spaceAfterAdvertiser.
   */
  @NonNull
  public final View banner;

  @NonNull
  public final TextView bisBadge;

  @NonNull
  public final TextView commissionableLinksView;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final ImageView favoriteBackground;

  @NonNull
  public final ImageView favoriteButton;

  @NonNull
  public final ImageView priceDropBadgeArrowDown;

  @NonNull
  public final LinearLayout priceDropBadgeRoot;

  @NonNull
  public final TextView priceDropBadgeText;

  @NonNull
  public final TextView productAvailable;

  @NonNull
  public final TextView productAvailableLtk;

  /**
   * Typed as the app's RsGlideImageView, so the layout must declare that class for product_image
   * or bind throws ClassCastException.
   */
  @NonNull
  public final RsGlideImageView productImage;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productPrice;

  @NonNull
  public final LinearLayout productPriceRoot;

  @NonNull
  public final TextView productPriceSale;

  @NonNull
  public final TextView productPriceSave;

  @NonNull
  public final View productReviewShadow;

  /**
   * A ConstraintLayout nested under the root and separate from rootView; getRoot returns the outer
   * one, not this.
   */
  @NonNull
  public final ConstraintLayout productView;

  @NonNull
  public final TextView promoCodeButton;

  @NonNull
  public final TextView saleBadge;

  @NonNull
  public final TextView saleDesc;

  @NonNull
  public final ConstraintLayout saleLayout;

  @NonNull
  public final TextView saleName;

  /**
   * A Guideline is a ConstraintLayout positioning helper rather than visible content, yet bind
   * still treats it as required and fails if sales_guideline is absent.
   */
  @NonNull
  public final Guideline salesGuideline;

  @NonNull
  public final ImageView shareBackground;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final TextView shopNowButton;

  @NonNull
  public final LinearLayout shopNowButtonRoot;

  @NonNull
  public final View spaceAfterAdvertiser;

  /**
   * Parameter order mirrors bind's lookup order; many parameters share a type, so swapping two
   * TextView arguments would still compile and bind the wrong views.
   */
  private ProductCardViewHolderLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull View banner, @NonNull TextView bisBadge,
      @NonNull TextView commissionableLinksView, @NonNull ImageView dragHandle,
      @NonNull ImageView favoriteBackground, @NonNull ImageView favoriteButton,
      @NonNull ImageView priceDropBadgeArrowDown, @NonNull LinearLayout priceDropBadgeRoot,
      @NonNull TextView priceDropBadgeText, @NonNull TextView productAvailable,
      @NonNull TextView productAvailableLtk, @NonNull RsGlideImageView productImage,
      @NonNull TextView productName, @NonNull TextView productPrice,
      @NonNull LinearLayout productPriceRoot, @NonNull TextView productPriceSale,
      @NonNull TextView productPriceSave, @NonNull View productReviewShadow,
      @NonNull ConstraintLayout productView, @NonNull TextView promoCodeButton,
      @NonNull TextView saleBadge, @NonNull TextView saleDesc,
      @NonNull ConstraintLayout saleLayout, @NonNull TextView saleName,
      @NonNull Guideline salesGuideline, @NonNull ImageView shareBackground,
      @NonNull ImageView shareButton, @NonNull TextView shopNowButton,
      @NonNull LinearLayout shopNowButtonRoot, @NonNull View spaceAfterAdvertiser) {
    this.rootView = rootView;
    this.banner = banner;
    this.bisBadge = bisBadge;
    this.commissionableLinksView = commissionableLinksView;
    this.dragHandle = dragHandle;
    this.favoriteBackground = favoriteBackground;
    this.favoriteButton = favoriteButton;
    this.priceDropBadgeArrowDown = priceDropBadgeArrowDown;
    this.priceDropBadgeRoot = priceDropBadgeRoot;
    this.priceDropBadgeText = priceDropBadgeText;
    this.productAvailable = productAvailable;
    this.productAvailableLtk = productAvailableLtk;
    this.productImage = productImage;
    this.productName = productName;
    this.productPrice = productPrice;
    this.productPriceRoot = productPriceRoot;
    this.productPriceSale = productPriceSale;
    this.productPriceSave = productPriceSave;
    this.productReviewShadow = productReviewShadow;
    this.productView = productView;
    this.promoCodeButton = promoCodeButton;
    this.saleBadge = saleBadge;
    this.saleDesc = saleDesc;
    this.saleLayout = saleLayout;
    this.saleName = saleName;
    this.salesGuideline = salesGuideline;
    this.shareBackground = shareBackground;
    this.shareButton = shareButton;
    this.shopNowButton = shopNowButton;
    this.shopNowButtonRoot = shopNowButtonRoot;
    this.spaceAfterAdvertiser = spaceAfterAdvertiser;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout passed to bind, which is the top of the inflated tree and the
    // view to place in a container.
    return rootView;
  }

  @NonNull
  public static ProductCardViewHolderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root gets no layout params from a
    // parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductCardViewHolderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachToRoot to false lets the inflater build the root's layout
    // params from the parent and return the inflated root itself rather than the parent.
    View root = inflater.inflate(R.layout.product_card_view_holder_layout, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; a null parent here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductCardViewHolderLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // The labeled block turns each failed lookup into a jump past the constructor call to the
    // throw below, so there is one exit that builds the holder and one that reports the error.
    missingId: {
      id = R.id.banner;
      // Lookups run in the order listed, and the first absent ID ends the search, so later IDs are
      // not checked at all.
      View banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.bis_badge;
      TextView bisBadge = ViewBindings.findChildViewById(rootView, id);
      if (bisBadge == null) {
        break missingId;
      }

      id = R.id.commissionable_links_view;
      TextView commissionableLinksView = ViewBindings.findChildViewById(rootView, id);
      if (commissionableLinksView == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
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

      id = R.id.price_drop_badge_arrow_down;
      ImageView priceDropBadgeArrowDown = ViewBindings.findChildViewById(rootView, id);
      if (priceDropBadgeArrowDown == null) {
        break missingId;
      }

      id = R.id.price_drop_badge_root;
      LinearLayout priceDropBadgeRoot = ViewBindings.findChildViewById(rootView, id);
      if (priceDropBadgeRoot == null) {
        break missingId;
      }

      id = R.id.price_drop_badge_text;
      TextView priceDropBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (priceDropBadgeText == null) {
        break missingId;
      }

      id = R.id.product_available;
      TextView productAvailable = ViewBindings.findChildViewById(rootView, id);
      if (productAvailable == null) {
        break missingId;
      }

      id = R.id.product_available_ltk;
      TextView productAvailableLtk = ViewBindings.findChildViewById(rootView, id);
      if (productAvailableLtk == null) {
        break missingId;
      }

      id = R.id.product_image;
      // findChildViewById is generic, so the declared type is checked on assignment: a view that
      // exists with the wrong class throws ClassCastException here, not the NullPointerException
      // below.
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

      id = R.id.product_price_root;
      LinearLayout productPriceRoot = ViewBindings.findChildViewById(rootView, id);
      if (productPriceRoot == null) {
        break missingId;
      }

      id = R.id.product_price_sale;
      TextView productPriceSale = ViewBindings.findChildViewById(rootView, id);
      if (productPriceSale == null) {
        break missingId;
      }

      id = R.id.product_price_save;
      TextView productPriceSave = ViewBindings.findChildViewById(rootView, id);
      if (productPriceSave == null) {
        break missingId;
      }

      id = R.id.product_review_shadow;
      View productReviewShadow = ViewBindings.findChildViewById(rootView, id);
      if (productReviewShadow == null) {
        break missingId;
      }

      id = R.id.product_view;
      ConstraintLayout productView = ViewBindings.findChildViewById(rootView, id);
      if (productView == null) {
        break missingId;
      }

      id = R.id.promo_code_button;
      TextView promoCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (promoCodeButton == null) {
        break missingId;
      }

      id = R.id.sale_badge;
      TextView saleBadge = ViewBindings.findChildViewById(rootView, id);
      if (saleBadge == null) {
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

      id = R.id.sales_guideline;
      Guideline salesGuideline = ViewBindings.findChildViewById(rootView, id);
      if (salesGuideline == null) {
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

      id = R.id.shop_now_button_root;
      LinearLayout shopNowButtonRoot = ViewBindings.findChildViewById(rootView, id);
      if (shopNowButtonRoot == null) {
        break missingId;
      }

      // Last in the order, so this view is reported only when all 29 earlier lookups succeeded.
      id = R.id.space_after_advertiser;
      View spaceAfterAdvertiser = ViewBindings.findChildViewById(rootView, id);
      if (spaceAfterAdvertiser == null) {
        break missingId;
      }

      // All 30 lookups succeeded, so every constructor argument is non-null; the cast of rootView
      // can still throw ClassCastException if the layout's root is not a ConstraintLayout.
      return new ProductCardViewHolderLayoutBinding((ConstraintLayout) rootView, banner, bisBadge,
          commissionableLinksView, dragHandle, favoriteBackground, favoriteButton,
          priceDropBadgeArrowDown, priceDropBadgeRoot, priceDropBadgeText, productAvailable,
          productAvailableLtk, productImage, productName, productPrice, productPriceRoot,
          productPriceSale, productPriceSave, productReviewShadow, productView, promoCodeButton,
          saleBadge, saleDesc, saleLayout, saleName, salesGuideline, shareBackground, shareButton,
          shopNowButton, shopNowButtonRoot, spaceAfterAdvertiser);
    }
    // Example: if favorite_button and share_button are both absent, id still holds
    // R.id.favorite_button when the block is left, so only that name appears; once it is restored,
    // the next bind reports share_button.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by the resource name in package:id/entry form, for
    // example ending in id/favorite_button.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
