/*
 * Binds the password TextView from an inflated view into a PasswordViewHolder and clears it again;
 * construct once per view, then call unbind no more than once.
 */
package com.cyrorio.liketoknowit.settings.viewholders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class PasswordViewHolder_ViewBinding implements Unbinder {
  private PasswordViewHolder target;

  @UiThread
  public PasswordViewHolder_ViewBinding(PasswordViewHolder target, View source) {
    this.target = target;

    // Looks the view up by id and casts it, throwing if the id is missing or the view is not a
    // TextView.
    target.mPasswordField = Utils.findRequiredViewAsType(source, R.id.password_field, "field 'mPasswordField'", TextView.class);
  }

  @Override
  public void unbind() {
    PasswordViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPasswordField = null;
  }
}
