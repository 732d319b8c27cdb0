/*
 * Binds the scheduling_calendar_day layout: a FrameLayout root holding three plain views named
 * ScheduleApptView1 to 3 and one TextView. The inflate overloads route through bind after
 * inflating detached. bind checks the three views in numbered order and then the text, and throws
 * a NullPointerException with the missing id's resource name.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class SchedulingCalendarDayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The three ScheduleApptView fields are plain View, so bind only requires the ids to exist, not
   * any particular widget class; the fields keep the capitalized names of their ids.
   */
  @NonNull
  public final View ScheduleApptView1;

  @NonNull
  public final View ScheduleApptView2;

  @NonNull
  public final View ScheduleApptView3;

  @NonNull
  public final TextView ScheduleDayText;

  private SchedulingCalendarDayBinding(@NonNull FrameLayout rootView,
      @NonNull View ScheduleApptView1, @NonNull View ScheduleApptView2,
      @NonNull View ScheduleApptView3, @NonNull TextView ScheduleDayText) {
    this.rootView = rootView;
    this.ScheduleApptView1 = ScheduleApptView1;
    this.ScheduleApptView2 = ScheduleApptView2;
    this.ScheduleApptView3 = ScheduleApptView3;
    this.ScheduleDayText = ScheduleDayText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SchedulingCalendarDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SchedulingCalendarDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.scheduling_calendar_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SchedulingCalendarDayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If several ids are absent, only the first in this order (1, 2, 3, then ScheduleDayText) is
      // named in the exception.
      id = R.id.ScheduleApptView1;
      View ScheduleApptView1 = ViewBindings.findChildViewById(rootView, id);
      if (ScheduleApptView1 == null) {
        break missingId;
      }

      id = R.id.ScheduleApptView2;
      View ScheduleApptView2 = ViewBindings.findChildViewById(rootView, id);
      if (ScheduleApptView2 == null) {
        break missingId;
      }

      id = R.id.ScheduleApptView3;
      View ScheduleApptView3 = ViewBindings.findChildViewById(rootView, id);
      if (ScheduleApptView3 == null) {
        break missingId;
      }

      id = R.id.ScheduleDayText;
      // The only typed lookup in this class: the view under ScheduleDayText must be a TextView or
      // a subclass, or the implicit cast throws ClassCastException.
      TextView ScheduleDayText = ViewBindings.findChildViewById(rootView, id);
      if (ScheduleDayText == null) {
        break missingId;
      }

      // The cast requires the bound view to be the FrameLayout root; passing one of its children
      // instead fails here.
      return new SchedulingCalendarDayBinding((FrameLayout) rootView, ScheduleApptView1,
          ScheduleApptView2, ScheduleApptView3, ScheduleDayText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
