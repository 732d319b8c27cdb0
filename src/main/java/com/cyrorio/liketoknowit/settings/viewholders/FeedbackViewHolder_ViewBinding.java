/*
 * Fills a FeedbackViewHolder's title text view from the root view and releases it on unbind.
 * Binding happens once in the constructor. Unbinding is allowed only once.
 */
package com.cyrorio.liketoknowit.settings.viewholders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class FeedbackViewHolder_ViewBinding implements Unbinder {
  private FeedbackViewHolder target;

  @UiThread
  public FeedbackViewHolder_ViewBinding(FeedbackViewHolder target, View source) {
    this.target = target;

    target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
  }

  @Override
  public void unbind() {
    FeedbackViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeat call fails at the check rather than writing to the
    // holder.
    this.target = null;

    target.mTitleField = null;
  }
}
