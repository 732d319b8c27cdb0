/*
 * Looks up the section-name TextView in the source view, stores it on a SectionViewHolder, and on
 * unbind nulls both the holder link and the field.
 */
package com.cyrorio.liketoknowit.widgets;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class SectionViewHolder_ViewBinding implements Unbinder {
  private SectionViewHolder target;

  @UiThread
  public SectionViewHolder_ViewBinding(SectionViewHolder target, View source) {
    this.target = target;

    target.mSectionNameField = Utils.findRequiredViewAsType(source, R.id.section_name_field, "field 'mSectionNameField'", TextView.class);
  }

  @Override
  public void unbind() {
    SectionViewHolder target = this.target;
    // Guards against a double unbind, since the first call nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSectionNameField = null;
  }
}
