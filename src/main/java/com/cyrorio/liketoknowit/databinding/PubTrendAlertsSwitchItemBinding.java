/*
 * Gives typed access to the pub_trend_alerts_switch_item layout, a ConstraintLayout row holding a
 * SwitchCompat and a title TextView. Inflating goes through bind, which resolves the switch first
 * and the title second. bind throws a NullPointerException naming the first id it cannot find, so
 * a returned binding never has null fields.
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

public final class PubTrendAlertsSwitchItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchCompat switchView;

  @NonNull
  public final TextView titleField;

  private PubTrendAlertsSwitchItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat switchView, @NonNull TextView titleField) {
    this.rootView = rootView;
    this.switchView = switchView;
    this.titleField = titleField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubTrendAlertsSwitchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubTrendAlertsSwitchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, with parent used only for layout params, then added by hand
    // when attachToParent is true. That path needs parent to be non-null.
    View root = inflater.inflate(R.layout.pub_trend_alerts_switch_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubTrendAlertsSwitchItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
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

      return new PubTrendAlertsSwitchItemBinding((ConstraintLayout) rootView, switchView,
          titleField);
    }
    // This point is reached only via break, and id holds the failed lookup. With the switch
    // present and title_field missing, the message names title_field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
