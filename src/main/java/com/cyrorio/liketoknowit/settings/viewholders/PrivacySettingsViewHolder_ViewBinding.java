/*
 * Fills a PrivacySettingsViewHolder's title TextView from the given view and clears it on unbind;
 * unbind works once only, because it nulls the target.
 */
package com.cyrorio.liketoknowit.settings.viewholders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class PrivacySettingsViewHolder_ViewBinding implements Unbinder {
  private PrivacySettingsViewHolder target;

  @UiThread
  public PrivacySettingsViewHolder_ViewBinding(PrivacySettingsViewHolder target, View source) {
    this.target = target;

    target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
  }

  @Override
  public void unbind() {
    PrivacySettingsViewHolder target = this.target;
    // A second unbind finds the target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleField = null;
  }
}
