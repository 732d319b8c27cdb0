/*
 * Sets a QuestionsViewHolder's title TextView from the view found under the title id; unbind drops
 * both the holder reference and that field so the view is no longer held.
 */
package com.cyrorio.liketoknowit.settings.viewholders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class QuestionsViewHolder_ViewBinding implements Unbinder {
  private QuestionsViewHolder target;

  @UiThread
  public QuestionsViewHolder_ViewBinding(QuestionsViewHolder target, View source) {
    this.target = target;

    target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
  }

  @Override
  public void unbind() {
    QuestionsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field so that a repeated call hits the guard above.
    this.target = null;

    target.mTitleField = null;
  }
}
