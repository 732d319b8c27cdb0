/*
 * Fills a fragment's toolbar, title, logo and search placeholder fields from its root view and
 * nulls them again on unbind. Subclasses add their own fields and must call super.unbind().
 */
package com.cyrorio.liketoknowit.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public class BaseFragment_ViewBinding implements Unbinder {
  private BaseFragment target;

  @UiThread
  public BaseFragment_ViewBinding(BaseFragment target, View source) {
    this.target = target;

    // The toolbar views are looked up as optional, so a layout without one leaves that field null
    // instead of failing.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitleField = Utils.findOptionalViewAsType(source, R.id.toolbar_title_field, "field 'toolbarTitleField'", TextView.class);
    target.toolbarLogoView = Utils.findOptionalViewAsType(source, R.id.toolbar_logo_view, "field 'toolbarLogoView'", ImageView.class);
    // Looked up with no type check; the field is null when the layout has no such view.
    target.searchPlaceholder = source.findViewById(R.id.search_placeholder);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated unbind throw instead of silently
    // running twice.
    this.target = null;

    target.toolbar = null;
    target.toolbarTitleField = null;
    target.toolbarLogoView = null;
    target.searchPlaceholder = null;
  }
}
