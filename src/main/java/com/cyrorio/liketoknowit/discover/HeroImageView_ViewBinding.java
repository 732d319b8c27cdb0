/*
 * Wires a HeroImageView's hero image and heart view fields to children found by id, either under
 * the view itself or under a given source view, and releases them on unbind.
 */
package com.cyrorio.liketoknowit.discover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public class HeroImageView_ViewBinding implements Unbinder {
  private HeroImageView target;

  @UiThread
  public HeroImageView_ViewBinding(HeroImageView target) {
    // The view is its own source, so its children are searched inside it.
    this(target, target);
  }

  @UiThread
  public HeroImageView_ViewBinding(HeroImageView target, View source) {
    this.target = target;

    target.mHeroImageView = Utils.findRequiredViewAsType(source, R.id.hero_image_view, "field 'mHeroImageView'", ImageView.class);
    target.mHeartView = Utils.findRequiredViewAsType(source, R.id.heart_view, "field 'mHeartView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeroImageView target = this.target;
    // A second unbind throws here because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeroImageView = null;
    target.mHeartView = null;
  }
}
