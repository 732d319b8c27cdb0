/*
 * Binds the sales_modal layout, whose root is a LinearLayout, to typed fields for its close icon,
 * RsGlideImageView image, title, body text and AppCompatButton. Both inflate overloads inflate
 * detached, attach to parent only on request, and finish in bind. bind resolves the five children
 * in alphabetical order of their ids and throws, naming the first one it cannot find.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class SalesModalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeView;

  /**
   * Typed as RsGlideImageView rather than ImageView, so the view under R.id.image_view must be
   * that class or a subclass, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final RsGlideImageView imageView;

  @NonNull
  public final TextView saleBody;

  @NonNull
  public final AppCompatButton saleCtaButton;

  @NonNull
  public final TextView saleTitle;

  private SalesModalBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeView,
      @NonNull RsGlideImageView imageView, @NonNull TextView saleBody,
      @NonNull AppCompatButton saleCtaButton, @NonNull TextView saleTitle) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.imageView = imageView;
    this.saleBody = saleBody;
    this.saleCtaButton = saleCtaButton;
    this.saleTitle = saleTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SalesModalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SalesModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps root the modal's own LinearLayout even when a parent is
    // given; parent then only supplies layout parameters.
    View root = inflater.inflate(R.layout.sales_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SalesModalBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.close_view;
      ImageView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.image_view;
      RsGlideImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.sale_body;
      TextView saleBody = ViewBindings.findChildViewById(rootView, id);
      if (saleBody == null) {
        break missingId;
      }

      id = R.id.sale_cta_button;
      // The same implicit cast applies: the view under sale_cta_button must be an AppCompatButton,
      // not just any Button.
      AppCompatButton saleCtaButton = ViewBindings.findChildViewById(rootView, id);
      if (saleCtaButton == null) {
        break missingId;
      }

      id = R.id.sale_title;
      TextView saleTitle = ViewBindings.findChildViewById(rootView, id);
      if (saleTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout to match getRoot's return type, so the modal's root
      // element must stay a LinearLayout.
      return new SalesModalBinding((LinearLayout) rootView, closeView, imageView, saleBody,
          saleCtaButton, saleTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
