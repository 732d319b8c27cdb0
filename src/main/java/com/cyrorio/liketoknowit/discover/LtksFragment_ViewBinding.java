/*
 * Extends the base list fragment's binding with one optional button lookup for LtksFragment. The
 * superclass constructor binds the inherited fields first.
 */
package com.cyrorio.liketoknowit.discover;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.AbstractListFragment_ViewBinding;

public class LtksFragment_ViewBinding extends AbstractListFragment_ViewBinding {
  private LtksFragment target;

  @UiThread
  public LtksFragment_ViewBinding(LtksFragment target, View source) {
    super(target, source);
    this.target = target;

    // This lookup is optional, so if the layout has no go_to_my_feed_button the field stays null
    // and any use of mGoToFeedButton must check for null.
    target.mGoToFeedButton = Utils.findOptionalViewAsType(source, R.id.go_to_my_feed_button, "field 'mGoToFeedButton'", Button.class);
  }

  @Override
  public void unbind() {
    LtksFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's own field is cleared before super.unbind releases the inherited bindings.
    target.mGoToFeedButton = null;

    super.unbind();
  }
}
