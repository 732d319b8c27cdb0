/*
 * Binds the share-post screen layout to typed view references. inflate builds the view tree from
 * pub_fragment_share_post_layout and passes it to bind. bind looks up nine child views by id and
 * packs them, together with the root, into one holder whose fields are final. Callers read the
 * public fields to fill the two image views and the four text views. topLayout and getRoot return
 * the same ConstraintLayout object. If any child is missing, bind throws instead of returning a
 * partly filled binding.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class PubFragmentSharePostLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot and also stored as topLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RsGlideImageView backgroundImageView;

  @NonNull
  public final TextView centerText;

  @NonNull
  public final View headerSeparator;

  @NonNull
  public final RelativeLayout headings;

  @NonNull
  public final RelativeLayout imageLayout;

  @NonNull
  public final TextView leftText;

  @NonNull
  public final RsGlideImageView overlayImageView;

  @NonNull
  public final TextView rightText;

  @NonNull
  public final TextView shareText;

  /**
   * The same object as rootView, exposed under the layout's own id name.
   */
  @NonNull
  public final ConstraintLayout topLayout;

  private PubFragmentSharePostLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RsGlideImageView backgroundImageView, @NonNull TextView centerText,
      @NonNull View headerSeparator, @NonNull RelativeLayout headings,
      @NonNull RelativeLayout imageLayout, @NonNull TextView leftText,
      @NonNull RsGlideImageView overlayImageView, @NonNull TextView rightText,
      @NonNull TextView shareText, @NonNull ConstraintLayout topLayout) {
    this.rootView = rootView;
    this.backgroundImageView = backgroundImageView;
    this.centerText = centerText;
    this.headerSeparator = headerSeparator;
    this.headings = headings;
    this.imageLayout = imageLayout;
    this.leftText = leftText;
    this.overlayImageView = overlayImageView;
    this.rightText = rightText;
    this.shareText = shareText;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentSharePostLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentSharePostLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false so that a given parent still supplies layout
    // params, then attaches by hand below. When attachToParent is true, parent must be non-null or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.pub_fragment_share_post_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentSharePostLayoutBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up. Each step sets it before its lookup, so when a
    // lookup fails and breaks out of the block, id still names the missing view for the error
    // message.
    int id;
    missingId: {
      // Views are checked in this fixed order and the first missing one ends the search. Only that
      // one id is reported, even if several views are absent.
      id = R.id.background_image_view;
      RsGlideImageView backgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImageView == null) {
        break missingId;
      }

      id = R.id.center_text;
      TextView centerText = ViewBindings.findChildViewById(rootView, id);
      if (centerText == null) {
        break missingId;
      }

      id = R.id.header_separator;
      View headerSeparator = ViewBindings.findChildViewById(rootView, id);
      if (headerSeparator == null) {
        break missingId;
      }

      id = R.id.headings;
      RelativeLayout headings = ViewBindings.findChildViewById(rootView, id);
      if (headings == null) {
        break missingId;
      }

      id = R.id.image_layout;
      RelativeLayout imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.left_text;
      TextView leftText = ViewBindings.findChildViewById(rootView, id);
      if (leftText == null) {
        break missingId;
      }

      id = R.id.overlay_image_view;
      RsGlideImageView overlayImageView = ViewBindings.findChildViewById(rootView, id);
      if (overlayImageView == null) {
        break missingId;
      }

      id = R.id.right_text;
      TextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      id = R.id.share_text;
      TextView shareText = ViewBindings.findChildViewById(rootView, id);
      if (shareText == null) {
        break missingId;
      }

      // The root itself serves as the top layout. The cast throws ClassCastException if rootView
      // is not a ConstraintLayout.
      ConstraintLayout topLayout = (ConstraintLayout) rootView;

      return new PubFragmentSharePostLayoutBinding((ConstraintLayout) rootView,
          backgroundImageView, centerText, headerSeparator, headings, imageLayout, leftText,
          overlayImageView, rightText, shareText, topLayout);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name,
    // so a missing share_text gives a message ending in "id/share_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
