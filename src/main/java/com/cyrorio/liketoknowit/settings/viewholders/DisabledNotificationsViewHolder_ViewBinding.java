/*
 * Binds a DisabledNotificationsViewHolder's title text and its background from the root view, and
 * nulls them on unbind. Binding happens once, in the constructor. The cleared target makes any
 * second unbind throw.
 */
package com.cyrorio.liketoknowit.settings.viewholders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class DisabledNotificationsViewHolder_ViewBinding implements Unbinder {
  private DisabledNotificationsViewHolder target;

  @UiThread
  public DisabledNotificationsViewHolder_ViewBinding(DisabledNotificationsViewHolder target, View source) {
    this.target = target;

    target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
    // The background is cast to FrameLayout, which is stricter than the ViewGroup used by the
    // privacy rows. The view under this id must therefore be a FrameLayout or a subclass.
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.title_field_background, "field 'mBackground'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    DisabledNotificationsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleField = null;
    target.mBackground = null;
  }
}
