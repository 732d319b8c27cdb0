/*
 * Gives a ScreenshotMatchesViewHolder its switch, title and description views, looked up by id
 * under the row's root view, and clears them again on unbind. Binding happens once, in the
 * constructor. The nulled target marks the binding as released, so a later unbind call fails fast.
 */
package com.cyrorio.liketoknowit.settings.notifications.viewholders;

import android.support.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class ScreenshotMatchesViewHolder_ViewBinding implements Unbinder {
  private ScreenshotMatchesViewHolder target;

  @UiThread
  public ScreenshotMatchesViewHolder_ViewBinding(ScreenshotMatchesViewHolder target, View source) {
    this.target = target;

    // A missing id or a view that does not cast to SwitchCompat makes the lookup throw. The field
    // name in the error text identifies which holder field could not be bound.
    target.mSwitchView = Utils.findRequiredViewAsType(source, R.id.switch_view, "field 'mSwitchView'", SwitchCompat.class);
    target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
    target.mDescriptionField = Utils.findRequiredViewAsType(source, R.id.description_field, "field 'mDescriptionField'", TextView.class);
  }

  @Override
  public void unbind() {
    ScreenshotMatchesViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Because the target is nulled first, calling unbind twice throws instead of quietly clearing
    // an already-released holder.
    this.target = null;

    target.mSwitchView = null;
    target.mTitleField = null;
    target.mDescriptionField = null;
  }
}
