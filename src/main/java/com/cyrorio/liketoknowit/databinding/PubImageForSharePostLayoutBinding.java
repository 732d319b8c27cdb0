/*
 * Binds a layout made of two image views under a ConstraintLayout root: a hero image and an
 * overlay image. inflate builds the tree and defers to bind. bind requires both views by id and
 * returns a holder with final fields. If either view is missing, bind throws with that view's
 * resource name.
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
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class PubImageForSharePostLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RsGlideImageView heroImageView;

  @NonNull
  public final RsGlideImageView overlayImageView;

  private PubImageForSharePostLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RsGlideImageView heroImageView, @NonNull RsGlideImageView overlayImageView) {
    this.rootView = rootView;
    this.heroImageView = heroImageView;
    this.overlayImageView = overlayImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubImageForSharePostLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubImageForSharePostLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that a given parent still supplies layout params. A null parent with
    // attachToParent set to true makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.pub_image_for_share_post_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubImageForSharePostLayoutBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the id that was not found.
    int id;
    missingId: {
      // The hero image is checked first. If both views are absent, only hero_image_view is
      // reported.
      id = R.id.hero_image_view;
      RsGlideImageView heroImageView = ViewBindings.findChildViewById(rootView, id);
      if (heroImageView == null) {
        break missingId;
      }

      id = R.id.overlay_image_view;
      RsGlideImageView overlayImageView = ViewBindings.findChildViewById(rootView, id);
      if (overlayImageView == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout and throws ClassCastException otherwise.
      return new PubImageForSharePostLayoutBinding((ConstraintLayout) rootView, heroImageView,
          overlayImageView);
    }
    // Converts the numeric id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
