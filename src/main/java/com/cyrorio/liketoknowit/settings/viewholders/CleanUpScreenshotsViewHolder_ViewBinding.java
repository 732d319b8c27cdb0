/*
 * Gives a CleanUpScreenshotsViewHolder the text view for its screenshots count, found under the
 * root view, and releases it on unbind. The class is open to subclassing, and an overriding unbind
 * must call this one.
 */
package com.cyrorio.liketoknowit.settings.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public class CleanUpScreenshotsViewHolder_ViewBinding implements Unbinder {
  private CleanUpScreenshotsViewHolder target;

  @UiThread
  public CleanUpScreenshotsViewHolder_ViewBinding(CleanUpScreenshotsViewHolder target, View source) {
    this.target = target;

    // The view under this id must be a TextView, or the lookup throws with this field name in the
    // message.
    target.mScreenshotsCountField = Utils.findRequiredViewAsType(source, R.id.screenshots_count_field, "field 'mScreenshotsCountField'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    CleanUpScreenshotsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScreenshotsCountField = null;
  }
}
