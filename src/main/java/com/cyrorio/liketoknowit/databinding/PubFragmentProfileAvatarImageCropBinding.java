/*
 * Binds the avatar crop layout, which holds a CropImageView from the cropper library, an included
 * toolbar wrapped in its own binding, and a separator view. Either inflate call creates the tree
 * and passes it to bind. bind finds the three children in that order and throws
 * NullPointerException naming the first id that has no view.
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
import com.theartofdev.edmodo.cropper.CropImageView;

public final class PubFragmentProfileAvatarImageCropBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CropImageView cropView;

  /**
   * Nested binding over the included toolbar. Its type is PubIncludeToolbarLayoutBinding, not the
   * ToolbarLayoutBinding that other screens in this package use.
   */
  @NonNull
  public final PubIncludeToolbarLayoutBinding toolbarInclude;

  @NonNull
  public final View toolbarSeparator;

  private PubFragmentProfileAvatarImageCropBinding(@NonNull ConstraintLayout rootView,
      @NonNull CropImageView cropView, @NonNull PubIncludeToolbarLayoutBinding toolbarInclude,
      @NonNull View toolbarSeparator) {
    this.rootView = rootView;
    this.cropView = cropView;
    this.toolbarInclude = toolbarInclude;
    this.toolbarSeparator = toolbarSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentProfileAvatarImageCropBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentProfileAvatarImageCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so bind always receives the ConstraintLayout root. Passing
    // attachToParent as true requires a non-null parent.
    View root = inflater.inflate(R.layout.pub_fragment_profile_avatar_image_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentProfileAvatarImageCropBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.crop_view;
      // The typed assignment casts the found view, so crop_view must belong to a CropImageView or
      // bind fails with ClassCastException.
      CropImageView cropView = ViewBindings.findChildViewById(rootView, id);
      if (cropView == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // The include is wrapped before toolbar_separator is checked. A missing separator still
      // aborts the whole bind, and this nested binding is dropped.
      PubIncludeToolbarLayoutBinding binding_toolbarInclude = PubIncludeToolbarLayoutBinding.bind(toolbarInclude);

      id = R.id.toolbar_separator;
      View toolbarSeparator = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSeparator == null) {
        break missingId;
      }

      return new PubFragmentProfileAvatarImageCropBinding((ConstraintLayout) rootView, cropView,
          binding_toolbarInclude, toolbarSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
