/*
 * Assigns all seven views that ProductViewHolder declares, each looked up by id in the source
 * view, and nulls each of them on unbind. The class is open and unbind is CallSuper, so a subclass
 * that adds bindings must call this unbind from its own.
 */
package com.cyrorio.liketoknowit.wishlist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public class ProductViewHolder_ViewBinding implements Unbinder {
  private ProductViewHolder target;

  @UiThread
  public ProductViewHolder_ViewBinding(ProductViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view there has a different type, so the
    // layout must contain all seven.
    target.mConstraint = Utils.findRequiredViewAsType(source, R.id.product_constraint, "field 'mConstraint'", ConstraintLayout.class);
    target.mProductImage = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mProductImage'", ImageView.class);
    target.mPublisherBackground = Utils.findRequiredViewAsType(source, R.id.publisher_button_background, "field 'mPublisherBackground'", ImageView.class);
    target.mCtaButtonShadow = Utils.findRequiredViewAsType(source, R.id.cta_button_shadow, "field 'mCtaButtonShadow'", ImageView.class);
    target.mCtaButton = Utils.findRequiredViewAsType(source, R.id.cta_button, "field 'mCtaButton'", ImageView.class);
    target.mCtaDecoration = Utils.findRequiredViewAsType(source, R.id.cta_button_decoration, "field 'mCtaDecoration'", ImageView.class);
    target.mPublisherButton = Utils.findRequiredViewAsType(source, R.id.publisher_button, "field 'mPublisherButton'", RsGlideImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductViewHolder target = this.target;
    // A second unbind throws here because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field stops the holder from referring to the view hierarchy.
    target.mConstraint = null;
    target.mProductImage = null;
    target.mPublisherBackground = null;
    target.mCtaButtonShadow = null;
    target.mCtaButton = null;
    target.mCtaDecoration = null;
    target.mPublisherButton = null;
  }
}
