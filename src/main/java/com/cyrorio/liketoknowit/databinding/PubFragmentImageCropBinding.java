/*
 * Binds the image-crop screen: bind finds the crop view and tab layout by id, wraps the included
 * toolbar layout in its own binding, and keeps the FrameLayout root behind getRoot. Both inflate
 * overloads feed bind, which checks crop_view, then tab_layout, then toolbar_include, and throws
 * with the resource name of the first one it cannot find.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.cyrorio.liketoknowit.R;
import com.theartofdev.edmodo.cropper.CropImageView;

public final class PubFragmentImageCropBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as the cropper library's CropImageView; a view with the crop_view id but another class
   * fails the assignment in bind with ClassCastException.
   */
  @NonNull
  public final CropImageView cropView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final PubIncludeToolbarLayoutBinding toolbarInclude;

  private PubFragmentImageCropBinding(@NonNull FrameLayout rootView,
      @NonNull CropImageView cropView, @NonNull TabLayout tabLayout,
      @NonNull PubIncludeToolbarLayoutBinding toolbarInclude) {
    this.rootView = rootView;
    this.cropView = cropView;
    this.tabLayout = tabLayout;
    this.toolbarInclude = toolbarInclude;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentImageCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentImageCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so parent only supplies layout parameters; attachToParent true
    // with a null parent makes the following addView throw NullPointerException.
    View root = inflater.inflate(R.layout.pub_fragment_image_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentImageCropBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.crop_view;
      CropImageView cropView = ViewBindings.findChildViewById(rootView, id);
      if (cropView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // The toolbar view is bound as soon as it is found, so an exception from the included
      // layout's binding ends bind before construction.
      PubIncludeToolbarLayoutBinding binding_toolbarInclude = PubIncludeToolbarLayoutBinding.bind(toolbarInclude);

      // The root is cast rather than looked up, so a root that is not a FrameLayout throws
      // ClassCastException even though all three ids were found.
      return new PubFragmentImageCropBinding((FrameLayout) rootView, cropView, tabLayout,
          binding_toolbarInclude);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
