/*
 * Binds the video-confirmation bottom sheet layout, whose root is itself a
 * VideoConfirmationBottomSheetXmlView, so the binding has one view and looks up no children.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.publisher_flow.createpost.bottomsheets.xmlviews.VideoConfirmationBottomSheetXmlView;

public final class BottomSheetFragmentVideoConfirmationBinding implements ViewBinding {
  @NonNull
  private final VideoConfirmationBottomSheetXmlView rootView;

  @NonNull
  public final VideoConfirmationBottomSheetXmlView btsVideoConfirmation;

  private BottomSheetFragmentVideoConfirmationBinding(
      @NonNull VideoConfirmationBottomSheetXmlView rootView,
      @NonNull VideoConfirmationBottomSheetXmlView btsVideoConfirmation) {
    this.rootView = rootView;
    this.btsVideoConfirmation = btsVideoConfirmation;
  }

  @Override
  @NonNull
  public VideoConfirmationBottomSheetXmlView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetFragmentVideoConfirmationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetFragmentVideoConfirmationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout root, not parent. If
    // attachToParent is true, parent must then be non-null.
    View root = inflater.inflate(R.layout.bottom_sheet_fragment_video_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetFragmentVideoConfirmationBinding bind(@NonNull View rootView) {
    // The null check is explicit because there is no id lookup that would otherwise reject a null
    // root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the only view, so this field and rootView refer to the same object. The cast
    // throws ClassCastException if the layout root has another type.
    VideoConfirmationBottomSheetXmlView btsVideoConfirmation = (VideoConfirmationBottomSheetXmlView) rootView;

    return new BottomSheetFragmentVideoConfirmationBinding((VideoConfirmationBottomSheetXmlView) rootView, btsVideoConfirmation);
  }
}
