/*
 * Binds and clears BaseActivity's toolbar field. The one-argument constructor searches the
 * window's decor view, so the content view must be set first; unbind may run once, and a second
 * call throws.
 */
package com.cyrorio.liketoknowit.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

/**
 * ButterKnife binding of BaseActivity, the base of the activities' bindings: the toolbar is
 * optional, so a layout without one leaves it null.
 */
public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field is reset, so this binding can't act on the activity again.
    this.target = null;

    target.toolbar = null;
  }
}
