/*
 * Binds a frequency option row's title and check box and loads the frequency label array from
 * resources onto the FrequencyViewHolder; unbind releases the two views.
 */
package com.cyrorio.liketoknowit.settings.emailpreferences.viewholders;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class FrequencyViewHolder_ViewBinding implements Unbinder {
  private FrequencyViewHolder target;

  @UiThread
  public FrequencyViewHolder_ViewBinding(FrequencyViewHolder target, View source) {
    this.target = target;

    target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.check_box, "field 'mCheckBox'", CheckBox.class);

    // The labels come from the row view's own context, so they follow that context's current
    // configuration, such as locale.
    Context context = source.getContext();
    Resources res = context.getResources();

    target.mMyLikesFrequency = res.getStringArray(R.array.my_likes_frequency);
  }

  @Override
  public void unbind() {
    FrequencyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are nulled; the string array stays on the holder after unbind.
    target.mTitleField = null;
    target.mCheckBox = null;
  }
}
