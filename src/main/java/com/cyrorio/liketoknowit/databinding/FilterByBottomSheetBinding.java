/*
 * Binds the filter-by bottom sheet, whose ConstraintLayout root contains a ComposeView with ID
 * list. inflate builds R.layout.filter_by_bottom_sheet and passes its root to bind. Only list is
 * searched for; toolbar is taken from the root itself.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class FilterByBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView list;

  /**
   * Refers to the same object as rootView. bind sets it from the root rather than by a child
   * lookup.
   */
  @NonNull
  public final ConstraintLayout toolbar;

  private FilterByBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView list, @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.list = list;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterByBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterByBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.filter_by_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterByBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // list is the only lookup. If it is missing, id holds R.id.list when the block is left, and
      // the exception names it.
      id = R.id.list;
      ComposeView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // No lookup and no null check here: toolbar is the root cast to ConstraintLayout, so
      // getRoot() and toolbar return the same view.
      ConstraintLayout toolbar = (ConstraintLayout) rootView;

      return new FilterByBottomSheetBinding((ConstraintLayout) rootView, list, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
