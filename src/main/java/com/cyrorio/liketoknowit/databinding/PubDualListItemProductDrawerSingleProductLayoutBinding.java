/*
 * Binds one product row of a drawer list whose root is a ConstraintLayout. It exposes four
 * children found by id, plus the root again as layout_2. Both inflate overloads route into bind,
 * which checks the children in a fixed order and throws NullPointerException naming the first
 * absent id.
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
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class PubDualListItemProductDrawerSingleProductLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView editSelect;

  /**
   * Holds the root itself, not a child: bind casts rootView into it, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout layout_2;

  @NonNull
  public final TextView price;

  @NonNull
  public final RsGlideImageView productImage;

  private PubDualListItemProductDrawerSingleProductLayoutBinding(
      @NonNull ConstraintLayout rootView, @NonNull TextView description,
      @NonNull ImageView editSelect, @NonNull ConstraintLayout layout2, @NonNull TextView price,
      @NonNull RsGlideImageView productImage) {
    this.rootView = rootView;
    this.description = description;
    this.editSelect = editSelect;
    this.layout_2 = layout2;
    this.price = price;
    this.productImage = productImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubDualListItemProductDrawerSingleProductLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubDualListItemProductDrawerSingleProductLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pub_dual__list_item_product_drawer_single_product_layout, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubDualListItemProductDrawerSingleProductLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // A failed lookup breaks out here with id set to that view's id. The cast of the root in
    // between does not change id.
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.edit_select;
      ImageView editSelect = ViewBindings.findChildViewById(rootView, id);
      if (editSelect == null) {
        break missingId;
      }

      // The cast sits between the edit_select and price lookups. A root that is not a
      // ConstraintLayout therefore throws ClassCastException here, before price and product_image
      // are checked.
      ConstraintLayout layout2 = (ConstraintLayout) rootView;

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.product_image;
      RsGlideImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      return new PubDualListItemProductDrawerSingleProductLayoutBinding((ConstraintLayout) rootView,
          description, editSelect, layout2, price, productImage);
    }
    // Only reached through a break, so the message carries the resource name of the last id
    // assigned. For example, it names edit_select when description was found but edit_select was
    // not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
