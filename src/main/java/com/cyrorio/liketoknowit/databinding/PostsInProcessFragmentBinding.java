/*
 * Binds a layout whose root is itself a ComposeView. bind looks up no children and only casts the
 * given root, so rootView and composeView are the same object.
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

public final class PostsInProcessFragmentBinding implements ViewBinding {
  @NonNull
  private final ComposeView rootView;

  @NonNull
  public final ComposeView composeView;

  private PostsInProcessFragmentBinding(@NonNull ComposeView rootView,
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
  public static PostsInProcessFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PostsInProcessFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.posts_in_process_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PostsInProcessFragmentBinding bind(@NonNull View rootView) {
    // @NonNull is only an annotation and is not checked at run time. Without this test a null root
    // would pass the casts below, which accept null, and yield a binding that holds nulls.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the layout root is not a ComposeView. Content can be set
    // through either field, since both refer to one view.
    ComposeView composeView = (ComposeView) rootView;

    return new PostsInProcessFragmentBinding((ComposeView) rootView, composeView);
  }
}
