/*
 * Binds a preference row built on a ConstraintLayout that holds a title, a value text and a
 * chevron image. inflate builds the row and delegates to bind. bind looks up chevron_right_view,
 * title_field and value_field in that order, stops at the first one missing and throws with its
 * resource name. Otherwise it constructs the binding, which only stores these references.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PreferencesListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Stored as a plain ImageView; this class sets no image or visibility, so showing or hiding the
   * chevron is up to the caller.
   */
  @NonNull
  public final ImageView chevronRightView;

  @NonNull
  public final TextView titleField;

  @NonNull
  public final TextView valueField;

  private PreferencesListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView chevronRightView, @NonNull TextView titleField,
      @NonNull TextView valueField) {
    this.rootView = rootView;
    this.chevronRightView = chevronRightView;
    this.titleField = titleField;
    this.valueField = valueField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferencesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferencesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false gives the root layout params suited to parent,
    // while attachToParent alone decides whether it is added.
    View root = inflater.inflate(R.layout.preferences_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferencesListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // The first lookup, so a row missing every id reports chevron_right_view.
      id = R.id.chevron_right_view;
      ImageView chevronRightView = ViewBindings.findChildViewById(rootView, id);
      if (chevronRightView == null) {
        break missingId;
      }

      // title_field is a constant shared with other bindings; each bind searches only its own
      // rootView, so the same id works in every row type.
      id = R.id.title_field;
      TextView titleField = ViewBindings.findChildViewById(rootView, id);
      if (titleField == null) {
        break missingId;
      }

      id = R.id.value_field;
      TextView valueField = ViewBindings.findChildViewById(rootView, id);
      if (valueField == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new PreferencesListItemBinding((ConstraintLayout) rootView, chevronRightView,
          titleField, valueField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
