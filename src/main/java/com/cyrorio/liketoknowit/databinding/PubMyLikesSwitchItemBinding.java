/*
 * Binds the my-likes switch row, a ConstraintLayout holding a SwitchCompat and a title text, into
 * fields. inflate creates the layout and calls bind. bind needs switch_view and title_field and
 * throws a NullPointerException naming the first one absent. Both ids are the same ones the other
 * switch item bindings here look up.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubMyLikesSwitchItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final SwitchCompat switchView;

  public final TextView titleField;

  private PubMyLikesSwitchItemBinding(ConstraintLayout rootView, SwitchCompat switchView,
      TextView titleField) {
    this.rootView = rootView;
    this.switchView = switchView;
    this.titleField = titleField;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PubMyLikesSwitchItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PubMyLikesSwitchItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Unattached inflation plus addView: the parent only supplies layout params, and
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.pub_my_likes_switch_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PubMyLikesSwitchItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.switch_view;
      // The result is assigned as SwitchCompat, so a view with this id but of another class throws
      // ClassCastException rather than the missing-view error.
      SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      id = R.id.title_field;
      TextView titleField = ViewBindings.findChildViewById(rootView, id);
      if (titleField == null) {
        break missingId;
      }

      return new PubMyLikesSwitchItemBinding((ConstraintLayout) rootView, switchView, titleField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
