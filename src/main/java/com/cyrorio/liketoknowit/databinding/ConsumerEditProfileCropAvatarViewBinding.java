package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Binding class for the view hierarchy specified by the {@code consumer_edit_profile_crop_avatar_view} layout file.
 */
@SuppressWarnings("unused")
public final class ConsumerEditProfileCropAvatarViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * ID {@code consumer_edit_profile_crop_view}: {@link CropImageView}.
   */
  @NonNull
  public final CropImageView consumerEditProfileCropView;

  private ConsumerEditProfileCropAvatarViewBinding(@NonNull FrameLayout rootView,
      @NonNull CropImageView consumerEditProfileCropView) {
    this.rootView = rootView;
    this.consumerEditProfileCropView = consumerEditProfileCropView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate the layout hierarchy specified in the file from which this class is generated.
   *
   * @param inflater The layout inflater used to inflate the XML layout into the file hierarchy.
   * @return A newly created instance of the binding class for the layout.
   */
  @NonNull
  public static ConsumerEditProfileCropAvatarViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate the layout hierarchy specified in the file from which this class is generated. Use
   * this version if the layout file is inflated in a view hierarchy parent and a reference to that
   * parent is needed.
   *
   * @param inflater The layout inflater used to inflate the XML layout into the file hierarchy.
   * @param parent A parent view that will have the newly inflated file hierarchy added to it.
   * @param attachToParent Optionally add the newly inflated layout file to the {@code parent} view.
   * @return A newly created instance of the binding class for the layout.
   */
  @NonNull
  public static ConsumerEditProfileCropAvatarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; the add happens in the next step, and only on
    // request.
    View root = inflater.inflate(R.layout.consumer_edit_profile_crop_avatar_view, parent, false);
    // attachToParent true with a null parent throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind the inflated {@link View} into this binding object.
   *
   * @param rootView The file view hierarchy inflated from the layout file that this binding object
   *     will bind to view fields.
   * @return A newly created and initialized instance of the binding class for the layout.
   */
  @NonNull
  public static ConsumerEditProfileCropAvatarViewBinding bind(@NonNull View rootView) {
    int id;
    // The single lookup sets id first so the failure path can name it.
    missingId: {
      id = R.id.consumer_edit_profile_crop_view;
      CropImageView consumerEditProfileCropView = ViewBindings.findChildViewById(rootView, id);
      if (consumerEditProfileCropView == null) {
        break missingId;
      }

      // Binding a root that is not a FrameLayout throws ClassCastException.
      return new ConsumerEditProfileCropAvatarViewBinding((FrameLayout) rootView,
          consumerEditProfileCropView);
    }
    // The resource name is resolved here only on failure, for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
