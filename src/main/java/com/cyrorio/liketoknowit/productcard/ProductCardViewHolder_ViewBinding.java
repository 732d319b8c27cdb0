/*
 * Ties a product card holder to the views of its layout and later lets them go. The constructor
 * finds each required view in source by id and stores it on the holder. Unbind reverses this
 * exactly once: it drops its own reference before nulling the holder's fields, so a second call
 * throws.
 */
package com.cyrorio.liketoknowit.productcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public class ProductCardViewHolder_ViewBinding implements Unbinder {
  private ProductCardViewHolder target;

  @UiThread
  public ProductCardViewHolder_ViewBinding(ProductCardViewHolder target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, quoting the field text, when the id is missing
    // from source. The typed form also throws when the view found is of another class. The item
    // view, buy-now and wishlist lookups skip that class check.
    target.mConstraint = Utils.findRequiredViewAsType(source, R.id.product_constraint, "field 'mConstraint'", ConstraintLayout.class);
    target.mItemView = Utils.findRequiredView(source, R.id.item_view, "field 'mItemView'");
    target.mProductImage = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mProductImage'", ImageView.class);
    target.mCtaButtonShadow = Utils.findRequiredViewAsType(source, R.id.cta_button_shadow, "field 'mCtaButtonShadow'", ImageView.class);
    target.mCtaButton = Utils.findRequiredViewAsType(source, R.id.cta_button, "field 'mCtaButton'", ImageView.class);
    target.mCtaDecoration = Utils.findRequiredViewAsType(source, R.id.cta_button_decoration, "field 'mCtaDecoration'", ImageView.class);
    target.mAdvertiserName = Utils.findRequiredViewAsType(source, R.id.advertiser_name, "field 'mAdvertiserName'", TextView.class);
    target.mProductName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mProductName'", TextView.class);
    target.mPrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'mPrice'", TextView.class);
    target.mBuyNowButton = Utils.findRequiredView(source, R.id.buy_now_button, "field 'mBuyNowButton'");
    target.mWishlistButton = Utils.findRequiredView(source, R.id.wishlist_button_clickable, "field 'mWishlistButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductCardViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this first makes any later unbind fail at the check above instead of nulling the
    // fields twice.
    this.target = null;

    target.mConstraint = null;
    target.mItemView = null;
    target.mProductImage = null;
    target.mCtaButtonShadow = null;
    target.mCtaButton = null;
    target.mCtaDecoration = null;
    target.mAdvertiserName = null;
    target.mProductName = null;
    target.mPrice = null;
    target.mBuyNowButton = null;
    target.mWishlistButton = null;
  }
}
