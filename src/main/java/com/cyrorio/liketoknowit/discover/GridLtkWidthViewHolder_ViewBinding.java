/*
 * Looks up the hero and like-type image views under a GridLtkWidthViewHolder's item view and
 * stores them in its fields. unbind then nulls those fields so the holder stops referencing the
 * views.
 */
package com.cyrorio.liketoknowit.discover;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class GridLtkWidthViewHolder_ViewBinding implements Unbinder {
  private GridLtkWidthViewHolder target;

  @UiThread
  public GridLtkWidthViewHolder_ViewBinding(GridLtkWidthViewHolder target, View source) {
    this.target = target;

    target.mHeroImageView = Utils.findRequiredViewAsType(source, R.id.hero_image_view, "field 'mHeroImageView'", ImageView.class);
    target.mLikeTypeView = Utils.findRequiredViewAsType(source, R.id.like_type_view, "field 'mLikeTypeView'", ImageView.class);
  }

  @Override
  public void unbind() {
    GridLtkWidthViewHolder target = this.target;
    // This guard rejects a second unbind, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeroImageView = null;
    target.mLikeTypeView = null;
  }
}
