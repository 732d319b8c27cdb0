/*
 * Binds a BecomeInfluencerViewHolder's title text view from the root view and clears it on unbind.
 * Unlike most bindings here, the class is not final. Its unbind is marked so that overriding
 * subclasses must call it.
 */
package com.cyrorio.liketoknowit.settings.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public class BecomeInfluencerViewHolder_ViewBinding implements Unbinder {
  private BecomeInfluencerViewHolder target;

  @UiThread
  public BecomeInfluencerViewHolder_ViewBinding(BecomeInfluencerViewHolder target, View source) {
    this.target = target;

    target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
  }

  /**
   * An override that skips this call would leave the title reference set and bypass the
   * double-unbind check.
   */
  @CallSuper
  @Override
  public void unbind() {
    BecomeInfluencerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleField = null;
  }
}
