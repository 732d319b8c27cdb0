/*
 * Binds a SearchPublishersFragment's size-notifier layout on top of the fields the parent binding
 * owns, and undoes both on unbind in reverse order.
 */
package com.cyrorio.liketoknowit.search.searchinfluencers;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.discover.LtksFragment_ViewBinding;
import com.cyrorio.liketoknowit.widgets.SizeNotifierFrameLayout;

public final class SearchPublishersFragment_ViewBinding extends LtksFragment_ViewBinding {
  private SearchPublishersFragment target;

  @UiThread
  public SearchPublishersFragment_ViewBinding(SearchPublishersFragment target, View source) {
    // The parent binding runs first, so its fields are set before this class's single lookup.
    super(target, source);

    this.target = target;

    target.mSizeNotifierFrameLayout = Utils.findRequiredViewAsType(source, R.id.size_notifier_frame_layout, "field 'mSizeNotifierFrameLayout'", SizeNotifierFrameLayout.class);
  }

  @Override
  public void unbind() {
    SearchPublishersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSizeNotifierFrameLayout = null;

    // Parent fields are released last, mirroring the constructor's order; the parent keeps its own
    // already-cleared check.
    super.unbind();
  }
}
