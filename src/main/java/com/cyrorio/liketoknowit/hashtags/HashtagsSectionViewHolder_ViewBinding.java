/*
 * Assigns HashtagsSectionViewHolder's RecyclerView from the view with id recycler_view and sets it
 * back to null on unbind.
 */
package com.cyrorio.liketoknowit.hashtags;

import android.support.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class HashtagsSectionViewHolder_ViewBinding implements Unbinder {
  private HashtagsSectionViewHolder target;

  @UiThread
  public HashtagsSectionViewHolder_ViewBinding(HashtagsSectionViewHolder target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HashtagsSectionViewHolder target = this.target;
    // Calling unbind twice throws IllegalStateException, because the first call has already set
    // target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
