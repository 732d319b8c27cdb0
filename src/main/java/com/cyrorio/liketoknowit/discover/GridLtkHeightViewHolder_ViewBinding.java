/*
 * Binds the hero and like-type image views of a GridLtkHeightViewHolder to views found by id under
 * its item view, and nulls them again on unbind. The constructor must run before the holder uses
 * either field, and unbind may run only once.
 */
package com.cyrorio.liketoknowit.discover;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class GridLtkHeightViewHolder_ViewBinding implements Unbinder {
  private GridLtkHeightViewHolder target;

  @UiThread
  public GridLtkHeightViewHolder_ViewBinding(GridLtkHeightViewHolder target, View source) {
    this.target = target;

    target.mHeroImageView = Utils.findRequiredViewAsType(source, R.id.hero_image_view, "field 'mHeroImageView'", ImageView.class);
    target.mLikeTypeView = Utils.findRequiredViewAsType(source, R.id.like_type_view, "field 'mLikeTypeView'", ImageView.class);
  }

  @Override
  public void unbind() {
    GridLtkHeightViewHolder target = this.target;
    // target is nulled on the first call, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeroImageView = null;
    target.mLikeTypeView = null;
  }
}
