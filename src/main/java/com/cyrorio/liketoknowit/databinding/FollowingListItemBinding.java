/*
 * Binds the following_list_item layout, a LinearLayout root wrapping a single TextView for the
 * following count. inflate builds the tree and hands it to bind, which looks the TextView up by id
 * and throws with its resource name when it is absent.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class FollowingListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView followingCountField;

  private FollowingListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView followingCountField) {
    this.rootView = rootView;
    this.followingCountField = followingCountField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FollowingListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FollowingListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the explicit addView below, so the inflater still applies the parent's
    // layout params when a parent is given.
    View root = inflater.inflate(R.layout.following_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FollowingListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a failure can report which view is missing.
    int id;
    missingId: {
      // With only one lookup, the error message can only ever name following_count_field. It still
      // goes through the same labelled-block path as the larger bindings.
      id = R.id.following_count_field;
      TextView followingCountField = ViewBindings.findChildViewById(rootView, id);
      if (followingCountField == null) {
        break missingId;
      }

      return new FollowingListItemBinding((LinearLayout) rootView, followingCountField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
