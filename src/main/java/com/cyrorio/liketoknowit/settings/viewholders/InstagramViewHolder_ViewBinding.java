/*
 * Puts the username text view found under the root view into an InstagramViewHolder, and nulls it
 * on unbind. The stored target tracks whether the binding is live, so unbind succeeds once.
 */
package com.cyrorio.liketoknowit.settings.viewholders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class InstagramViewHolder_ViewBinding implements Unbinder {
  private InstagramViewHolder target;

  @UiThread
  public InstagramViewHolder_ViewBinding(InstagramViewHolder target, View source) {
    this.target = target;

    // The lookup fails with an exception if this id is absent or the view is not a TextView.
    target.mUsernameField = Utils.findRequiredViewAsType(source, R.id.username_field, "field 'mUsernameField'", TextView.class);
  }

  @Override
  public void unbind() {
    InstagramViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUsernameField = null;
  }
}
