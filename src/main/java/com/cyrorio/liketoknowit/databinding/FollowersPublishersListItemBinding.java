/*
 * Binds the followers_publishers_list_item layout, rooted at a ConstraintLayout, exposing an
 * avatar image, a blog name field, a username field and the RelativeLayout named names.
 * Construction goes through inflate then bind, or through bind alone on an existing root. bind
 * resolves the four children by id in declaration order and either returns a fully populated
 * binding or throws, naming the first id it could not find.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class FollowersPublishersListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RsGlideImageView avatarView;

  @NonNull
  public final TextView blogNameField;

  @NonNull
  public final RelativeLayout names;

  @NonNull
  public final TextView usernameField;

  private FollowersPublishersListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull RsGlideImageView avatarView, @NonNull TextView blogNameField,
      @NonNull RelativeLayout names, @NonNull TextView usernameField) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.blogNameField = blogNameField;
    this.names = names;
    this.usernameField = usernameField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FollowersPublishersListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FollowersPublishersListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. The item is attached to it afterward only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.followers_publishers_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FollowersPublishersListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a failure can report which view is missing.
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

      id = R.id.names;
      RelativeLayout names = ViewBindings.findChildViewById(rootView, id);
      if (names == null) {
        break missingId;
      }

      id = R.id.username_field;
      TextView usernameField = ViewBindings.findChildViewById(rootView, id);
      if (usernameField == null) {
        break missingId;
      }

      return new FollowersPublishersListItemBinding((ConstraintLayout) rootView, avatarView,
          blogNameField, names, usernameField);
    }
    // Reached only through a break, with id holding the first id whose lookup returned null. The
    // resource name, in package:type/entry form, makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
