/*
 * Binds the product-announcement switch row, a ConstraintLayout with a SwitchCompat and a title
 * text, so callers get both as fields; the notification panel binding builds one of these for its
 * included row. inflate creates the layout and calls bind. bind requires switch_view and then
 * title_field, and throws naming the first one absent.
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

public final class PubProductAnnouncementSwitchItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final SwitchCompat switchView;

  public final TextView titleField;

  private PubProductAnnouncementSwitchItemBinding(ConstraintLayout rootView,
      SwitchCompat switchView, TextView titleField) {
    this.rootView = rootView;
    this.switchView = switchView;
    this.titleField = titleField;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PubProductAnnouncementSwitchItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PubProductAnnouncementSwitchItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Unattached inflation then addView: parent provides layout params only, and attaching with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.pub_product_announcement_switch_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PubProductAnnouncementSwitchItemBinding bind(View rootView) {
    int id;
    // A break leaves id set to the failed lookup, so the message below names that view; success
    // returns from inside the block.
    missingId: {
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

      return new PubProductAnnouncementSwitchItemBinding((ConstraintLayout) rootView, switchView,
          titleField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
