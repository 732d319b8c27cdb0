/*
 * Gives typed access to the help alert layout: a ConstraintLayout root and one required ImageView.
 * inflate loads the layout and passes its root to bind, which either finds the image and builds
 * the binding or throws.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

@SuppressWarnings("unused")
public final class GiftGuidesHelpAlertLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView xRight;

  private GiftGuidesHelpAlertLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView xRight) {
    this.rootView = rootView;
    this.xRight = xRight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiftGuidesHelpAlertLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GiftGuidesHelpAlertLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the root is attached by addView below, and only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.gift_guides_help_alert_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftGuidesHelpAlertLayoutBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // With a single lookup, a break can only leave id at R.id.x_right, so that is the only name
    // the exception can report.
    missingId: {
      id = R.id.x_right;
      ImageView xRight = ViewBindings.findChildViewById(rootView, id);
      if (xRight == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root is not a ConstraintLayout.
      return new GiftGuidesHelpAlertLayoutBinding((ConstraintLayout) rootView, xRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
