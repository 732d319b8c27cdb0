/*
 * Binds a FollowingViewHolder's following-count text view from the root view, and clears it on
 * unbind. Once unbound, the nulled target makes any further unbind throw an IllegalStateException.
 */
package com.cyrorio.liketoknowit.settings.viewholders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class FollowingViewHolder_ViewBinding implements Unbinder {
  private FollowingViewHolder target;

  @UiThread
  public FollowingViewHolder_ViewBinding(FollowingViewHolder target, View source) {
    this.target = target;

    // A missing id or a view of another type throws here, with the quoted field name in the error.
    target.mFollowingCountField = Utils.findRequiredViewAsType(source, R.id.following_count_field, "field 'mFollowingCountField'", TextView.class);
  }

  @Override
  public void unbind() {
    FollowingViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFollowingCountField = null;
  }
}
