/*
 * Wraps the add-to-list bottom sheet layout, whose root is itself a ComposeView, so the binding
 * exposes that single view both as getRoot() and as composeView. inflate builds the tree from
 * R.layout.favorites_add_to_list_bottom_sheet and passes the root to bind, which does no child
 * lookup.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;

public final class FavoritesAddToListBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ComposeView rootView;

  @NonNull
  public final ComposeView composeView;

  private FavoritesAddToListBottomSheetBinding(@NonNull ComposeView rootView,
      @NonNull ComposeView composeView) {
    this.rootView = rootView;
    this.composeView = composeView;
  }

  @Override
  @NonNull
  public ComposeView getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoritesAddToListBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoritesAddToListBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.favorites_add_to_list_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritesAddToListBottomSheetBinding bind(@NonNull View rootView) {
    // With no child to look up, the only check is on rootView itself. A null argument fails here
    // with the message rootView rather than at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // composeView is the root itself, cast once. A root of any other type throws
    // ClassCastException.
    ComposeView composeView = (ComposeView) rootView;

    return new FavoritesAddToListBottomSheetBinding((ComposeView) rootView, composeView);
  }
}
