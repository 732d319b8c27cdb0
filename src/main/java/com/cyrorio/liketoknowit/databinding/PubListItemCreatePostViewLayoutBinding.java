/*
 * Binds a layout whose root view is itself a CreatePostView, with no children looked up. inflate
 * produces the root and bind wraps it, so getRoot and createPostView expose the same object.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.publisher_flow.createpost.productsview.createpostview.CreatePostView;

public final class PubListItemCreatePostViewLayoutBinding implements ViewBinding {
  @NonNull
  private final CreatePostView rootView;

  /**
   * Refers to the same instance as rootView; no separate lookup is done.
   */
  @NonNull
  public final CreatePostView createPostView;

  private PubListItemCreatePostViewLayoutBinding(@NonNull CreatePostView rootView,
      @NonNull CreatePostView createPostView) {
    this.rootView = rootView;
    this.createPostView = createPostView;
  }

  @Override
  @NonNull
  public CreatePostView getRoot() {
    return rootView;
  }

  @NonNull
  public static PubListItemCreatePostViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubListItemCreatePostViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params. Attaching happens below when requested, and that
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.pub_list_item_create_post_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubListItemCreatePostViewLayoutBinding bind(@NonNull View rootView) {
    // With no child lookups, a null root is the only missing-view case, and it is reported by the
    // parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is of any other view class.
    CreatePostView createPostView = (CreatePostView) rootView;

    return new PubListItemCreatePostViewLayoutBinding((CreatePostView) rootView, createPostView);
  }
}
