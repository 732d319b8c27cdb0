/*
 * Binds the product-details bottom sheet layout to an object with seventeen required child views
 * as final fields. These cover the drag handle, image, price, retailer, commission, get-link,
 * favorite, share and save-to-folder controls. inflate builds the view tree and always hands its
 * own root to bind. bind checks each child in alphabetical ID order, throws on the first absent
 * one, and otherwise passes all of them to the private constructor.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class PubBottomSheetProductDetailsLayoutBinding implements ViewBinding {
  /**
   * The root must be a NestedScrollView; bind casts it only after all seventeen lookups succeed.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final TextView estCommission;

  @NonNull
  public final ImageView favoriteBackground;

  @NonNull
  public final ImageView favoriteButton;

  @NonNull
  public final TextView getLink;

  /**
   * leftSpacer is typed as plain View, so only the ID has to match, not a particular widget class.
   */
  @NonNull
  public final View leftSpacer;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView productDetailsTitle;

  /**
   * The view under product_image must be RsGlideImageView or a subclass, or the assignment in bind
   * throws a ClassCastException.
   */
  @NonNull
  public final RsGlideImageView productImage;

  @NonNull
  public final TextView retailer;

  @NonNull
  public final TextView saveToFolder;

  @NonNull
  public final ImageView saveToFolderImage;

  /**
   * scrollView is a ScrollView nested inside the NestedScrollView root, and it is distinct from
   * the object that getRoot returns.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ImageView shareBackground;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final View titleSeparator;

  /**
   * The argument order matches bind's lookup order. Many parameters share the TextView or
   * ImageView type, so reordering them here still compiles but misassigns fields.
   */
  private PubBottomSheetProductDetailsLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView description, @NonNull ImageView dragHandle,
      @NonNull TextView estCommission, @NonNull ImageView favoriteBackground,
      @NonNull ImageView favoriteButton, @NonNull TextView getLink, @NonNull View leftSpacer,
      @NonNull TextView price, @NonNull TextView productDetailsTitle,
      @NonNull RsGlideImageView productImage, @NonNull TextView retailer,
      @NonNull TextView saveToFolder, @NonNull ImageView saveToFolderImage,
      @NonNull ScrollView scrollView, @NonNull ImageView shareBackground,
      @NonNull ImageView shareButton, @NonNull View titleSeparator) {
    this.rootView = rootView;
    this.description = description;
    this.dragHandle = dragHandle;
    this.estCommission = estCommission;
    this.favoriteBackground = favoriteBackground;
    this.favoriteButton = favoriteButton;
    this.getLink = getLink;
    this.leftSpacer = leftSpacer;
    this.price = price;
    this.productDetailsTitle = productDetailsTitle;
    this.productImage = productImage;
    this.retailer = retailer;
    this.saveToFolder = saveToFolder;
    this.saveToFolderImage = saveToFolderImage;
    this.scrollView = scrollView;
    this.shareBackground = shareBackground;
    this.shareButton = shareButton;
    this.titleSeparator = titleSeparator;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PubBottomSheetProductDetailsLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent with no attaching gives a detached root whose XML layout params have no parent
    // to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubBottomSheetProductDetailsLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root rather than parent; parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.pub_bottom_sheet_product_details_layout, parent, false);
    // A true flag requires a non-null parent, since addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubBottomSheetProductDetailsLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Null checks break out of this block to the shared throw below, and only full success reaches
    // the return inside it.
    missingId: {
      // Setting id before each lookup keeps the failing ID available after a break.
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.est_commission;
      TextView estCommission = ViewBindings.findChildViewById(rootView, id);
      if (estCommission == null) {
        break missingId;
      }

      id = R.id.favorite_background;
      ImageView favoriteBackground = ViewBindings.findChildViewById(rootView, id);
      if (favoriteBackground == null) {
        break missingId;
      }

      id = R.id.favorite_button;
      ImageView favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.get_link;
      TextView getLink = ViewBindings.findChildViewById(rootView, id);
      if (getLink == null) {
        break missingId;
      }

      id = R.id.left_spacer;
      View leftSpacer = ViewBindings.findChildViewById(rootView, id);
      if (leftSpacer == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.product_details_title;
      TextView productDetailsTitle = ViewBindings.findChildViewById(rootView, id);
      if (productDetailsTitle == null) {
        break missingId;
      }

      id = R.id.product_image;
      RsGlideImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.retailer;
      TextView retailer = ViewBindings.findChildViewById(rootView, id);
      if (retailer == null) {
        break missingId;
      }

      id = R.id.save_to_folder;
      TextView saveToFolder = ViewBindings.findChildViewById(rootView, id);
      if (saveToFolder == null) {
        break missingId;
      }

      id = R.id.save_to_folder_image;
      ImageView saveToFolderImage = ViewBindings.findChildViewById(rootView, id);
      if (saveToFolderImage == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.share_background;
      ImageView shareBackground = ViewBindings.findChildViewById(rootView, id);
      if (shareBackground == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.title_separator;
      View titleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (titleSeparator == null) {
        break missingId;
      }

      // If the root is not a NestedScrollView, this cast throws a ClassCastException even though
      // every child was found.
      return new PubBottomSheetProductDetailsLayoutBinding((NestedScrollView) rootView, description,
          dragHandle, estCommission, favoriteBackground, favoriteButton, getLink, leftSpacer, price,
          productDetailsTitle, productImage, retailer, saveToFolder, saveToFolderImage, scrollView,
          shareBackground, shareButton, titleSeparator);
    }
    // Example: if description and drag_handle resolve but est_commission does not, id is
    // R.id.est_commission. The message names it, and the remaining fourteen IDs are never looked
    // up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
