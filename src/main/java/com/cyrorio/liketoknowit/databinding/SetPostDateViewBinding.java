/*
 * Wraps the set_post_date_view layout, a LinearLayout holding two TextViews, one for the month and
 * day and one for the time. Both inflate overloads build the view and pass the root to bind. bind
 * resolves both children by id in a fixed order and throws with the name of the first one absent.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class SetPostDateViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView setPostMonthDay;

  @NonNull
  public final TextView setPostTime;

  private SetPostDateViewBinding(@NonNull LinearLayout rootView, @NonNull TextView setPostMonthDay,
      @NonNull TextView setPostTime) {
    this.rootView = rootView;
    this.setPostMonthDay = setPostMonthDay;
    this.setPostTime = setPostTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetPostDateViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetPostDateViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, and attachToParent true needs a non-null parent for
    // the addView below.
    View root = inflater.inflate(R.layout.set_post_date_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetPostDateViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // set_post_month_day is checked first, so when both views are missing the message names it
      // rather than set_post_time.
      id = R.id.set_post_month_day;
      TextView setPostMonthDay = ViewBindings.findChildViewById(rootView, id);
      if (setPostMonthDay == null) {
        break missingId;
      }

      id = R.id.set_post_time;
      TextView setPostTime = ViewBindings.findChildViewById(rootView, id);
      if (setPostTime == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new SetPostDateViewBinding((LinearLayout) rootView, setPostMonthDay, setPostTime);
    }
    // id still holds the failed lookup, so if only the time view is missing the message names
    // set_post_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
