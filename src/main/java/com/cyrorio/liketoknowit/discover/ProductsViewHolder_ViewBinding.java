/*
 * Binds the products_container LinearLayout of a ProductsViewHolder, which holds its row of tiles,
 * and clears it on unbind. A second unbind throws.
 */
package com.cyrorio.liketoknowit.discover;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class ProductsViewHolder_ViewBinding implements Unbinder {
  private ProductsViewHolder target;

  @UiThread
  public ProductsViewHolder_ViewBinding(ProductsViewHolder target, View source) {
    this.target = target;

    // A container that is missing or is not a LinearLayout makes this lookup fail before bind ever
    // runs.
    target.mProductsContainer = Utils.findRequiredViewAsType(source, R.id.products_container, "field 'mProductsContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ProductsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProductsContainer = null;
  }
}
