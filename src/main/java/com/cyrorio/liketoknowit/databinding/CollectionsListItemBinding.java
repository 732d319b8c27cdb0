package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.ProductChevron;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

/**
 * Binding class for the view hierarchy specified by the {@code collections_list_item} layout file.
 */
@SuppressWarnings("unused")
public final class CollectionsListItemBinding implements ViewBinding {
  /**
   * The hierarchy root UI view controlled by this binding. {@link #getRoot} conforms to this value.
   */
  @NonNull
  private final CardView rootView;

  /**
   * ID {@code chevron_0}: {@link ProductChevron}.
   */
  @NonNull
  public final ProductChevron chevron0;

  /**
   * ID {@code chevron_1}: {@link ProductChevron}.
   */
  @NonNull
  public final ProductChevron chevron1;

  /**
   * ID {@code chevron_2}: {@link ProductChevron}.
   */
  @NonNull
  public final ProductChevron chevron2;

  /**
   * ID {@code chevron_3}: {@link ProductChevron}.
   */
  @NonNull
  public final ProductChevron chevron3;

  /**
   * ID {@code clickable_area}: {@link ConstraintLayout}.
   */
  @NonNull
  public final ConstraintLayout clickableArea;

  /**
   * ID {@code collection_amount}: {@link TextView}.
   */
  @NonNull
  public final TextView collectionAmount;

  /**
   * ID {@code collection_image_0}: {@link RsGlideImageView}.
   */
  @NonNull
  public final RsGlideImageView collectionImage0;

  /**
   * ID {@code collection_image_1}: {@link RsGlideImageView}.
   */
  @NonNull
  public final RsGlideImageView collectionImage1;

  /**
   * ID {@code collection_image_2}: {@link RsGlideImageView}.
   */
  @NonNull
  public final RsGlideImageView collectionImage2;

  /**
   * ID {@code collection_image_3}: {@link RsGlideImageView}.
   */
  @NonNull
  public final RsGlideImageView collectionImage3;

  /**
   * ID {@code collection_images}: {@link TableLayout}.
   */
  @NonNull
  public final TableLayout collectionImages;

  /**
   * ID {@code collection_title}: {@link TextView}.
   */
  @NonNull
  public final TextView collectionTitle;

  /**
   * ID {@code collections_list_item}: {@link CardView}.
   */
  @NonNull
  public final CardView collectionsListItem;

  /**
   * ID {@code end_space}.
   */
  @NonNull
  public final View endSpace;

  /**
   * ID {@code share_button}: {@link TextView}.
   */
  @NonNull
  public final TextView shareButton;

  /**
   * ID {@code shared_background}: {@link ImageView}.
   */
  @NonNull
  public final ImageView sharedBackground;

  /**
   * ID {@code shutter_background}: {@link ImageView}.
   */
  @NonNull
  public final ImageView shutterBackground;

  private CollectionsListItemBinding(@NonNull CardView rootView,
      @NonNull ProductChevron chevron0, @NonNull ProductChevron chevron1,
      @NonNull ProductChevron chevron2, @NonNull ProductChevron chevron3,
      @NonNull ConstraintLayout clickableArea, @NonNull TextView collectionAmount,
      @NonNull RsGlideImageView collectionImage0, @NonNull RsGlideImageView collectionImage1,
      @NonNull RsGlideImageView collectionImage2, @NonNull RsGlideImageView collectionImage3,
      @NonNull TableLayout collectionImages, @NonNull TextView collectionTitle,
      @NonNull CardView collectionsListItem, @NonNull View endSpace,
      @NonNull TextView shareButton, @NonNull ImageView sharedBackground,
      @NonNull ImageView shutterBackground) {
    this.rootView = rootView;
    this.chevron0 = chevron0;
    this.chevron1 = chevron1;
    this.chevron2 = chevron2;
    this.chevron3 = chevron3;
    this.clickableArea = clickableArea;
    this.collectionAmount = collectionAmount;
    this.collectionImage0 = collectionImage0;
    this.collectionImage1 = collectionImage1;
    this.collectionImage2 = collectionImage2;
    this.collectionImage3 = collectionImage3;
    this.collectionImages = collectionImages;
    this.collectionTitle = collectionTitle;
    this.collectionsListItem = collectionsListItem;
    this.endSpace = endSpace;
    this.shareButton = shareButton;
    this.sharedBackground = sharedBackground;
    this.shutterBackground = shutterBackground;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflate the layout hierarchy specified in the file from which this class is generated.
   *
   * @param inflater The layout inflater used to inflate the XML layout into the file hierarchy.
   * @return A newly created instance of the binding class for the layout.
   */
  @NonNull
  public static CollectionsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate the layout hierarchy specified in the file from which this class is generated. Use
   * this version if the layout file is inflated in a view hierarchy parent and a reference to that
   * parent is needed.
   *
   * @param inflater The layout inflater used to inflate the XML layout into the file hierarchy.
   * @param parent A parent view that will have the newly inflated file hierarchy added to it.
   * @param attachToParent Optionally add the newly inflated layout file to the {@code parent} view.
   * @return A newly created instance of the binding class for the layout.
   */
  @NonNull
  public static CollectionsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still lets the parent's layout params apply to the root; the add
    // is done by the explicit step below.
    View root = inflater.inflate(R.layout.collections_list_item, parent, false);
    // Passing true with a null parent throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind the inflated {@link View} into this binding object.
   *
   * @param rootView The file view hierarchy inflated from the layout file that this binding object
   *     will bind to view fields.
   * @return A newly created and initialized instance of the binding class for the layout.
   */
  @NonNull
  public static CollectionsListItemBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup records its id first, so breaking out leaves id pointing at the view that was
    // missing and the error names it.
    missingId: {
      id = R.id.chevron_0;
      ProductChevron chevron0 = ViewBindings.findChildViewById(rootView, id);
      if (chevron0 == null) {
        break missingId;
      }

      id = R.id.chevron_1;
      ProductChevron chevron1 = ViewBindings.findChildViewById(rootView, id);
      if (chevron1 == null) {
        break missingId;
      }

      id = R.id.chevron_2;
      ProductChevron chevron2 = ViewBindings.findChildViewById(rootView, id);
      if (chevron2 == null) {
        break missingId;
      }

      id = R.id.chevron_3;
      ProductChevron chevron3 = ViewBindings.findChildViewById(rootView, id);
      if (chevron3 == null) {
        break missingId;
      }

      id = R.id.clickable_area;
      ConstraintLayout clickableArea = ViewBindings.findChildViewById(rootView, id);
      if (clickableArea == null) {
        break missingId;
      }

      id = R.id.collection_amount;
      TextView collectionAmount = ViewBindings.findChildViewById(rootView, id);
      if (collectionAmount == null) {
        break missingId;
      }

      id = R.id.collection_image_0;
      RsGlideImageView collectionImage0 = ViewBindings.findChildViewById(rootView, id);
      if (collectionImage0 == null) {
        break missingId;
      }

      id = R.id.collection_image_1;
      RsGlideImageView collectionImage1 = ViewBindings.findChildViewById(rootView, id);
      if (collectionImage1 == null) {
        break missingId;
      }

      id = R.id.collection_image_2;
      RsGlideImageView collectionImage2 = ViewBindings.findChildViewById(rootView, id);
      if (collectionImage2 == null) {
        break missingId;
      }

      id = R.id.collection_image_3;
      RsGlideImageView collectionImage3 = ViewBindings.findChildViewById(rootView, id);
      if (collectionImage3 == null) {
        break missingId;
      }

      id = R.id.collection_images;
      TableLayout collectionImages = ViewBindings.findChildViewById(rootView, id);
      if (collectionImages == null) {
        break missingId;
      }

      id = R.id.collection_title;
      TextView collectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (collectionTitle == null) {
        break missingId;
      }

      // collections_list_item is the root's own ID, so the root is reused here rather than
      // searched for among its children; no null check is needed.
      CardView collectionsListItem = (CardView) rootView;

      id = R.id.end_space;
      View endSpace = ViewBindings.findChildViewById(rootView, id);
      if (endSpace == null) {
        break missingId;
      }

      id = R.id.share_button;
      TextView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.shared_background;
      ImageView sharedBackground = ViewBindings.findChildViewById(rootView, id);
      if (sharedBackground == null) {
        break missingId;
      }

      id = R.id.shutter_background;
      ImageView shutterBackground = ViewBindings.findChildViewById(rootView, id);
      if (shutterBackground == null) {
        break missingId;
      }

      // The same root object fills both rootView and collectionsListItem, so the two fields are
      // always identical. A root that is not a CardView throws ClassCastException.
      return new CollectionsListItemBinding((CardView) rootView, chevron0, chevron1, chevron2,
          chevron3, clickableArea, collectionAmount, collectionImage0, collectionImage1,
          collectionImage2, collectionImage3, collectionImages, collectionTitle, collectionsListItem,
          endSpace, shareButton, sharedBackground, shutterBackground);
    }
    // Only one missing ID is reported, the first in lookup order, even if later ones are also
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
