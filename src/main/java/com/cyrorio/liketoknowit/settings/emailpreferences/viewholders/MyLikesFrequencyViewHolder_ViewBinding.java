/*
 * Binds the title and value text views of the my-likes frequency row onto its
 * MyLikesFrequencyViewHolder, plus the frequency label array read from resources; unbind releases
 * the views and works once.
 */
package com.cyrorio.liketoknowit.settings.emailpreferences.viewholders;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrorio.liketoknowit.R;

public final class MyLikesFrequencyViewHolder_ViewBinding implements Unbinder {
  private MyLikesFrequencyViewHolder target;

  @UiThread
  public MyLikesFrequencyViewHolder_ViewBinding(MyLikesFrequencyViewHolder target, View source) {
    this.target = target;

    target.mTitleField = Utils.findRequiredViewAsType(source, R.id.title_field, "field 'mTitleField'", TextView.class);
    target.mValueField = Utils.findRequiredViewAsType(source, R.id.value_field, "field 'mValueField'", TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();

    // This is the same array resource the frequency option rows load, resolved through the row
    // view's context and so its locale.
    target.mMyLikesFrequency = res.getStringArray(R.array.my_likes_frequency);
  }

  @Override
  public void unbind() {
    MyLikesFrequencyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The label array is left in place; only the two views are nulled.
    target.mTitleField = null;
    target.mValueField = null;
  }
}
