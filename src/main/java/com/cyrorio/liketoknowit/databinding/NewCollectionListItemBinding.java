/*
 * Gives typed access to the two required views of the new_collection_list_item layout, whose root
 * is a ConstraintLayout. inflate builds the tree, and bind finds share_button and then
 * shutter_background by id, constructing the binding only when both exist.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class NewCollectionListItemBinding implements ViewBinding {
  /**
   * Returned by getRoot, typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView shareButton;

  @NonNull
  public final ImageView shutterBackground;

  private NewCollectionListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView shareButton, @NonNull ImageView shutterBackground) {
    this.rootView = rootView;
    this.shareButton = shareButton;
    this.shutterBackground = shutterBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewCollectionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewCollectionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the returned view is this layout's root. Attaching afterwards
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.new_collection_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches below rootView only. If share_button is missing, its name is thrown and
   * shutter_background is never looked up. If only shutter_background is missing, that name is
   * thrown instead.
   */
  @NonNull
  public static NewCollectionListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.share_button;
      TextView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.shutter_background;
      ImageView shutterBackground = ViewBindings.findChildViewById(rootView, id);
      if (shutterBackground == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root and happens after both lookups pass.
      return new NewCollectionListItemBinding((ConstraintLayout) rootView, shareButton,
          shutterBackground);
    }
    // The full resource name of the id held at the break goes into the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
