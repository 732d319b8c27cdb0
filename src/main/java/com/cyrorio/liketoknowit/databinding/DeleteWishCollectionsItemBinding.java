/*
 * Binds the delete_wish_collections_item layout, a ConstraintLayout holding a delete-collection
 * TextView, a display-name TextView, a product RsGlideImageView and a wishes-count TextView, into
 * a holder with one field per view. Either inflate overload creates the view tree and passes its
 * root to bind, which resolves the four children in a fixed order and constructs the holder. The
 * first child that bind cannot find ends the lookup with a NullPointerException naming that id, so
 * a layout edit that drops or renames one of these views fails at binding time rather than later.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class DeleteWishCollectionsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView deleteCollectionButton;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final RsGlideImageView productImage;

  /**
   * Same object as rootView, obtained by casting rather than by lookup, so it cannot be missing
   * and never changes id.
   */
  @NonNull
  public final ConstraintLayout wholeView;

  @NonNull
  public final TextView wishesCount;

  private DeleteWishCollectionsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView deleteCollectionButton, @NonNull TextView displayName,
      @NonNull RsGlideImageView productImage, @NonNull ConstraintLayout wholeView,
      @NonNull TextView wishesCount) {
    this.rootView = rootView;
    this.deleteCollectionButton = deleteCollectionButton;
    this.displayName = displayName;
    this.productImage = productImage;
    this.wholeView = wholeView;
    this.wishesCount = wishesCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteWishCollectionsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteWishCollectionsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not the parent, is returned and handed to bind;
    // a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.delete_wish_collections_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteWishCollectionsItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.delete_collection_button;
      TextView deleteCollectionButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteCollectionButton == null) {
        break missingId;
      }

      id = R.id.display_name;
      TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.product_image;
      RsGlideImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      ConstraintLayout wholeView = (ConstraintLayout) rootView;

      // id is set again here, so if wishes_count is missing the message names it rather than
      // product_image, the last id looked up before the cast.
      id = R.id.wishes_count;
      TextView wishesCount = ViewBindings.findChildViewById(rootView, id);
      if (wishesCount == null) {
        break missingId;
      }

      return new DeleteWishCollectionsItemBinding((ConstraintLayout) rootView,
          deleteCollectionButton, displayName, productImage, wholeView, wishesCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
