/*
 * Binds the notification-settings layout, whose two exposed children are included layouts. Each is
 * found by id and wrapped in its own binding class, so callers reach the switch view and the
 * toolbar through nested bindings rather than raw views. inflate creates the tree and defers to
 * bind, which throws NullPointerException naming the first absent id.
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

public final class PubFragmentNotificationsSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for the included switch layout; its inner views are reached through this
   * object, not through fields of this class.
   */
  @NonNull
  public final PubNotificationSwitchViewBinding notificationView;

  @NonNull
  public final ToolbarLayoutBinding toolbar;

  private PubFragmentNotificationsSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull PubNotificationSwitchViewBinding notificationView,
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
  public static PubFragmentNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's own root even when a parent is given.
    // Attaching happens afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.pub_fragment_notifications_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentNotificationsSettingsBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.notification_view;
      View notificationView = ViewBindings.findChildViewById(rootView, id);
      if (notificationView == null) {
        break missingId;
      }
      // The child binding is built before the toolbar lookup, as soon as the include's root is
      // found. If toolbar is then missing, this partial binding is discarded along with the
      // exception.
      PubNotificationSwitchViewBinding binding_notificationView = PubNotificationSwitchViewBinding.bind(notificationView);

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarLayoutBinding binding_toolbar = ToolbarLayoutBinding.bind(toolbar);

      return new PubFragmentNotificationsSettingsBinding((ConstraintLayout) rootView,
          binding_notificationView, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
