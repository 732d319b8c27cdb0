/*
 * Binds the email-preferences screen: it inflates pub_fragment_email_preferences or takes an
 * inflated view, finds two included layouts by id and wraps each in its own binding class, keeping
 * the ConstraintLayout root behind getRoot. Both inflate overloads end in bind, which throws with
 * the resource name of the first id it cannot find.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubFragmentEmailPreferencesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a nested binding rather than a raw view, so access to views inside the included layout
   * goes through that binding's own members.
   */
  @NonNull
  public final PubEmailPreferencesSwitchViewBinding notificationView;

  @NonNull
  public final ToolbarLayoutBinding toolbar;

  private PubFragmentEmailPreferencesBinding(@NonNull ConstraintLayout rootView,
      @NonNull PubEmailPreferencesSwitchViewBinding notificationView,
      @NonNull ToolbarLayoutBinding toolbar) {
    this.rootView = rootView;
    this.notificationView = notificationView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentEmailPreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentEmailPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the inflated root, not parent, is returned;
    // attachToParent is applied by hand below and requires a non-null parent.
    View root = inflater.inflate(R.layout.pub_fragment_email_preferences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentEmailPreferencesBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.notification_view;
      View notificationView = ViewBindings.findChildViewById(rootView, id);
      if (notificationView == null) {
        break missingId;
      }
      // The found view is handed straight to the included layout's bind; if that call throws, the
      // exception propagates from here and the toolbar lookup is never reached.
      PubEmailPreferencesSwitchViewBinding binding_notificationView = PubEmailPreferencesSwitchViewBinding.bind(notificationView);

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarLayoutBinding binding_toolbar = ToolbarLayoutBinding.bind(toolbar);

      // The root is cast, not looked up, so it must itself be a ConstraintLayout or this line
      // throws ClassCastException.
      return new PubFragmentEmailPreferencesBinding((ConstraintLayout) rootView,
          binding_notificationView, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
