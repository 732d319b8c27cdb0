/*
 * Binds the feedback alert layout: a LinearLayout root with a logo ImageView, a description text,
 * a wish_collection_name text and two TextViews used as first and second buttons. Both inflate
 * overloads build the tree from R.layout.feedback_alert_layout and end in bind, which finds each
 * child by ID. bind builds the binding only when all five children exist. A missing child raises a
 * NullPointerException whose message carries the resource name of the first ID not found.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class FeedbackAlertLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descriptionText;

  /**
   * Typed as TextView, so only TextView members are reachable through this field; the same holds
   * for secondButton.
   */
  @NonNull
  public final TextView firstButton;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView secondButton;

  @NonNull
  public final TextView wishCollectionName;

  private FeedbackAlertLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView descriptionText, @NonNull TextView firstButton,
      @NonNull ImageView logoImage, @NonNull TextView secondButton,
      @NonNull TextView wishCollectionName) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.firstButton = firstButton;
    this.logoImage = logoImage;
    this.secondButton = secondButton;
    this.wishCollectionName = wishCollectionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackAlertLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackAlertLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.feedback_alert_layout, parent, false);
    // Requires a non-null parent when attachToParent is true. addView attaches the
    // already-inflated root, which stays the object passed to bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackAlertLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in this order: description_text, first_button, logo_image, second_button,
    // wish_collection_name. id is reassigned before each one, so a break leaves the failing ID in
    // it.
    missingId: {
      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.first_button;
      TextView firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.second_button;
      TextView secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.wish_collection_name;
      TextView wishCollectionName = ViewBindings.findChildViewById(rootView, id);
      if (wishCollectionName == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. The root cast throws ClassCastException if
      // the layout root is not a LinearLayout.
      return new FeedbackAlertLayoutBinding((LinearLayout) rootView, descriptionText, firstButton,
          logoImage, secondButton, wishCollectionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
