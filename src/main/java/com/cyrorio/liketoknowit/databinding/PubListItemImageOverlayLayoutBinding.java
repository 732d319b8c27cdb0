/*
 * Binds an overlay row whose RelativeLayout root holds one required ImageView. Both inflate
 * overloads build the tree detached, optionally add it to a parent, and delegate to bind. bind
 * finds the image by id and wraps it with the root, or throws an exception naming the id when the
 * image is absent.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubListItemImageOverlayLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView overlayImageView;

  private PubListItemImageOverlayLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView overlayImageView) {
    this.rootView = rootView;
    this.overlayImageView = overlayImageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubListItemImageOverlayLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's XML layout params have nothing to resolve against, so the
    // caller must supply params when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubListItemImageOverlayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns this layout's root and not the parent, which keeps
    // bind's cast valid.
    View root = inflater.inflate(R.layout.pub_list_item_image_overlay_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubListItemImageOverlayLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.overlay_image_view;
      // A null here means the layout has no overlay_image_view descendant, and control jumps past
      // the return.
      ImageView overlayImageView = ViewBindings.findChildViewById(rootView, id);
      if (overlayImageView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, otherwise the cast throws ClassCastException.
      return new PubListItemImageOverlayLayoutBinding((RelativeLayout) rootView, overlayImageView);
    }
    // Reached only after the break, so id is R.id.overlay_image_view and its full resource name
    // appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
