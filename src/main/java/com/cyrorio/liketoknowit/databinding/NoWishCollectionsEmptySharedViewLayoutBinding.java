/*
 * Wraps the no_wish_collections_empty_shared_view_layout, which exposes no child views: bind only
 * checks the root and casts it to ConstraintLayout, and getRoot returns it. inflate builds the
 * tree detached, adds it to the parent when asked, then binds it.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;

public final class NoWishCollectionsEmptySharedViewLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private NoWishCollectionsEmptySharedViewLayoutBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoWishCollectionsEmptySharedViewLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoWishCollectionsEmptySharedViewLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.no_wish_collections_empty_shared_view_layout, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoWishCollectionsEmptySharedViewLayoutBinding bind(@NonNull View rootView) {
    // With no ids to look up, a null root is the only failure bind reports itself, and the message
    // names rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ConstraintLayout throws ClassCastException here.
    return new NoWishCollectionsEmptySharedViewLayoutBinding((ConstraintLayout) rootView);
  }
}
