/*
 * Attaches the discover Button to a NoWishesViewHolder and clears it on unbind. The class is not
 * final and its unbind is marked CallSuper, so a subclass that overrides unbind must call this
 * one.
 */
package com.cyrorio.liketoknowit.wishlist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public class NoWishesViewHolder_ViewBinding implements Unbinder {
  private NoWishesViewHolder target;

  @UiThread
  public NoWishesViewHolder_ViewBinding(NoWishesViewHolder target, View source) {
    this.target = target;

    target.mDiscoverButton = Utils.findRequiredViewAsType(source, R.id.discover_button, "field 'mDiscoverButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoWishesViewHolder target = this.target;
    // A second call throws because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDiscoverButton = null;
  }
}
