/*
 * Wraps the instagram_list_item layout: a LinearLayout root with an RsGlideImageView and a
 * TextView found by id. inflate builds the root and defers to bind, which returns a binding only
 * when both views are present and otherwise throws a NullPointerException naming the first missing
 * id.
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
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class InstagramListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RsGlideImageView instagramIconView;

  @NonNull
  public final TextView usernameField;

  private InstagramListItemBinding(@NonNull LinearLayout rootView,
      @NonNull RsGlideImageView instagramIconView, @NonNull TextView usernameField) {
    this.rootView = rootView;
    this.instagramIconView = instagramIconView;
    this.usernameField = usernameField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstagramListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstagramListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false; a non-null parent only supplies layout params, and attaching is
    // left to addView below.
    View root = inflater.inflate(R.layout.instagram_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstagramListItemBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so on a break it holds the id that failed. For example, with
    // the icon present but username_field absent, the message names username_field.
    int id;
    missingId: {
      id = R.id.instagram_icon_view;
      RsGlideImageView instagramIconView = ViewBindings.findChildViewById(rootView, id);
      if (instagramIconView == null) {
        break missingId;
      }

      id = R.id.username_field;
      TextView usernameField = ViewBindings.findChildViewById(rootView, id);
      if (usernameField == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new InstagramListItemBinding((LinearLayout) rootView, instagramIconView,
          usernameField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
