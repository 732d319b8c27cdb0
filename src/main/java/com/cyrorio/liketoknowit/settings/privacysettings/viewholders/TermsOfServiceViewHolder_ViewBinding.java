/*
 * Sets a TermsOfServiceViewHolder's title text and background container from views found by id
 * under the root view, and resets them to null on unbind. Binding runs once per instance. Once
 * unbound, the instance cannot be unbound again without an exception.
 */
package com.cyrorio.liketoknowit.settings.privacysettings.viewholders;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class TermsOfServiceViewHolder_ViewBinding implements Unbinder {
  private TermsOfServiceViewHolder target;

  @UiThread
  public TermsOfServiceViewHolder_ViewBinding(TermsOfServiceViewHolder target, View source) {
    this.target = target;

    // The background only has to be some ViewGroup; a view of any other kind under this id makes
    // the lookup throw.
    target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.title_field_background, "field 'mBackground'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    TermsOfServiceViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleField = null;
    target.mBackground = null;
  }
}
