/*
 * Wraps the item_scheduled_main_header layout: a LinearLayout root holding four ImageViews and one
 * TextView found by id. Callers inflate it or pass an existing root to bind, which checks the five
 * views in a fixed order. It throws on the first absent one with its resource name, so every field
 * of a returned binding is non-null. The binding only holds references; it sets no text, icons or
 * listeners.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class ItemScheduledMainHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView scheduledCalendarIcon;

  @NonNull
  public final ImageView scheduledLeftArrow;

  @NonNull
  public final ImageView scheduledListIcon;

  /**
   * The only TextView here; the four other children are typed as ImageView, and a type mismatch
   * under any id surfaces as a ClassCastException during bind.
   */
  @NonNull
  public final TextView scheduledMonthYear;

  @NonNull
  public final ImageView scheduledRightArrow;

  private ItemScheduledMainHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView scheduledCalendarIcon, @NonNull ImageView scheduledLeftArrow,
      @NonNull ImageView scheduledListIcon, @NonNull TextView scheduledMonthYear,
      @NonNull ImageView scheduledRightArrow) {
    this.rootView = rootView;
    this.scheduledCalendarIcon = scheduledCalendarIcon;
    this.scheduledLeftArrow = scheduledLeftArrow;
    this.scheduledListIcon = scheduledListIcon;
    this.scheduledMonthYear = scheduledMonthYear;
    this.scheduledRightArrow = scheduledRightArrow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScheduledMainHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemScheduledMainHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here so that addView below can do it; attachToParent true with a null parent
    // fails at that call.
    View root = inflater.inflate(R.layout.item_scheduled_main_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScheduledMainHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      // Lookup order is calendar icon, left arrow, list icon, month-year, right arrow; if both
      // arrows are missing, the error names scheduled_left_arrow.
      id = R.id.scheduled_calendar_icon;
      ImageView scheduledCalendarIcon = ViewBindings.findChildViewById(rootView, id);
      if (scheduledCalendarIcon == null) {
        break missingId;
      }

      id = R.id.scheduled_left_arrow;
      ImageView scheduledLeftArrow = ViewBindings.findChildViewById(rootView, id);
      if (scheduledLeftArrow == null) {
        break missingId;
      }

      id = R.id.scheduled_list_icon;
      ImageView scheduledListIcon = ViewBindings.findChildViewById(rootView, id);
      if (scheduledListIcon == null) {
        break missingId;
      }

      id = R.id.scheduled_month_year;
      TextView scheduledMonthYear = ViewBindings.findChildViewById(rootView, id);
      if (scheduledMonthYear == null) {
        break missingId;
      }

      id = R.id.scheduled_right_arrow;
      ImageView scheduledRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (scheduledRightArrow == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the root must also be a LinearLayout, or this
      // cast throws.
      return new ItemScheduledMainHeaderBinding((LinearLayout) rootView, scheduledCalendarIcon,
          scheduledLeftArrow, scheduledListIcon, scheduledMonthYear, scheduledRightArrow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
