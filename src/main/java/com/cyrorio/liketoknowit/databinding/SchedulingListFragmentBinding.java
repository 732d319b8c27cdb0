/*
 * Wraps the scheduling_list_fragment layout, a ConstraintLayout root holding a RecyclerView, and
 * exposes that list as a typed field. Both inflate overloads build the views from the layout and
 * pass the root to bind. bind finds the list by id and throws at once if it is absent, and it can
 * also be called on a root that was inflated elsewhere.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class SchedulingListFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvScheduledPosts;

  private SchedulingListFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvScheduledPosts) {
    this.rootView = rootView;
    this.rvScheduledPosts = rvScheduledPosts;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SchedulingListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SchedulingListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent without
    // attaching the view, and attaching is done separately below, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.scheduling_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SchedulingListFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.rvScheduledPosts;
      RecyclerView rvScheduledPosts = ViewBindings.findChildViewById(rootView, id);
      if (rvScheduledPosts == null) {
        break missingId;
      }

      // The cast expects the layout root to be a ConstraintLayout, and any other root type throws
      // ClassCastException here.
      return new SchedulingListFragmentBinding((ConstraintLayout) rootView, rvScheduledPosts);
    }
    // getResourceName turns the numeric id into its resource name for the message, so a missing
    // list gives a name ending in "id/rvScheduledPosts".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
