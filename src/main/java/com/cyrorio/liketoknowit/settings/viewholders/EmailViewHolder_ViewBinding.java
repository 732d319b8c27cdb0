/*
 * Binds the email text view found under the root view into an EmailViewHolder, and nulls it on
 * unbind. A second unbind throws, because the target has already been cleared.
 */
package com.cyrorio.liketoknowit.settings.viewholders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class EmailViewHolder_ViewBinding implements Unbinder {
  private EmailViewHolder target;

  @UiThread
  public EmailViewHolder_ViewBinding(EmailViewHolder target, View source) {
    this.target = target;

    // This row uses its own email_field id rather than the shared title id.
    target.mEmailField = Utils.findRequiredViewAsType(source, R.id.email_field, "field 'mEmailField'", TextView.class);
  }

  @Override
  public void unbind() {
    EmailViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailField = null;
  }
}
