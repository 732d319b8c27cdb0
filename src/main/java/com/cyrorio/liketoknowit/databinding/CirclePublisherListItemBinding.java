/*
 * Binds a publisher list item whose whole layout is a single RsGlideImageView, exposed both as the
 * root and as publisherImageView.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class CirclePublisherListItemBinding implements ViewBinding {
  @NonNull
  private final RsGlideImageView rootView;

  @NonNull
  public final RsGlideImageView publisherImageView;

  private CirclePublisherListItemBinding(@NonNull RsGlideImageView rootView,
      @NonNull RsGlideImageView publisherImageView) {
    this.rootView = rootView;
    this.publisherImageView = publisherImageView;
  }

  @Override
  @NonNull
  public RsGlideImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static CirclePublisherListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CirclePublisherListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the image view itself. Attaching it then needs a non-null parent.
    View root = inflater.inflate(R.layout.circle_publisher_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CirclePublisherListItemBinding bind(@NonNull View rootView) {
    // Rejects a null root up front, since no child lookup follows that would catch it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast rather than searched, so a root of another class throws ClassCastException,
    // and both fields hold the same view.
    RsGlideImageView publisherImageView = (RsGlideImageView) rootView;

    return new CirclePublisherListItemBinding((RsGlideImageView) rootView, publisherImageView);
  }
}
