/*
 * Binds the two views of the product added dialog layout, a message text and an image under a
 * RelativeLayout root. The inflate overloads produce the root and pass it to bind. If either view
 * is absent, bind fails with the resource name of the first missing id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubCustomDialogProductAddedLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView customDialogText;

  @NonNull
  public final ImageView image;

  private PubCustomDialogProductAddedLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView customDialogText, @NonNull ImageView image) {
    this.rootView = rootView;
    this.customDialogText = customDialogText;
    this.image = image;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attachment, so the returned root has no layout params from a
   * container.
   */
  @NonNull
  public static PubCustomDialogProductAddedLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubCustomDialogProductAddedLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pub_custom_dialog_product_added_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Text is checked before image, so if both are missing the error names custom_dialog_text. A
   * root that is not a RelativeLayout makes the final cast throw.
   */
  @NonNull
  public static PubCustomDialogProductAddedLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.custom_dialog_text;
      TextView customDialogText = ViewBindings.findChildViewById(rootView, id);
      if (customDialogText == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      return new PubCustomDialogProductAddedLayoutBinding((RelativeLayout) rootView,
          customDialogText, image);
    }
    // Resolves id to its full resource name, in package:type/entry form, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
