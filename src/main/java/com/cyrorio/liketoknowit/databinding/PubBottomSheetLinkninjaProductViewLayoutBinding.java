/*
 * Binds the full product-view layout to an object with twenty-five required child views as final
 * fields. These cover the product image, price, description, commission, favorite, share,
 * save-to-folder and edit controls. Both inflate overloads end in bind, which checks every child
 * in alphabetical ID order and stops at the first one missing. The layout is never attached during
 * the inflater call itself, so bind always receives the layout's own root. The private constructor
 * only copies references, and nothing reassigns them afterwards.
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

public final class PubBottomSheetLinkninjaProductViewLayoutBinding implements ViewBinding {
  /**
   * This is the outer NestedScrollView root. It is a different view from the scrollView field,
   * which is a plain ScrollView found inside it.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView changeImageButton;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView descriptionView;

  @NonNull
  public final TextView editDescription;

  @NonNull
  public final TextView editDetails;

  @NonNull
  public final TextView editPrice;

  /**
   * emptyImageView is typed as plain View, so any view class declared under empty_image_view
   * satisfies the lookup.
   */
  @NonNull
  public final View emptyImageView;

  @NonNull
  public final TextView estCommission;

  @NonNull
  public final ImageView favoriteBackground;

  @NonNull
  public final ImageView favoriteButton;

  @NonNull
  public final TextView getLinkButton;

  @NonNull
  public final TextView linkDesc;

  @NonNull
  public final TextView linkNinjaTitle;

  @NonNull
  public final TextView priceView;

  /**
   * The view under product_image must be RsGlideImageView or a subclass. Otherwise the assignment
   * in bind fails with a ClassCastException rather than the missing-ID exception.
   */
  @NonNull
  public final RsGlideImageView productImage;

  @NonNull
  public final TextView retailerView;

  @NonNull
  public final TextView saveToFolder;

  @NonNull
  public final ImageView saveToFolderImage;

  /**
   * scrollView is the inner ScrollView; its scrolling is separate from the NestedScrollView
   * returned by getRoot.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView selectProductImage;

  @NonNull
  public final ImageView shareBackground;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final View titleSeparator;

  @NonNull
  public final TextView update;

  /**
   * Parameters arrive in the same alphabetical order that bind looks the views up. Many share a
   * type (TextView or ImageView), so swapping two of them here would still compile but would wire
   * fields to the wrong views.
   */
  private PubBottomSheetLinkninjaProductViewLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView cancel, @NonNull TextView changeImageButton, @NonNull ImageView close,
      @NonNull TextView descriptionView, @NonNull TextView editDescription,
      @NonNull TextView editDetails, @NonNull TextView editPrice, @NonNull View emptyImageView,
      @NonNull TextView estCommission, @NonNull ImageView favoriteBackground,
      @NonNull ImageView favoriteButton, @NonNull TextView getLinkButton,
      @NonNull TextView linkDesc, @NonNull TextView linkNinjaTitle, @NonNull TextView priceView,
      @NonNull RsGlideImageView productImage, @NonNull TextView retailerView,
      @NonNull TextView saveToFolder, @NonNull ImageView saveToFolderImage,
      @NonNull ScrollView scrollView, @NonNull TextView selectProductImage,
      @NonNull ImageView shareBackground, @NonNull ImageView shareButton,
      @NonNull View titleSeparator, @NonNull TextView update) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.changeImageButton = changeImageButton;
    this.close = close;
    this.descriptionView = descriptionView;
    this.editDescription = editDescription;
    this.editDetails = editDetails;
    this.editPrice = editPrice;
    this.emptyImageView = emptyImageView;
    this.estCommission = estCommission;
    this.favoriteBackground = favoriteBackground;
    this.favoriteButton = favoriteButton;
    this.getLinkButton = getLinkButton;
    this.linkDesc = linkDesc;
    this.linkNinjaTitle = linkNinjaTitle;
    this.priceView = priceView;
    this.productImage = productImage;
    this.retailerView = retailerView;
    this.saveToFolder = saveToFolder;
    this.saveToFolderImage = saveToFolderImage;
    this.scrollView = scrollView;
    this.selectProductImage = selectProductImage;
    this.shareBackground = shareBackground;
    this.shareButton = shareButton;
    this.titleSeparator = titleSeparator;
    this.update = update;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PubBottomSheetLinkninjaProductViewLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent: the root is attached nowhere and gets no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubBottomSheetLinkninjaProductViewLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to resolve layout params; attachToRoot stays false so the returned view
    // is the layout root, not the parent.
    View root = inflater.inflate(R.layout.pub_bottom_sheet_linkninja_product_view_layout, parent, false);
    // A true flag with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubBottomSheetLinkninjaProductViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block provides one shared failure path. Every null check breaks to the code
    // after the block, and only a run where all twenty-five views are found reaches the return
    // inside it.
    missingId: {
      // Each id assignment precedes its lookup, so the value left in id after a break names
      // exactly the missing view.
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.change_image_button;
      TextView changeImageButton = ViewBindings.findChildViewById(rootView, id);
      if (changeImageButton == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.description_view;
      TextView descriptionView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionView == null) {
        break missingId;
      }

      id = R.id.edit_description;
      TextView editDescription = ViewBindings.findChildViewById(rootView, id);
      if (editDescription == null) {
        break missingId;
      }

      id = R.id.edit_details;
      TextView editDetails = ViewBindings.findChildViewById(rootView, id);
      if (editDetails == null) {
        break missingId;
      }

      id = R.id.edit_price;
      TextView editPrice = ViewBindings.findChildViewById(rootView, id);
      if (editPrice == null) {
        break missingId;
      }

      id = R.id.empty_image_view;
      View emptyImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyImageView == null) {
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

      id = R.id.get_link_button;
      TextView getLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (getLinkButton == null) {
        break missingId;
      }

      id = R.id.link_desc;
      TextView linkDesc = ViewBindings.findChildViewById(rootView, id);
      if (linkDesc == null) {
        break missingId;
      }

      id = R.id.link_ninja_title;
      TextView linkNinjaTitle = ViewBindings.findChildViewById(rootView, id);
      if (linkNinjaTitle == null) {
        break missingId;
      }

      id = R.id.price_view;
      TextView priceView = ViewBindings.findChildViewById(rootView, id);
      if (priceView == null) {
        break missingId;
      }

      id = R.id.product_image;
      RsGlideImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.retailer_view;
      TextView retailerView = ViewBindings.findChildViewById(rootView, id);
      if (retailerView == null) {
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

      id = R.id.select_product_image;
      TextView selectProductImage = ViewBindings.findChildViewById(rootView, id);
      if (selectProductImage == null) {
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

      id = R.id.update;
      TextView update = ViewBindings.findChildViewById(rootView, id);
      if (update == null) {
        break missingId;
      }

      // The root is cast only after every child is found. A wrong root type therefore shows up as
      // a ClassCastException, not as a missing-ID error.
      return new PubBottomSheetLinkninjaProductViewLayoutBinding((NestedScrollView) rootView,
          cancel, changeImageButton, close, descriptionView, editDescription, editDetails,
          editPrice, emptyImageView, estCommission, favoriteBackground, favoriteButton,
          getLinkButton, linkDesc, linkNinjaTitle, priceView, productImage, retailerView,
          saveToFolder, saveToFolderImage, scrollView, selectProductImage, shareBackground,
          shareButton, titleSeparator, update);
    }
    // Example: if every view up to price_view exists but product_image does not, id stays
    // R.id.product_image. The later IDs, such as retailer_view and update, are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException whose message holds the resolved resource
    // name, not the numeric ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
