/*
 * Holds direct references to the views of the follow_more_item layout: a clickable area, a
 * follow/share menu button view, a follower count, an avatar and a display name. Callers can
 * inflate the layout through inflate, which then calls bind, or they can pass an already inflated
 * root to bind. bind looks up each view once and fails fast with the id of the first one it cannot
 * find, so a returned instance never holds a null view field.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.compose.followandmenubutton.xmlviews.FollowShareMenuButtonsXmlView;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class FollowMoreItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout clickableArea;

  @NonNull
  public final FollowShareMenuButtonsXmlView followButton;

  @NonNull
  public final TextView followerCount;

  @NonNull
  public final RsGlideImageView profileAvatar;

  @NonNull
  public final TextView profileDisplayName;

  private FollowMoreItemBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout clickableArea,
      @NonNull FollowShareMenuButtonsXmlView followButton, @NonNull TextView followerCount,
      @NonNull RsGlideImageView profileAvatar, @NonNull TextView profileDisplayName) {
    this.rootView = rootView;
    this.clickableArea = clickableArea;
    this.followButton = followButton;
    this.followerCount = followerCount;
    this.profileAvatar = profileAvatar;
    this.profileDisplayName = profileDisplayName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FollowMoreItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FollowMoreItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false, so the inflater can build layout params from
    // the parent without adding the view. Attaching happens below only when asked, so
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.follow_more_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FollowMoreItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a failure can report which view is missing.
    int id;
    // On the first null lookup, control breaks out of this block with id still holding that view's
    // id. Lookups run in field order, so only the first absent view is named, even when several
    // are absent.
    missingId: {
      id = R.id.clickable_area;
      LinearLayout clickableArea = ViewBindings.findChildViewById(rootView, id);
      if (clickableArea == null) {
        break missingId;
      }

      id = R.id.follow_button;
      FollowShareMenuButtonsXmlView followButton = ViewBindings.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.follower_count;
      TextView followerCount = ViewBindings.findChildViewById(rootView, id);
      if (followerCount == null) {
        break missingId;
      }

      id = R.id.profile_avatar;
      RsGlideImageView profileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (profileAvatar == null) {
        break missingId;
      }

      id = R.id.profile_display_name;
      TextView profileDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (profileDisplayName == null) {
        break missingId;
      }

      return new FollowMoreItemBinding((FrameLayout) rootView, clickableArea, followButton,
          followerCount, profileAvatar, profileDisplayName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
