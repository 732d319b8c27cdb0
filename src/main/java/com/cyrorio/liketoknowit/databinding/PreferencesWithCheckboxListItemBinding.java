/*
 * Binds a preference row that pairs a title with a checkbox, on a ConstraintLayout root. Either
 * inflate overload builds the row and hands it to bind. bind resolves check_box and then
 * title_field, throwing a NullPointerException that names the first missing one. When both are
 * found, the private constructor stores them with the root, and getRoot returns that root.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PreferencesWithCheckboxListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * An AppCompatCheckBox bound with no listener or checked state; the caller reads and sets it.
   */
  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final TextView titleField;

  private PreferencesWithCheckboxListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox checkBox, @NonNull TextView titleField) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.titleField = titleField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferencesWithCheckboxListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferencesWithCheckboxListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here; the root is added to parent below only when attachToParent is true,
    // and parent must be non-null in that case.
    View root = inflater.inflate(R.layout.preferences_with_checkbox_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferencesWithCheckboxListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // check_box is looked up before title_field, so a row missing both reports check_box.
      id = R.id.check_box;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.title_field;
      // title_field is the same constant used in other row bindings; the search stays within this
      // rootView.
      TextView titleField = ViewBindings.findChildViewById(rootView, id);
      if (titleField == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new PreferencesWithCheckboxListItemBinding((ConstraintLayout) rootView, checkBox,
          titleField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
