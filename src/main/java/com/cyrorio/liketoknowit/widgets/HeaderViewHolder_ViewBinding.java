/*
 * Assigns the title TextView found in the source view to a HeaderViewHolder and clears it again on
 * unbind, which may run only once per binding.
 */
package com.cyrorio.liketoknowit.widgets;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class HeaderViewHolder_ViewBinding implements Unbinder {
  private HeaderViewHolder target;

  @UiThread
  public HeaderViewHolder_ViewBinding(HeaderViewHolder target, View source) {
    this.target = target;

    // Throws if the layout lacks that id or the view there is not a TextView.
    target.titleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'titleField'", TextView.class);
  }

  @Override
  public void unbind() {
    HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleField = null;
  }
}
