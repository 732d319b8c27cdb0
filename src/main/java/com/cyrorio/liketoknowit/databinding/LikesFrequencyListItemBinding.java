/*
 * Binds the likes_frequency_list_item layout: a ConstraintLayout row with a chevron image and two
 * text fields, the title and the value. The inflate overloads inflate the layout and hand the root
 * to bind. bind looks up the chevron, the title and the value in that order, and the first one it
 * cannot find aborts the binding with an exception.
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

public final class LikesFrequencyListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The chevron image found by the chevron_right_view ID.
   */
  @NonNull
  public final ImageView chevronRightView;

  @NonNull
  public final TextView titleField;

  /**
   * The value text, which is separate from titleField so the two can be set on their own.
   */
  @NonNull
  public final TextView valueField;

  private LikesFrequencyListItemBinding(@NonNull ConstraintLayout rootView,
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
  public static LikesFrequencyListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LikesFrequencyListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only. Attachment is explicit below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.likes_frequency_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LikesFrequencyListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each break jumps past the return to the shared throw, with id still set to the lookup that
    // failed.
    missingId: {
      id = R.id.chevron_right_view;
      ImageView chevronRightView = ViewBindings.findChildViewById(rootView, id);
      if (chevronRightView == null) {
        break missingId;
      }

      // Reached only if the chevron was found. If both the chevron and the title are missing, the
      // message names chevron_right_view.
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

      // The root cast comes last, so missing children are reported before a wrong root type would
      // raise ClassCastException.
      return new LikesFrequencyListItemBinding((ConstraintLayout) rootView, chevronRightView,
          titleField, valueField);
    }
    // getResourceName turns the ID into a readable package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
