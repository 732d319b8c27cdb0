/*
 * Binds the list fragment's pull-to-refresh layout and recycler view to its fields after the base
 * class binds the toolbar views, and clears them again on unbind.
 */
package com.cyrorio.liketoknowit.app;

import android.support.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout;
import com.cyrorio.liketoknowit.R;

public class AbstractListFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AbstractListFragment target;

  @UiThread
  public AbstractListFragment_ViewBinding(AbstractListFragment target, View source) {
    super(target, source);

    this.target = target;

    // If the layout lacks the refresh layout, the field stays null; a missing recycler view makes
    // binding fail.
    target.mPullRefreshLayout = Utils.findOptionalViewAsType(source, R.id.pull_to_refresh_layout, "field 'mPullRefreshLayout'", PullRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // Clears this class's fields first and then lets super.unbind() clear the base ones; a second
    // call throws.
    AbstractListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPullRefreshLayout = null;
    target.mRecyclerView = null;

    super.unbind();
  }
}
