/*
 * Adds the screenshot image view to the base activity bindings and clears it before the base
 * fields on unbind.
 */
package com.cyrorio.liketoknowit.screenshots;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.BaseActivity_ViewBinding;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class ScreenshotViewerActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ScreenshotViewerActivity target;

  @UiThread
  public ScreenshotViewerActivity_ViewBinding(ScreenshotViewerActivity target) {
    // Uses the window's decor view as the source, so the activity's content view must be set
    // before this runs or the required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScreenshotViewerActivity_ViewBinding(ScreenshotViewerActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mImageView'", RsGlideImageView.class);
  }

  @Override
  public void unbind() {
    ScreenshotViewerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;

    // Base fields are cleared after this class's own field.
    super.unbind();
  }
}
