/*
 * Gives typed access to a layout whose root is a RelativeLayout with no required child views.
 * Either inflate overload builds the view tree and passes it to bind, which rejects null and casts
 * the root. Both fields end up holding the same RelativeLayout object, so layout and getRoot() are
 * interchangeable.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;

public final class PubListItemFilterChooserBlankLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layout;

  private PubListItemFilterChooserBlankLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layout) {
    this.rootView = rootView;
    this.layout = layout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubListItemFilterChooserBlankLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubListItemFilterChooserBlankLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always uses attachToRoot false, so inflate returns the layout's own root rather
    // than the parent; when attaching is requested, addView does it as a separate step.
    View root = inflater.inflate(R.layout.pub_list_item_filter_chooser_blank_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubListItemFilterChooserBlankLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the view passed to bind is not a RelativeLayout.
    RelativeLayout layout = (RelativeLayout) rootView;

    return new PubListItemFilterChooserBlankLayoutBinding(
        (RelativeLayout) rootView, layout);
  }
}
