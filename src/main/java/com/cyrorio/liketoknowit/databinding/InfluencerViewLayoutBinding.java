/*
 * Wraps the influencer_view_layout layout: a ConstraintLayout root with two RsGlideImageView
 * children, a FollowShareMenuButtonsXmlView and two TextViews. Callers inflate it or pass an
 * existing root, and bind fills the five fields by id in declaration order. The first absent id
 * ends the search and is reported by resource name in a NullPointerException, so a returned
 * binding never holds a null view.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.compose.followandmenubutton.xmlviews.FollowShareMenuButtonsXmlView;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class InfluencerViewLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RsGlideImageView avatarView;

  /**
   * A custom view type; bind's generic lookup casts to it, so a view of another type under
   * follow_button throws ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final FollowShareMenuButtonsXmlView followButton;

  @NonNull
  public final RsGlideImageView likeView;

  /**
   * Both text fields are plain TextView references; nothing here formats the follower count or the
   * username.
   */
  @NonNull
  public final TextView numberOfFollowersField;

  @NonNull
  public final TextView usernameField;

  private InfluencerViewLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RsGlideImageView avatarView,
      @NonNull FollowShareMenuButtonsXmlView followButton, @NonNull RsGlideImageView likeView,
      @NonNull TextView numberOfFollowersField, @NonNull TextView usernameField) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.followButton = followButton;
    this.likeView = likeView;
    this.numberOfFollowersField = numberOfFollowersField;
    this.usernameField = usernameField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfluencerViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfluencerViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false leaves attaching to addView below, while a non-null parent still shapes the root's
    // layout params.
    View root = inflater.inflate(R.layout.influencer_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfluencerViewLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      // If both avatar_view and like_view are absent, the error names avatar_view, because it is
      // checked first.
      id = R.id.avatar_view;
      RsGlideImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.follow_button;
      FollowShareMenuButtonsXmlView followButton = ViewBindings.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.like_view;
      RsGlideImageView likeView = ViewBindings.findChildViewById(rootView, id);
      if (likeView == null) {
        break missingId;
      }

      id = R.id.number_of_followers_field;
      TextView numberOfFollowersField = ViewBindings.findChildViewById(rootView, id);
      if (numberOfFollowersField == null) {
        break missingId;
      }

      id = R.id.username_field;
      TextView usernameField = ViewBindings.findChildViewById(rootView, id);
      if (usernameField == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout; any other root type throws ClassCastException
      // here, after all lookups have passed.
      return new InfluencerViewLayoutBinding((ConstraintLayout) rootView, avatarView, followButton,
          likeView, numberOfFollowersField, usernameField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
