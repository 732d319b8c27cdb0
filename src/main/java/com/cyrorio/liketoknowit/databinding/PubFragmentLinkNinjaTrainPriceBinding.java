/*
 * Binds the price-entry layout's root LinearLayout and its four child views into final fields, so
 * callers reach them without searching the tree. Either inflate overload builds the views and
 * passes the root to bind. bind looks up each child by id and throws if any is absent, so a
 * binding is only returned when every field is non-null.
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

public final class PubFragmentLinkNinjaTrainPriceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView enterManually;

  @NonNull
  public final TextView productPrice;

  @NonNull
  public final TextView saveButton;

  private PubFragmentLinkNinjaTrainPriceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backButton, @NonNull TextView enterManually,
      @NonNull TextView productPrice, @NonNull TextView saveButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.enterManually = enterManually;
    this.productPrice = productPrice;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentLinkNinjaTrainPriceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached, and the caller must add getRoot() to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentLinkNinjaTrainPriceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the returned view is always this layout's own root rather
    // than the parent, which is what bind expects. When attachToParent is true, parent must be
    // non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.pub_fragment_link_ninja_train_price, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentLinkNinjaTrainPriceBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run in a fixed order and stop at the first absent view. For example, if back_button
    // is found but enter_manually is not, the block breaks there, product_price and save_button
    // are never checked, and the message names enter_manually.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.enter_manually;
      TextView enterManually = ViewBindings.findChildViewById(rootView, id);
      if (enterManually == null) {
        break missingId;
      }

      id = R.id.product_price;
      TextView productPrice = ViewBindings.findChildViewById(rootView, id);
      if (productPrice == null) {
        break missingId;
      }

      id = R.id.save_button;
      TextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the supplied root is not a LinearLayout.
      return new PubFragmentLinkNinjaTrainPriceBinding((LinearLayout) rootView, backButton,
          enterManually, productPrice, saveButton);
    }
    // getResourceName turns the int id into a readable name, for example one ending in
    // id/save_button, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
