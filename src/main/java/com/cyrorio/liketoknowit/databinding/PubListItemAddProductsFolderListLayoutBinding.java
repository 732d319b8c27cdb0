/*
 * Holds typed references to the views of one folder-list row: a ConstraintLayout root with three
 * ImageViews, two TextViews and an RsGlideImageView. Both inflate overloads build the view tree
 * and hand it to bind, which resolves each child by id in a fixed order and constructs the holder
 * only when all six are found. The layout_2 field and getRoot return the same root object, so
 * callers may use either.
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
 * Instances come only from the static factories because the constructor is private, and every
 * field is final and set once.
 */
public final class PubListItemAddProductsFolderListLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView allImage;

  @NonNull
  public final ImageView chevron;

  @NonNull
  public final ImageView editSelect;

  /**
   * Not a child lookup: bind fills this with the root view itself, so it is the same object as
   * rootView.
   */
  @NonNull
  public final ConstraintLayout layout_2;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView numberOfProducts;

  @NonNull
  public final RsGlideImageView productImage;

  private PubListItemAddProductsFolderListLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView allImage, @NonNull ImageView chevron, @NonNull ImageView editSelect,
      @NonNull ConstraintLayout layout, @NonNull TextView name,
      @NonNull TextView numberOfProducts, @NonNull RsGlideImageView productImage) {
    this.rootView = rootView;
    this.allImage = allImage;
    this.chevron = chevron;
    this.editSelect = editSelect;
    this.layout_2 = layout;
    this.name = name;
    this.numberOfProducts = numberOfProducts;
    this.productImage = productImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubListItemAddProductsFolderListLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent with false means the row is inflated without parent layout params and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubListItemAddProductsFolderListLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent serves only for layout params and
    // attaching is done separately below. Calling with attachToParent true and a null parent
    // reaches parent.addView and fails with a NullPointerException.
    View root = inflater.inflate(R.layout.pub_list_item_add_products_folder_list_layout, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubListItemAddProductsFolderListLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labeled block and skips the return, so reaching the
    // return means every child was found.
    missingId: {
      id = R.id.all_image;
      ImageView allImage = ViewBindings.findChildViewById(rootView, id);
      if (allImage == null) {
        break missingId;
      }

      id = R.id.chevron;
      ImageView chevron = ViewBindings.findChildViewById(rootView, id);
      if (chevron == null) {
        break missingId;
      }

      id = R.id.edit_select;
      ImageView editSelect = ViewBindings.findChildViewById(rootView, id);
      if (editSelect == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException only after allImage, chevron and editSelect have been found.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.number_of_products;
      TextView numberOfProducts = ViewBindings.findChildViewById(rootView, id);
      if (numberOfProducts == null) {
        break missingId;
      }

      id = R.id.product_image;
      RsGlideImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      return new PubListItemAddProductsFolderListLayoutBinding((ConstraintLayout) rootView,
          allImage, chevron, editSelect, layout, name, numberOfProducts, productImage);
    }
    // getResourceName turns the int id into a readable name of the form package:id/entry, so a
    // missing chevron is reported by its entry name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
