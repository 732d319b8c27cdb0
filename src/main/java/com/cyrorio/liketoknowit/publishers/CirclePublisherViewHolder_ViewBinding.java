/*
 * Binds the single image view of a circular publisher item to its holder and clears it on unbind,
 * which may be called only once.
 */
package com.cyrorio.liketoknowit.publishers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public class CirclePublisherViewHolder_ViewBinding implements Unbinder {
  private CirclePublisherViewHolder target;

  @UiThread
  public CirclePublisherViewHolder_ViewBinding(CirclePublisherViewHolder target, View source) {
    this.target = target;

    // Throws IllegalStateException if source holds no view with this literal id, or if the view
    // there is not an RsGlideImageView.
    target.mPublisherImageView = Utils.findRequiredViewAsType(source, 2131362104, "field 'mPublisherImageView'", RsGlideImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CirclePublisherViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPublisherImageView = null;
  }
}
