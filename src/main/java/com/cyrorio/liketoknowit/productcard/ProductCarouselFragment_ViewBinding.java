/*
 * Adds the carousel view to the bindings its base class makes for the fragment, and removes it
 * again on unbind.
 */
package com.cyrorio.liketoknowit.productcard;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.BaseFragment_ViewBinding;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class ProductCarouselFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ProductCarouselFragment target;

  @UiThread
  public ProductCarouselFragment_ViewBinding(ProductCarouselFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mCarousel = Utils.findRequiredViewAsType(source, R.id.carousel, "field 'mCarousel'", DiscreteScrollView.class);
  }

  @Override
  public void unbind() {
    ProductCarouselFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCarousel = null;

    // The fragment's own field is cleared first and the base class then clears its fields, the
    // reverse of the constructor's order.
    super.unbind();
  }
}
