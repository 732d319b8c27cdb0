/*
 * Holds references for a single-product row: a ConstraintLayout root with five TextViews, an edit
 * ImageView, a nested ConstraintLayout and an RsGlideImageView. inflate builds the tree and passes
 * it to bind, which resolves eight children by id in a fixed order before constructing the holder.
 * If any child is not found, the search stops at once and a NullPointerException naming that id is
 * raised. layout_2 is the root itself, while itemLayout is a separate child found by id.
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

/**
 * Fields are non-null once constructed, since bind calls the constructor only after every lookup
 * succeeds.
 */
public final class PubListItemAddProductsSingleProductLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addRemoveProductButton;

  @NonNull
  public final TextView advertiser;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView editSelect;

  @NonNull
  public final TextView estCommission;

  /**
   * Unlike layout_2, this is a descendant found by its own id, so it is a different view from the
   * root.
   */
  @NonNull
  public final ConstraintLayout itemLayout;

  /**
   * Same object as rootView, because bind assigns the cast root here.
   */
  @NonNull
  public final ConstraintLayout layout_2;

  @NonNull
  public final TextView price;

  @NonNull
  public final RsGlideImageView productImage;

  private PubListItemAddProductsSingleProductLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addRemoveProductButton, @NonNull TextView advertiser,
      @NonNull TextView description, @NonNull ImageView editSelect,
      @NonNull TextView estCommission, @NonNull ConstraintLayout itemLayout,
      @NonNull ConstraintLayout layout, @NonNull TextView price,
      @NonNull RsGlideImageView productImage) {
    this.rootView = rootView;
    this.addRemoveProductButton = addRemoveProductButton;
    this.advertiser = advertiser;
    this.description = description;
    this.editSelect = editSelect;
    this.estCommission = estCommission;
    this.itemLayout = itemLayout;
    this.layout_2 = layout;
    this.price = price;
    this.productImage = productImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubListItemAddProductsSingleProductLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, leaving the caller to add the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubListItemAddProductsSingleProductLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater and attaching manually keeps parent-derived layout params
    // while letting bind run on the bare root. A null parent with attachToParent true fails at
    // addView.
    View root = inflater.inflate(R.layout.pub_list_item_add_products_single_product_layout, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubListItemAddProductsSingleProductLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Every failure shares the single error path below through this label, and id always holds the
    // lookup that was last attempted.
    missingId: {
      id = R.id.add_remove_product_button;
      TextView addRemoveProductButton = ViewBindings.findChildViewById(rootView, id);
      if (addRemoveProductButton == null) {
        break missingId;
      }

      id = R.id.advertiser;
      TextView advertiser = ViewBindings.findChildViewById(rootView, id);
      if (advertiser == null) {
        break missingId;
      }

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

      id = R.id.est_commission;
      TextView estCommission = ViewBindings.findChildViewById(rootView, id);
      if (estCommission == null) {
        break missingId;
      }

      // This nested container is returned typed by the target variable, so a view of another class
      // under this id would throw ClassCastException at the assignment.
      id = R.id.item_layout;
      ConstraintLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      // The cast comes after six lookups succeed, so a root that is not a ConstraintLayout fails
      // here with ClassCastException before price and productImage are checked.
      ConstraintLayout layout = (ConstraintLayout) rootView;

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

      return new PubListItemAddProductsSingleProductLayoutBinding((ConstraintLayout) rootView,
          addRemoveProductButton, advertiser, description, editSelect, estCommission, itemLayout,
          layout, price, productImage);
    }
    // id still holds the first missing view. For example, if description is absent, the name of
    // R.id.description is reported and the later views are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
