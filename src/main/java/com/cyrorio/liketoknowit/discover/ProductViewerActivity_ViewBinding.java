/*
 * Binds the product image of ProductViewerActivity on top of the base activity's bindings. On
 * unbind, it releases that image before the base bindings.
 */
package com.cyrorio.liketoknowit.discover;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.BaseActivity_ViewBinding;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class ProductViewerActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ProductViewerActivity target;

  @UiThread
  public ProductViewerActivity_ViewBinding(ProductViewerActivity target) {
    // The activity form searches the window's decor view, which holds the whole content hierarchy
    // once the content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProductViewerActivity_ViewBinding(ProductViewerActivity target, View source) {
    // The base class binds its own fields first.
    super(target, source);
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mImageView'", RsGlideImageView.class);
  }

  @Override
  public void unbind() {
    ProductViewerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;

    // The subclass field is cleared first, then the base bindings are released.
    super.unbind();
  }
}
