/*
 * Wraps the popup layout, whose LinearLayoutCompat root holds a close ImageView and a title
 * TextView. Both inflate overloads funnel into bind. bind resolves close_view and then
 * title_field, and throws with the missing id's name if either is absent. Otherwise the private
 * constructor stores the three references.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PopupViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Only the reference is stored; any click listener for closing must be attached by the caller.
   */
  @NonNull
  public final ImageView closeView;

  @NonNull
  public final TextView titleField;

  private PopupViewLayoutBinding(@NonNull LinearLayoutCompat rootView, @NonNull ImageView closeView,
      @NonNull TextView titleField) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.titleField = titleField;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupViewLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // close_view is checked first, so a layout missing both ids reports close_view.
      id = R.id.close_view;
      ImageView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      // title_field is the same R.id constant used by the preference item bindings; the lookup
      // only searches within this rootView, so those other layouts don't interfere.
      id = R.id.title_field;
      TextView titleField = ViewBindings.findChildViewById(rootView, id);
      if (titleField == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat, or this cast throws ClassCastException.
      return new PopupViewLayoutBinding((LinearLayoutCompat) rootView, closeView, titleField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
