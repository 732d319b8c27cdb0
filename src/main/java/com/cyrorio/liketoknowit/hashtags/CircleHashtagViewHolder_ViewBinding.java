/*
 * Connects CircleHashtagViewHolder to its title TextView and RsGlideImageView icon by id when
 * constructed. unbind releases both references. The class is final, so no subclass adds bindings.
 */
package com.cyrorio.liketoknowit.hashtags;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class CircleHashtagViewHolder_ViewBinding implements Unbinder {
  private CircleHashtagViewHolder target;

  @UiThread
  public CircleHashtagViewHolder_ViewBinding(CircleHashtagViewHolder target, View source) {
    this.target = target;

    target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
    target.mIconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'mIconView'", RsGlideImageView.class);
  }

  @Override
  public void unbind() {
    CircleHashtagViewHolder target = this.target;
    // Because target is cleared before the fields, the first unbind succeeds and any later call
    // throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleField = null;
    target.mIconView = null;
  }
}
