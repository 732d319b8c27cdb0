/*
 * Binds delete_wish_collections_activity, whose whole layout is a single FragmentContainerView, so
 * there are no children to look up.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;

public final class DeleteWishCollectionsActivityBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView container;

  private DeleteWishCollectionsActivityBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteWishCollectionsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteWishCollectionsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.delete_wish_collections_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteWishCollectionsActivityBinding bind(@NonNull View rootView) {
    // Unlike the child lookups elsewhere, the only check is on the argument itself, and the
    // message is the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // container and the root are the same object, so getRoot and container both return this one
    // FragmentContainerView. A root of any other type fails the cast.
    FragmentContainerView container = (FragmentContainerView) rootView;

    return new DeleteWishCollectionsActivityBinding((FragmentContainerView) rootView, container);
  }
}
