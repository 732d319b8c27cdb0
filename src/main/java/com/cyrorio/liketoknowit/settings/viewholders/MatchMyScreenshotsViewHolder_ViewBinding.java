/*
 * Binds the title text view and the toggle switch under the root view to a
 * MatchMyScreenshotsViewHolder, and clears both on unbind. The constructor looks them up in order
 * on the UI thread. The target reference marks the binding as live, so unbind works once.
 */
package com.cyrorio.liketoknowit.settings.viewholders;

import android.support.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class MatchMyScreenshotsViewHolder_ViewBinding implements Unbinder {
  private MatchMyScreenshotsViewHolder target;

  @UiThread
  public MatchMyScreenshotsViewHolder_ViewBinding(MatchMyScreenshotsViewHolder target, View source) {
    this.target = target;

    target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
    // Runs only after the title lookup succeeds; if the title is missing, that earlier call throws
    // and the switch is never looked up.
    target.mSwitchView = Utils.findRequiredViewAsType(source, R.id.switch_view, "field 'mSwitchView'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    MatchMyScreenshotsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleField = null;
    target.mSwitchView = null;
  }
}
