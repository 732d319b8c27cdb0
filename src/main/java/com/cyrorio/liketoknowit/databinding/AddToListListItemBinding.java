/*
 * Binds a list row with a product image and a display name inside a ConstraintLayout root. bind
 * finds the name, then the image, by id. It reuses the root itself as wholeView, so the root is
 * reachable both through getRoot and through that field. A missing child id ends in a
 * NullPointerException carrying its resource name.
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

public final class AddToListListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView displayName;

  /**
   * RsGlideImageView comes from the app's widgets package; the typed lookup throws a
   * ClassCastException if the view under R.id.product_image has another type.
   */
  @NonNull
  public final RsGlideImageView productImage;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final ConstraintLayout wholeView;

  private AddToListListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView displayName, @NonNull RsGlideImageView productImage,
      @NonNull ConstraintLayout wholeView) {
    this.rootView = rootView;
    this.displayName = displayName;
    this.productImage = productImage;
    this.wholeView = wholeView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddToListListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddToListListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.add_to_list_list_item, parent, false);
    // parent.addView runs only after inflation, so a null parent with a true flag throws here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddToListListItemBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress; display_name is tried first, then product_image.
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

      // wholeView needs no lookup because it is the root cast, so it can never be missing.
      ConstraintLayout wholeView = (ConstraintLayout) rootView;

      return new AddToListListItemBinding((ConstraintLayout) rootView, displayName, productImage,
          wholeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
