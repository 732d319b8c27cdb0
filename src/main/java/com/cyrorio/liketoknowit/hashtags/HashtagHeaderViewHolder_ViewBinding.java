/*
 * Binds HashtagHeaderViewHolder's single title TextView by id and clears it on unbind. The class
 * is not final and unbind is marked @CallSuper, so a subclass binding may extend it but must call
 * up to this unbind.
 */
package com.cyrorio.liketoknowit.hashtags;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public class HashtagHeaderViewHolder_ViewBinding implements Unbinder {
  private HashtagHeaderViewHolder target;

  @UiThread
  public HashtagHeaderViewHolder_ViewBinding(HashtagHeaderViewHolder target, View source) {
    this.target = target;

    target.titleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'titleField'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HashtagHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleField = null;
  }
}
