/*
 * Binds a two-line preference row with a switch, on a ConstraintLayout root. Either inflate
 * overload builds the row and passes it to bind. bind finds description_field, switch_view and
 * title_field, and the first one absent ends the lookups with a NullPointerException naming it.
 * When all three are found, the private constructor keeps them together with the root for callers
 * to read.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PreferencesTwoLineWithSwitchListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionField;

  /**
   * Bound with no listener or checked state; the caller reads and sets the state and reacts to
   * changes.
   */
  @NonNull
  public final SwitchCompat switchView;

  @NonNull
  public final TextView titleField;

  private PreferencesTwoLineWithSwitchListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionField, @NonNull SwitchCompat switchView,
      @NonNull TextView titleField) {
    this.rootView = rootView;
    this.descriptionField = descriptionField;
    this.switchView = switchView;
    this.titleField = titleField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferencesTwoLineWithSwitchListItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferencesTwoLineWithSwitchListItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here; when attachToParent is true the root is added below with addView, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.preferences_two_line_with_switch_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferencesTwoLineWithSwitchListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Lookups follow alphabetical order like the fields, so a row lacking both switch_view and
      // title_field reports switch_view.
      id = R.id.description_field;
      TextView descriptionField = ViewBindings.findChildViewById(rootView, id);
      if (descriptionField == null) {
        break missingId;
      }

      id = R.id.switch_view;
      SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      id = R.id.title_field;
      TextView titleField = ViewBindings.findChildViewById(rootView, id);
      if (titleField == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new PreferencesTwoLineWithSwitchListItemBinding((ConstraintLayout) rootView,
          descriptionField, switchView, titleField);
    }
    // id always holds a value here, because every break follows an assignment to it; the name is
    // resolved from the root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
