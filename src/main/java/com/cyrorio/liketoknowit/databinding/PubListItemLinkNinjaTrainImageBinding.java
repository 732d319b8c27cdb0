/*
 * Binds a selectable image tile on a FrameLayout root: a product image, a selection tint view and
 * a check mark, all required. inflate creates the tree detached, attaches it only on request, and
 * then calls bind. bind looks up the three children in order and builds the binding once all are
 * present. A missing child causes an exception naming the first id not found.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubListItemLinkNinjaTrainImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView productImage;

  /**
   * Typed as plain View, so any view class with the selected_alpha id satisfies the lookup.
   */
  @NonNull
  public final View selectedAlpha;

  @NonNull
  public final ImageView selectedCheck;

  private PubListItemLinkNinjaTrainImageBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView productImage, @NonNull View selectedAlpha,
      @NonNull ImageView selectedCheck) {
    this.rootView = rootView;
    this.productImage = productImage;
    this.selectedAlpha = selectedAlpha;
    this.selectedCheck = selectedCheck;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubListItemLinkNinjaTrainImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubListItemLinkNinjaTrainImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate keeps attachToRoot false so the FrameLayout root is returned to bind; addView
    // attaches it separately.
    View root = inflater.inflate(R.layout.pub_list_item_link_ninja_train_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubListItemLinkNinjaTrainImageBinding bind(@NonNull View rootView) {
    // id holds whichever lookup is running, so the error path can name the missing child.
    int id;
    missingId: {
      id = R.id.product_image;
      ImageView productImage = ViewBindings.findChildViewById(rootView, id);
      // Order is product_image, selected_alpha, selected_check. If product_image is found but
      // selected_alpha is missing, id is R.id.selected_alpha at the break and selected_check is
      // never looked up.
      if (productImage == null) {
        break missingId;
      }

      id = R.id.selected_alpha;
      View selectedAlpha = ViewBindings.findChildViewById(rootView, id);
      if (selectedAlpha == null) {
        break missingId;
      }

      id = R.id.selected_check;
      ImageView selectedCheck = ViewBindings.findChildViewById(rootView, id);
      if (selectedCheck == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a root of any other type throws ClassCastException.
      return new PubListItemLinkNinjaTrainImageBinding((FrameLayout) rootView, productImage,
          selectedAlpha, selectedCheck);
    }
    // getResourceName converts the failed id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
