/*
 * Binds the background-image crop layout. It exposes an avatar ImageView, a cropper include and a
 * toolbar include, each include wrapped in its own binding, plus a separator view. inflate builds
 * the tree and defers to bind. bind checks the four ids in field order and returns only when all
 * of them resolve; otherwise it throws NullPointerException naming the first absent id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubFragmentProfileBgImageCropBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatarImage;

  /**
   * Nested binding for the cropper include, reached through this object instead of a direct view
   * field.
   */
  @NonNull
  public final LayoutCropperImageViewBinding layoutCropper;

  @NonNull
  public final PubIncludeToolbarLayoutBinding toolbarInclude;

  @NonNull
  public final View toolbarSeparator;

  private PubFragmentProfileBgImageCropBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView avatarImage, @NonNull LayoutCropperImageViewBinding layoutCropper,
      @NonNull PubIncludeToolbarLayoutBinding toolbarInclude, @NonNull View toolbarSeparator) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.layoutCropper = layoutCropper;
    this.toolbarInclude = toolbarInclude;
    this.toolbarSeparator = toolbarSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentProfileBgImageCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentProfileBgImageCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the root is always the ConstraintLayout. Passing
    // attachToParent as true needs a non-null parent.
    View root = inflater.inflate(R.layout.pub_fragment_profile_bg_image_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentProfileBgImageCropBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.avatar_image;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.layout_cropper;
      View layoutCropper = ViewBindings.findChildViewById(rootView, id);
      if (layoutCropper == null) {
        break missingId;
      }
      // Each include is bound as soon as its root is found, so its nested bind runs before later
      // ids are checked. If toolbar_separator is missing, both nested bindings are discarded with
      // the exception.
      LayoutCropperImageViewBinding binding_layoutCropper = LayoutCropperImageViewBinding.bind(layoutCropper);

      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      PubIncludeToolbarLayoutBinding binding_toolbarInclude = PubIncludeToolbarLayoutBinding.bind(toolbarInclude);

      id = R.id.toolbar_separator;
      View toolbarSeparator = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSeparator == null) {
        break missingId;
      }

      return new PubFragmentProfileBgImageCropBinding((ConstraintLayout) rootView, avatarImage,
          binding_layoutCropper, binding_toolbarInclude, toolbarSeparator);
    }
    // Example: with avatar_image and layout_cropper present but toolbar_include missing, bind
    // stops there and the message ends in id/toolbar_include.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
