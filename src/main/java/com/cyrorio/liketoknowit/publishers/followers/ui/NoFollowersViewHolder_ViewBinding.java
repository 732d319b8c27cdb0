/*
 * Binds the go-to-feed button of the empty followers holder and clears it on unbind, which may run
 * only once.
 */
package com.cyrorio.liketoknowit.publishers.followers.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public class NoFollowersViewHolder_ViewBinding implements Unbinder {
  private NoFollowersViewHolder target;

  @UiThread
  public NoFollowersViewHolder_ViewBinding(NoFollowersViewHolder target, View source) {
    this.target = target;

    // Throws IllegalStateException if source lacks this id or if the view there is not a Button.
    target.mGotoFeedButton = Utils.findRequiredViewAsType(source, R.id.go_to_feed_button, "field 'mGotoFeedButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoFollowersViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling this first is what makes a repeated unbind throw.
    this.target = null;

    target.mGotoFeedButton = null;
  }
}
