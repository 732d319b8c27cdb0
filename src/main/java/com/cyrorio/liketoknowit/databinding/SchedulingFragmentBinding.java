/*
 * Binds the scheduling_fragment layout: a ConstraintLayout root with a CalendarView, a ScrollView,
 * a FragmentContainerView, a spacer, and three includes exposed as nested bindings. bind walks the
 * ids in a fixed order and builds each nested binding right after its include is found. An
 * exception from a nested bind therefore stops the walk before later ids of this layout are
 * checked. Any absent id of this layout ends in a NullPointerException naming it.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kizitonwose.calendarview.CalendarView;
import com.cyrorio.liketoknowit.R;

public final class SchedulingFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final ItemScheduledMainHeaderBinding mainHeader;

  @NonNull
  public final FragmentContainerView scheduleContainer;

  /**
   * Not a separate child: bind assigns the root itself here, so scheduledPostsLayout and getRoot
   * return the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout scheduledPostsLayout;

  @NonNull
  public final ScrollView schedulingScrollView;

  @NonNull
  public final ItemScheduledSetDateHeaderBinding setDateHeader;

  @NonNull
  public final View setDateHeaderSpacer;

  @NonNull
  public final ToolbarLayoutBinding toolbarInclude;

  private SchedulingFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CalendarView calendarView, @NonNull ItemScheduledMainHeaderBinding mainHeader,
      @NonNull FragmentContainerView scheduleContainer,
      @NonNull ConstraintLayout scheduledPostsLayout, @NonNull ScrollView schedulingScrollView,
      @NonNull ItemScheduledSetDateHeaderBinding setDateHeader,
      @NonNull View setDateHeaderSpacer, @NonNull ToolbarLayoutBinding toolbarInclude) {
    this.rootView = rootView;
    this.calendarView = calendarView;
    this.mainHeader = mainHeader;
    this.scheduleContainer = scheduleContainer;
    this.scheduledPostsLayout = scheduledPostsLayout;
    this.schedulingScrollView = schedulingScrollView;
    this.setDateHeader = setDateHeader;
    this.setDateHeaderSpacer = setDateHeaderSpacer;
    this.toolbarInclude = toolbarInclude;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SchedulingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SchedulingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.scheduling_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SchedulingFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.calendar_view;
      // CalendarView comes from the com.kizitonwose.calendarview library; the view under
      // calendar_view must be that class, or the implicit cast in this assignment throws
      // ClassCastException.
      CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.main_header;
      View mainHeader = ViewBindings.findChildViewById(rootView, id);
      if (mainHeader == null) {
        break missingId;
      }
      // Built before the remaining lookups, so if ItemScheduledMainHeaderBinding.bind throws,
      // schedule_container and every later id are never checked.
      ItemScheduledMainHeaderBinding binding_mainHeader = ItemScheduledMainHeaderBinding.bind(mainHeader);

      id = R.id.schedule_container;
      FragmentContainerView scheduleContainer = ViewBindings.findChildViewById(rootView, id);
      if (scheduleContainer == null) {
        break missingId;
      }

      // findChildViewById only looks below the root, so the root is reused for this field rather
      // than searched for; no id is checked and id keeps schedule_container.
      ConstraintLayout scheduledPostsLayout = (ConstraintLayout) rootView;

      id = R.id.scheduling_scroll_view;
      ScrollView schedulingScrollView = ViewBindings.findChildViewById(rootView, id);
      if (schedulingScrollView == null) {
        break missingId;
      }

      id = R.id.set_date_header;
      View setDateHeader = ViewBindings.findChildViewById(rootView, id);
      if (setDateHeader == null) {
        break missingId;
      }
      // Same pattern as the main header: the include is null-checked by its own id, and then its
      // contents are handed to the nested binding's bind.
      ItemScheduledSetDateHeaderBinding binding_setDateHeader = ItemScheduledSetDateHeaderBinding.bind(setDateHeader);

      id = R.id.set_date_header_spacer;
      View setDateHeaderSpacer = ViewBindings.findChildViewById(rootView, id);
      if (setDateHeaderSpacer == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      ToolbarLayoutBinding binding_toolbarInclude = ToolbarLayoutBinding.bind(toolbarInclude);

      // rootView is cast to ConstraintLayout both here and for scheduledPostsLayout, so both
      // fields end up the same object.
      return new SchedulingFragmentBinding((ConstraintLayout) rootView, calendarView,
          binding_mainHeader, scheduleContainer, scheduledPostsLayout, schedulingScrollView,
          binding_setDateHeader, setDateHeaderSpacer, binding_toolbarInclude);
    }
    // id holds the last id assigned before the break; e.g. a missing set_date_header_spacer is
    // reported by that name even though the two nested header bindings before it were already
    // built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
