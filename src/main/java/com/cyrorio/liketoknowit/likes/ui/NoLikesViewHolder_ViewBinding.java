/*
 * Wires NoLikesViewHolder's discover Button and its Instagram ViewGroup from the item view by id.
 * unbind nulls both so the holder stops referencing them.
 */
package com.cyrorio.liketoknowit.likes.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class NoLikesViewHolder_ViewBinding implements Unbinder {
  private NoLikesViewHolder target;

  @UiThread
  public NoLikesViewHolder_ViewBinding(NoLikesViewHolder target, View source) {
    this.target = target;

    target.mDiscoverButton = Utils.findRequiredViewAsType(source, R.id.discover_button, "field 'mDiscoverButton'", Button.class);
    // Typed as ViewGroup, so the view with this id must be a container, not a plain Button, or the
    // lookup throws.
    target.mShowInstagramButton = Utils.findRequiredViewAsType(source, R.id.show_instagram_button, "field 'mShowInstagramButton'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    NoLikesViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDiscoverButton = null;
    target.mShowInstagramButton = null;
  }
}
