/*
 * Binds a preferences panel whose LinearLayout root contains four included sub-layouts, each
 * exposed as its own binding object rather than as a view. bind finds each included root by id and
 * hands it to that binding's own bind before moving to the next id, so the four sub-bindings are
 * built in the order listed. An absent included root ends the call with a NullPointerException
 * naming its id. Whatever a nested bind throws also leaves this method as it is.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubEmailPreferencesSwitchViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Points at a nested binding object, so the views of that sub-layout are reached through that
   * binding, not through fields of this class.
   */
  @NonNull
  public final LikesFrequencyListItemBinding myLikesFrequencyDropDown;

  @NonNull
  public final PubMyLikesSwitchItemBinding pubMyLikesSwitchView;

  @NonNull
  public final PubNewsAnnouncementSwitchItemBinding pubNewsAnnouncementSwitchView;

  @NonNull
  public final PubTrendAlertsSwitchItemBinding pubTrendAlertsSwitchView;

  private PubEmailPreferencesSwitchViewBinding(@NonNull LinearLayout rootView,
      @NonNull LikesFrequencyListItemBinding myLikesFrequencyDropDown,
      @NonNull PubMyLikesSwitchItemBinding pubMyLikesSwitchView,
      @NonNull PubNewsAnnouncementSwitchItemBinding pubNewsAnnouncementSwitchView,
      @NonNull PubTrendAlertsSwitchItemBinding pubTrendAlertsSwitchView) {
    this.rootView = rootView;
    this.myLikesFrequencyDropDown = myLikesFrequencyDropDown;
    this.pubMyLikesSwitchView = pubMyLikesSwitchView;
    this.pubNewsAnnouncementSwitchView = pubNewsAnnouncementSwitchView;
    this.pubTrendAlertsSwitchView = pubTrendAlertsSwitchView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubEmailPreferencesSwitchViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubEmailPreferencesSwitchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pub_email_preferences_switch_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubEmailPreferencesSwitchViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // A missing included root breaks out of this block with id set to that root's id.
    missingId: {
      id = R.id.my_likes_frequency_drop_down;
      // Looked up as a plain View, since it only serves as the root handed to the nested bind
      // below.
      View myLikesFrequencyDropDown = ViewBindings.findChildViewById(rootView, id);
      if (myLikesFrequencyDropDown == null) {
        break missingId;
      }
      // Called before the next lookup, so an exception from this nested bind leaves the method
      // before the remaining included layouts are checked.
      LikesFrequencyListItemBinding binding_myLikesFrequencyDropDown = LikesFrequencyListItemBinding.bind(myLikesFrequencyDropDown);

      id = R.id.pub_my_likes_switch_view;
      View pubMyLikesSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (pubMyLikesSwitchView == null) {
        break missingId;
      }
      PubMyLikesSwitchItemBinding binding_pubMyLikesSwitchView = PubMyLikesSwitchItemBinding.bind(pubMyLikesSwitchView);

      id = R.id.pub_news_announcement_switch_view;
      View pubNewsAnnouncementSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (pubNewsAnnouncementSwitchView == null) {
        break missingId;
      }
      PubNewsAnnouncementSwitchItemBinding binding_pubNewsAnnouncementSwitchView = PubNewsAnnouncementSwitchItemBinding.bind(pubNewsAnnouncementSwitchView);

      id = R.id.pub_trend_alerts_switch_view;
      View pubTrendAlertsSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (pubTrendAlertsSwitchView == null) {
        break missingId;
      }
      PubTrendAlertsSwitchItemBinding binding_pubTrendAlertsSwitchView = PubTrendAlertsSwitchItemBinding.bind(pubTrendAlertsSwitchView);

      // Only the outer root is cast here; the four nested roots were passed to their bindings as
      // plain Views.
      return new PubEmailPreferencesSwitchViewBinding((LinearLayout) rootView,
          binding_myLikesFrequencyDropDown, binding_pubMyLikesSwitchView,
          binding_pubNewsAnnouncementSwitchView, binding_pubTrendAlertsSwitchView);
    }
    // Reached only through a break, so the name is always one of the four included-root ids looked
    // up above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
