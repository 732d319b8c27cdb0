/*
 * Wraps the selected_filter_view_holder layout, whose root is a ComposeView exposed as titlePill
 * and also returned by getRoot. Both inflate overloads inflate the layout and pass the root to
 * bind. bind checks the root for null and casts it without looking up any children.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;

public final class SelectedFilterViewHolderBinding implements ViewBinding {
  @NonNull
  private final ComposeView rootView;

  /**
   * Same ComposeView as rootView, taken from the root rather than found by id.
   */
  @NonNull
  public final ComposeView titlePill;

  private SelectedFilterViewHolderBinding(@NonNull ComposeView rootView,
      @NonNull ComposeView titlePill) {
    this.rootView = rootView;
    this.titlePill = titlePill;
  }

  @Override
  @NonNull
  public ComposeView getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectedFilterViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectedFilterViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, and attaching happens separately, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.selected_filter_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectedFilterViewHolderBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ComposeView throws ClassCastException, and the single cast result fills
    // both fields.
    ComposeView titlePill = (ComposeView) rootView;

    return new SelectedFilterViewHolderBinding((ComposeView) rootView, titlePill);
  }
}
