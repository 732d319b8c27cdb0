/*
 * Binds the publishers list item layout, rooted at a ConstraintLayout, into an object with typed
 * references to its avatar, two text fields, follow control and remove icon. inflate hands the
 * inflated root to bind. bind finds each view by id and throws a NullPointerException naming the
 * first missing one, so a returned binding always has every field set.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class PublishersListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RsGlideImageView avatarView;

  @NonNull
  public final TextView blogNameField;

  /**
   * Held as a plain View, so a view of any type with this id is accepted, and callers must cast if
   * they need a specific type.
   */
  @NonNull
  public final View followButton;

  @NonNull
  public final ImageView removeItem;

  @NonNull
  public final TextView usernameField;

  private PublishersListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull RsGlideImageView avatarView, @NonNull TextView blogNameField,
      @NonNull View followButton, @NonNull ImageView removeItem, @NonNull TextView usernameField) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.blogNameField = blogNameField;
    this.followButton = followButton;
    this.removeItem = removeItem;
    this.usernameField = usernameField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PublishersListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only shapes the root's layout parameters. Adding the root to the parent is done
   * explicitly afterwards and needs a non-null parent.
   */
  @NonNull
  public static PublishersListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.publishers_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the five ids in alphabetical order. For example, if avatar_view is present but
   * blog_name_field is not, the block is left with id set to blog_name_field, and the lookups of
   * follow_button, remove_item and username_field never run.
   */
  @NonNull
  public static PublishersListItemBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      id = R.id.avatar_view;
      RsGlideImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.blog_name_field;
      TextView blogNameField = ViewBindings.findChildViewById(rootView, id);
      if (blogNameField == null) {
        break missingId;
      }

      id = R.id.follow_button;
      View followButton = ViewBindings.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.remove_item;
      ImageView removeItem = ViewBindings.findChildViewById(rootView, id);
      if (removeItem == null) {
        break missingId;
      }

      id = R.id.username_field;
      TextView usernameField = ViewBindings.findChildViewById(rootView, id);
      if (usernameField == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, even when every
      // child was found.
      return new PublishersListItemBinding((ConstraintLayout) rootView, avatarView, blogNameField,
          followButton, removeItem, usernameField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
