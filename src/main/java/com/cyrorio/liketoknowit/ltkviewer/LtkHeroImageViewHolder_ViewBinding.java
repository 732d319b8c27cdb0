/*
 * Binds the hero_image view from the item view into the holder's mHeroImageView field, and
 * releases that reference on unbind.
 */
package com.cyrorio.liketoknowit.ltkviewer;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.discover.HeroImageView;

public final class LtkHeroImageViewHolder_ViewBinding implements Unbinder {
  private LtkHeroImageViewHolder target;

  @UiThread
  public LtkHeroImageViewHolder_ViewBinding(LtkHeroImageViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or has the wrong type; the field name
    // string appears only in that error message.
    target.mHeroImageView = Utils.findRequiredViewAsType(source, R.id.hero_image, "field"
        + " 'mHeroImageView'", HeroImageView.class);
  }

  @Override
  public void unbind() {
    LtkHeroImageViewHolder target = this.target;
    // unbind works once, because it nulls target and a second call hits this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeroImageView = null;
  }
}
