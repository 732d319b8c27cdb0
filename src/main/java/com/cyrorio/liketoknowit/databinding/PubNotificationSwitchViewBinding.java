/*
 * Binds the notification switch panel, whose LinearLayout root contains two included switch rows,
 * each exposed as its own nested binding rather than as a raw view. bind finds each included root
 * by id and at once runs that row's bind on it, so the whole tree is resolved in one call; getRoot
 * returns the outer panel. Either step can throw: the message names the outer include id when the
 * include is absent, or the inner id when the nested bind finds a child absent.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubNotificationSwitchViewBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final PubProductAnnouncementSwitchItemBinding pubProductAnnouncementsSwitchView;

  public final PubScreenshotMatchSwitchItemBinding pubScreenshotMatchesSwitchView;

  private PubNotificationSwitchViewBinding(LinearLayout rootView,
      PubProductAnnouncementSwitchItemBinding pubProductAnnouncementsSwitchView,
      PubScreenshotMatchSwitchItemBinding pubScreenshotMatchesSwitchView) {
    this.rootView = rootView;
    this.pubProductAnnouncementsSwitchView = pubProductAnnouncementsSwitchView;
    this.pubScreenshotMatchesSwitchView = pubScreenshotMatchesSwitchView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PubNotificationSwitchViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PubNotificationSwitchViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.pub_notification_switch_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PubNotificationSwitchViewBinding bind(View rootView) {
    int id;
    missingId: {
      // Each include is looked up as a plain View because only the nested bind depends on its
      // type.
      id = R.id.pub_product_announcements_switch_view;
      View pubProductAnnouncementsSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (pubProductAnnouncementsSwitchView == null) {
        break missingId;
      }
      // Runs before the second lookup, so a broken first row throws with its own inner id, such as
      // title_field, and the second row is never checked.
      PubProductAnnouncementSwitchItemBinding binding_pubProductAnnouncementsSwitchView = PubProductAnnouncementSwitchItemBinding.bind(pubProductAnnouncementsSwitchView);

      id = R.id.pub_screenshot_matches_switch_view;
      View pubScreenshotMatchesSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (pubScreenshotMatchesSwitchView == null) {
        break missingId;
      }
      PubScreenshotMatchSwitchItemBinding binding_pubScreenshotMatchesSwitchView = PubScreenshotMatchSwitchItemBinding.bind(pubScreenshotMatchesSwitchView);

      return new PubNotificationSwitchViewBinding((LinearLayout) rootView,
          binding_pubProductAnnouncementsSwitchView, binding_pubScreenshotMatchesSwitchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
