/*
 * Binds the layout_cropper_image_view layout, a ConstraintLayout root holding one ImageCropView
 * with the ID crop_view. Either inflate overload inflates the layout and passes the root to bind.
 * bind requires the crop view to be present and otherwise throws an exception naming the missing
 * ID.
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

import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.cyrorio.liketoknowit.R;

public final class LayoutCropperImageViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageCropView cropView;

  private LayoutCropperImageViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageCropView cropView) {
    this.rootView = rootView;
    this.cropView = cropView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCropperImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCropperImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only shapes the layout params. Attaching is done
    // separately, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_cropper_image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCropperImageViewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives every failed lookup a single exit. id keeps the ID being looked up,
    // so the exception names it.
    missingId: {
      id = R.id.crop_view;
      ImageCropView cropView = ViewBindings.findChildViewById(rootView, id);
      if (cropView == null) {
        break missingId;
      }

      // The root is cast only after the child is found, so a missing crop_view is reported before
      // a root of the wrong type would raise ClassCastException.
      return new LayoutCropperImageViewBinding((ConstraintLayout) rootView, cropView);
    }
    // Resolves the numeric ID to its package:type/entry name, such as one ending in id/crop_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
