/*
 * Finds the close image and the close button in the dialog fragment's view and assigns them to its
 * fields. unbind then sets both to null so the fragment drops those views.
 */
package com.cyrorio.liketoknowit.hashtags;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class DiscoverByHashtagDialogFragment_ViewBinding implements Unbinder {
  private DiscoverByHashtagDialogFragment target;

  @UiThread
  public DiscoverByHashtagDialogFragment_ViewBinding(DiscoverByHashtagDialogFragment target,
      View source) {
    this.target = target;

    // Both views are required, and lookups run in order. If the close image is missing or is not
    // an ImageView, this throws before the button field is set.
    target.mCloseView = Utils.findRequiredViewAsType(source, R.id.close_view, "field 'mCloseView'", ImageView.class);
    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'mCloseButton'", Button.class);
  }

  @Override
  public void unbind() {
    DiscoverByHashtagDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseView = null;
    target.mCloseButton = null;
  }
}
