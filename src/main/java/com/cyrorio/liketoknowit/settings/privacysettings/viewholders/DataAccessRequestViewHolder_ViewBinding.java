/*
 * Fills a DataAccessRequestViewHolder with its title text and title background, found by id under
 * the given root view, and nulls both on unbind. The constructor must run on the UI thread. The
 * target reference tracks whether the binding is still live, so unbind works at most once.
 */
package com.cyrorio.liketoknowit.settings.privacysettings.viewholders;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class DataAccessRequestViewHolder_ViewBinding implements Unbinder {
  private DataAccessRequestViewHolder target;

  @UiThread
  public DataAccessRequestViewHolder_ViewBinding(DataAccessRequestViewHolder target, View source) {
    this.target = target;

    // The lookup throws if the id is absent or the view is not a TextView; the quoted field name
    // is used in that message.
    target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.title_field_background, "field 'mBackground'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    DataAccessRequestViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is nulled before the fields so that a repeat call fails at the check above
    // rather than running twice.
    this.target = null;

    target.mTitleField = null;
    target.mBackground = null;
  }
}
