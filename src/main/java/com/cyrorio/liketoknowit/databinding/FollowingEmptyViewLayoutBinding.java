/*
 * Binds the following_empty_view_layout, a LinearLayout root with one required TextView,
 * goToFeedButton. bind returns the binding only when that TextView is found and otherwise throws a
 * NullPointerException naming its id.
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

public final class FollowingEmptyViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView goToFeedButton;

  private FollowingEmptyViewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView goToFeedButton) {
    this.rootView = rootView;
    this.goToFeedButton = goToFeedButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FollowingEmptyViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FollowingEmptyViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added to parent only when attachToParent is true.
    // Calling with true and a null parent fails at addView.
    View root = inflater.inflate(R.layout.following_empty_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FollowingEmptyViewLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a failure can report which view is missing.
    int id;
    missingId: {
      id = R.id.go_to_feed_button;
      TextView goToFeedButton = ViewBindings.findChildViewById(rootView, id);
      if (goToFeedButton == null) {
        break missingId;
      }

      // The cast happens only after the lookup succeeds, so a missing button is reported before a
      // wrong root type would raise ClassCastException.
      return new FollowingEmptyViewLayoutBinding((LinearLayout) rootView, goToFeedButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
