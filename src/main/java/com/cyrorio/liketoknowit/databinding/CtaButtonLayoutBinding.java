/*
 * Binds cta_button_layout, a ConstraintLayout root holding a button image, a decoration image and
 * a shadow image. bind checks three ids and maps the root itself to ctaButtonArea, so getRoot and
 * ctaButtonArea refer to the same ConstraintLayout. Any missing image raises NullPointerException
 * with its resource name.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class CtaButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ctaButton;

  @NonNull
  public final ConstraintLayout ctaButtonArea;

  @NonNull
  public final ImageView ctaButtonDecoration;

  @NonNull
  public final ImageView ctaButtonShadow;

  private CtaButtonLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ctaButton, @NonNull ConstraintLayout ctaButtonArea,
      @NonNull ImageView ctaButtonDecoration, @NonNull ImageView ctaButtonShadow) {
    this.rootView = rootView;
    this.ctaButton = ctaButton;
    this.ctaButtonArea = ctaButtonArea;
    this.ctaButtonDecoration = ctaButtonDecoration;
    this.ctaButtonShadow = ctaButtonShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CtaButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CtaButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached; attachToParent then adds it to the parent, which must then
    // be non-null.
    View root = inflater.inflate(R.layout.cta_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CtaButtonLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cta_button;
      ImageView ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      // Assigned between lookups without touching id, since the root cannot be missing. The cast
      // fails with ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout ctaButtonArea = (ConstraintLayout) rootView;

      id = R.id.cta_button_decoration;
      ImageView ctaButtonDecoration = ViewBindings.findChildViewById(rootView, id);
      if (ctaButtonDecoration == null) {
        break missingId;
      }

      id = R.id.cta_button_shadow;
      ImageView ctaButtonShadow = ViewBindings.findChildViewById(rootView, id);
      if (ctaButtonShadow == null) {
        break missingId;
      }

      return new CtaButtonLayoutBinding((ConstraintLayout) rootView, ctaButton, ctaButtonArea,
          ctaButtonDecoration, ctaButtonShadow);
    }
    // The first absent id among cta_button, cta_button_decoration and cta_button_shadow, checked
    // in that order, is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
