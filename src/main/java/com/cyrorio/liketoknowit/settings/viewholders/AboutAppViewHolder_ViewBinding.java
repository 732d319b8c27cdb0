/*
 * Stores the title and description text views found under a root view into an AboutAppViewHolder,
 * and clears them on unbind. The constructor does all the lookups. A second unbind throws because
 * the target is already gone.
 */
package com.cyrorio.liketoknowit.settings.viewholders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class AboutAppViewHolder_ViewBinding implements Unbinder {
  private AboutAppViewHolder target;

  @UiThread
  public AboutAppViewHolder_ViewBinding(AboutAppViewHolder target, View source) {
    this.target = target;

    // Both lookups throw on a missing id or a non-TextView, and each labels its error with the
    // quoted field name.
    target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
    target.mDescriptionField = Utils.findRequiredViewAsType(source, R.id.description_field, "field 'mDescriptionField'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutAppViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleField = null;
    target.mDescriptionField = null;
  }
}
