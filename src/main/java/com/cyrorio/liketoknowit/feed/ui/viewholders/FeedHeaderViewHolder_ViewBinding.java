/*
 * Butter Knife binding for FeedHeaderViewHolder. The constructor finds five views in the item view
 * by id and stores them in the holder's fields. unbind clears those fields so the holder stops
 * holding the views.
 */
package com.cyrorio.liketoknowit.feed.ui.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public class FeedHeaderViewHolder_ViewBinding implements Unbinder {
  private FeedHeaderViewHolder target;

  @UiThread
  public FeedHeaderViewHolder_ViewBinding(FeedHeaderViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or the view has another type. The quoted
    // field name goes into that error message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mConnectInstagramButton = Utils.findRequiredViewAsType(source, R.id.connect_instagram_button, "field 'mConnectInstagramButton'", ViewGroup.class);
    target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
    target.mDescriptionField = Utils.findRequiredViewAsType(source, R.id.description_field, "field 'mDescriptionField'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedHeaderViewHolder target = this.target;
    // Clearing target first makes the binding single-use, so a second unbind throws instead of
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mConnectInstagramButton = null;
    target.mTitleField = null;
    target.mDescriptionField = null;
    target.mProgressBar = null;
  }
}
