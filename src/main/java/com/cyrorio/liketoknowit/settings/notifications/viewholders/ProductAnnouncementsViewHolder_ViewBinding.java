/*
 * Connects a ProductAnnouncementsViewHolder to the switch, title and description views found under
 * a given root view, and later drops those references. The constructor fills all three holder
 * fields in one pass on the UI thread. After that, unbind can succeed only once per binding,
 * because the target field also serves as the "still bound" flag.
 */
package com.cyrorio.liketoknowit.settings.notifications.viewholders;

import android.support.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class ProductAnnouncementsViewHolder_ViewBinding implements Unbinder {
  private ProductAnnouncementsViewHolder target;

  @UiThread
  public ProductAnnouncementsViewHolder_ViewBinding(ProductAnnouncementsViewHolder target, View source) {
    this.target = target;

    // If no view has this id, or the view is not a SwitchCompat, the lookup throws. The quoted
    // field name labels that error, so a layout mismatch points straight at the holder field.
    target.mSwitchView = Utils.findRequiredViewAsType(source, R.id.switch_view, "field 'mSwitchView'", SwitchCompat.class);
    target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
    target.mDescriptionField = Utils.findRequiredViewAsType(source, R.id.description_field, "field 'mDescriptionField'", TextView.class);
  }

  @Override
  public void unbind() {
    ProductAnnouncementsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so a second call stops at the check above and does
    // not reach the holder again.
    this.target = null;

    target.mSwitchView = null;
    target.mTitleField = null;
    target.mDescriptionField = null;
  }
}
