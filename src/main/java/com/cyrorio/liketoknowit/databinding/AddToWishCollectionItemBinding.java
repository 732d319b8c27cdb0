/*
 * Binds a collection row holding an image, a name, a wish count and a select icon inside a
 * ConstraintLayout root. The inflate overloads create the row and pass it to bind. bind resolves
 * four children by id in the order name, image, select, count, and reuses the root as wholeView.
 * It throws a NullPointerException naming the first id not found.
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

public final class AddToWishCollectionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final RsGlideImageView productImage;

  /**
   * ImageView found under R.id.select.
   */
  @NonNull
  public final ImageView select;

  /**
   * Same ConstraintLayout as rootView.
   */
  @NonNull
  public final ConstraintLayout wholeView;

  /**
   * Looked up last, after wholeView has been assigned.
   */
  @NonNull
  public final TextView wishesCount;

  private AddToWishCollectionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView displayName, @NonNull RsGlideImageView productImage,
      @NonNull ImageView select, @NonNull ConstraintLayout wholeView,
      @NonNull TextView wishesCount) {
    this.rootView = rootView;
    this.displayName = displayName;
    this.productImage = productImage;
    this.select = select;
    this.wholeView = wholeView;
    this.wishesCount = wishesCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddToWishCollectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument form with a null parent and false, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddToWishCollectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.add_to_wish_collection_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddToWishCollectionItemBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned right before each lookup; for example, a row lacking only wishes_count
    // breaks with id set to R.id.wishes_count, even though wholeView was set in between.
    missingId: {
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

      id = R.id.select;
      ImageView select = ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }

      // Assigned between lookups; it needs no id and cannot trigger the error path.
      ConstraintLayout wholeView = (ConstraintLayout) rootView;

      id = R.id.wishes_count;
      TextView wishesCount = ViewBindings.findChildViewById(rootView, id);
      if (wishesCount == null) {
        break missingId;
      }

      return new AddToWishCollectionItemBinding((ConstraintLayout) rootView, displayName,
          productImage, select, wholeView, wishesCount);
    }
    // Reached only through a break; the resource name points the message at the layout id that was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
