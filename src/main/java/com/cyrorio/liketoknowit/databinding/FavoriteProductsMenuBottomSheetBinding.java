/*
 * Binds the favorite_products_menu_bottom_sheet layout: a ConstraintLayout root with fourteen
 * required entries such as a toolbar, product image and text, and action text views. One entry,
 * block_publisher_menu, is exposed as a nested BlockPublisherMenuLayoutBinding rather than a view.
 * The inflate overloads inflate the layout and pass the root to bind. bind can also wrap an
 * existing tree, resolving each id in order, building the nested binding once its view is found,
 * and throwing on the first id it cannot find.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class FavoriteProductsMenuBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addProductToList;

  @NonNull
  public final LinearLayoutCompat alternatePublisherMenu;

  /**
   * Unlike the other fields, this holds a binding object, not a view. bind builds it from the view
   * found under block_publisher_menu.
   */
  @NonNull
  public final BlockPublisherMenuLayoutBinding blockPublisherMenu;

  @NonNull
  public final ImageView cancel;

  @NonNull
  public final View cancelBg;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final TextView productDescription;

  @NonNull
  public final RsGlideImageView productImage;

  @NonNull
  public final TextView removeProduct;

  @NonNull
  public final TextView showNow;

  @NonNull
  public final TextView title;

  /**
   * A ConstraintLayout separate from the root; the view with id toolbar must be a ConstraintLayout
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final View toolbarSeparator;

  @NonNull
  public final TextView viewPost;

  private FavoriteProductsMenuBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addProductToList, @NonNull LinearLayoutCompat alternatePublisherMenu,
      @NonNull BlockPublisherMenuLayoutBinding blockPublisherMenu, @NonNull ImageView cancel,
      @NonNull View cancelBg, @NonNull ImageView dragHandle,
      @NonNull TextView productDescription, @NonNull RsGlideImageView productImage,
      @NonNull TextView removeProduct, @NonNull TextView showNow, @NonNull TextView title,
      @NonNull ConstraintLayout toolbar, @NonNull View toolbarSeparator,
      @NonNull TextView viewPost) {
    this.rootView = rootView;
    this.addProductToList = addProductToList;
    this.alternatePublisherMenu = alternatePublisherMenu;
    this.blockPublisherMenu = blockPublisherMenu;
    this.cancel = cancel;
    this.cancelBg = cancelBg;
    this.dragHandle = dragHandle;
    this.productDescription = productDescription;
    this.productImage = productImage;
    this.removeProduct = removeProduct;
    this.showNow = showNow;
    this.title = title;
    this.toolbar = toolbar;
    this.toolbarSeparator = toolbarSeparator;
    this.viewPost = viewPost;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteProductsMenuBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteProductsMenuBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attachToRoot is false lets the inflater apply the parent's layout
    // params without adding the view. Attaching is done below only on request.
    View root = inflater.inflate(R.layout.favorite_products_menu_bottom_sheet, parent, false);
    // A null parent combined with attachToParent true fails here, so callers asking to attach must
    // supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteProductsMenuBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves the block with id set to the missing view, and the code after the
    // block turns that id into the exception message. All successful paths return from inside the
    // block.
    missingId: {
      id = R.id.add_product_to_list;
      TextView addProductToList = ViewBindings.findChildViewById(rootView, id);
      if (addProductToList == null) {
        break missingId;
      }

      id = R.id.alternate_publisher_menu;
      LinearLayoutCompat alternatePublisherMenu = ViewBindings.findChildViewById(rootView, id);
      if (alternatePublisherMenu == null) {
        break missingId;
      }

      id = R.id.block_publisher_menu;
      // Looked up as plain View because it serves as the root handed to the nested binding on the
      // next step.
      View blockPublisherMenu = ViewBindings.findChildViewById(rootView, id);
      if (blockPublisherMenu == null) {
        break missingId;
      }
      // The null check above runs first, so the nested bind always receives a found view. Any
      // exception thrown inside that bind propagates straight out of this method rather than
      // through the missing-id exit below.
      BlockPublisherMenuLayoutBinding binding_blockPublisherMenu = BlockPublisherMenuLayoutBinding.bind(blockPublisherMenu);

      id = R.id.cancel;
      ImageView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.cancel_bg;
      View cancelBg = ViewBindings.findChildViewById(rootView, id);
      if (cancelBg == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.product_description;
      TextView productDescription = ViewBindings.findChildViewById(rootView, id);
      if (productDescription == null) {
        break missingId;
      }

      id = R.id.product_image;
      RsGlideImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.remove_product;
      TextView removeProduct = ViewBindings.findChildViewById(rootView, id);
      if (removeProduct == null) {
        break missingId;
      }

      id = R.id.show_now;
      TextView showNow = ViewBindings.findChildViewById(rootView, id);
      if (showNow == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The generic lookup result is cast to ConstraintLayout at this assignment, so a different
      // class under toolbar throws ClassCastException here.
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_separator;
      View toolbarSeparator = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSeparator == null) {
        break missingId;
      }

      id = R.id.view_post;
      TextView viewPost = ViewBindings.findChildViewById(rootView, id);
      if (viewPost == null) {
        break missingId;
      }

      // Reached only after all fourteen entries resolved, including the nested binding. The cast
      // requires the root to be a ConstraintLayout.
      return new FavoriteProductsMenuBottomSheetBinding((ConstraintLayout) rootView, addProductToList,
          alternatePublisherMenu, binding_blockPublisherMenu, cancel, cancelBg, dragHandle,
          productDescription, productImage, removeProduct, showNow, title, toolbar,
          toolbarSeparator, viewPost);
    }
    // Example: if add_product_to_list and alternate_publisher_menu exist but block_publisher_menu
    // does not, id is R.id.block_publisher_menu here. The nested bind is never called, and the
    // message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
