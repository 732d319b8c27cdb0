/*
 * Binds the title_field text view into the holder's mTitleField, and clears that reference when
 * unbind is called.
 */
package com.cyrorio.liketoknowit.ltkviewer;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class ShopThePicSectionViewHolder_ViewBinding implements Unbinder {
  private ShopThePicSectionViewHolder target;

  @UiThread
  public ShopThePicSectionViewHolder_ViewBinding(ShopThePicSectionViewHolder target, View source) {
    this.target = target;

    // Throws if title_field is missing from the view or is not a TextView.
    target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
  }

  @Override
  public void unbind() {
    ShopThePicSectionViewHolder target = this.target;
    // unbind works once; after target is nulled, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleField = null;
  }
}
