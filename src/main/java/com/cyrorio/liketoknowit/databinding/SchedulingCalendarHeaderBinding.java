/*
 * Binds the scheduling_calendar_header layout, a FrameLayout root wrapping one included legend.
 * bind finds the include by R.id.legendLayout and hands its contents to
 * SchedulingCalendarDayLegendBinding.bind. This class therefore throws only for a missing include;
 * the legend's seven texts are checked, and can fail, inside that nested call.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class SchedulingCalendarHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Nested binding whose getRoot is the included view found under R.id.legendLayout.
   */
  @NonNull
  public final SchedulingCalendarDayLegendBinding legendLayout;

  private SchedulingCalendarHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull SchedulingCalendarDayLegendBinding legendLayout) {
    this.rootView = rootView;
    this.legendLayout = legendLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SchedulingCalendarHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SchedulingCalendarHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.scheduling_calendar_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SchedulingCalendarHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.legendLayout;
      View legendLayout = ViewBindings.findChildViewById(rootView, id);
      if (legendLayout == null) {
        // Checked before delegating, so a missing include is reported as legendLayout rather than
        // surfacing inside the legend binding.
        break missingId;
      }
      // The legend binding casts the view it receives to LinearLayout, so the include's root must
      // be one; otherwise a ClassCastException comes from that call.
      SchedulingCalendarDayLegendBinding binding_legendLayout = SchedulingCalendarDayLegendBinding.bind(legendLayout);

      return new SchedulingCalendarHeaderBinding((FrameLayout) rootView, binding_legendLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
