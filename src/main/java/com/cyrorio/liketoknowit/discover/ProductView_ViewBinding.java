/*
 * Binds eight subviews of a ProductView to its fields and nulls them on unbind: the product image,
 * highlight overlay, publisher button and its background, the call-to-action button with its
 * shadow and decoration, and the inner ConstraintLayout. The one-argument constructor searches the
 * ProductView itself, while the two-argument form takes any root view. unbind is marked CallSuper,
 * so a subclass overriding it must call this version.
 */
package com.cyrorio.liketoknowit.discover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public class ProductView_ViewBinding implements Unbinder {
  private ProductView target;

  @UiThread
  public ProductView_ViewBinding(ProductView target) {
    // The view serves as its own search root for all eight lookups.
    this(target, target);
  }

  @UiThread
  public ProductView_ViewBinding(ProductView target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mImageView'", ImageView.class);
    // The highlight is looked up as a plain View with no type check, so any widget class is
    // accepted for image_view_highlight.
    target.mImageHighlight = Utils.findRequiredView(source, R.id.image_view_highlight, "field 'mImageHighlight'");
    target.mPublisherBackground = Utils.findRequiredViewAsType(source, R.id.publisher_button_background, "field 'mPublisherBackground'", ImageView.class);
    target.mPublisherButton = Utils.findRequiredViewAsType(source, R.id.publisher_button, "field 'mPublisherButton'", RsGlideImageView.class);
    target.mCtaButtonShadow = Utils.findRequiredViewAsType(source, R.id.cta_button_shadow, "field 'mCtaButtonShadow'", ImageView.class);
    target.mCtaButton = Utils.findRequiredViewAsType(source, R.id.cta_button, "field 'mCtaButton'", ImageView.class);
    target.mCtaDecoration = Utils.findRequiredViewAsType(source, R.id.cta_button_decoration, "field 'mCtaDecoration'", ImageView.class);
    target.mConstraint = Utils.findRequiredViewAsType(source, R.id.product_constraint, "field 'mConstraint'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductView target = this.target;
    // This fails on a second call because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mImageHighlight = null;
    target.mPublisherBackground = null;
    target.mPublisherButton = null;
    target.mCtaButtonShadow = null;
    target.mCtaButton = null;
    target.mCtaDecoration = null;
    target.mConstraint = null;
  }
}
