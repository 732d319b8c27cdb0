/*
 * Looks up the discover button for DiscoverMoreViewHolder, stores it in the holder, and releases
 * it again on unbind.
 */
package com.cyrorio.liketoknowit.likes.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class DiscoverMoreViewHolder_ViewBinding implements Unbinder {
  private DiscoverMoreViewHolder target;

  @UiThread
  public DiscoverMoreViewHolder_ViewBinding(DiscoverMoreViewHolder target, View source) {
    this.target = target;

    // Throws if the layout lacks discover_button or that view is not a Button.
    target.mDiscoverButton = Utils.findRequiredViewAsType(source, R.id.discover_button, "field 'mDiscoverButton'", Button.class);
  }

  @Override
  public void unbind() {
    DiscoverMoreViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDiscoverButton = null;
  }
}
