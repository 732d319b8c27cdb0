/*
 * Wraps the cart delete confirmation bottom sheet layout, whose ConstraintLayout root holds a
 * single CartDeleteComposableXmlView. inflate builds the tree and calls bind, which finds that one
 * child by id and throws, naming its id, if it is absent.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.compose.cart.CartDeleteComposableXmlView;

public final class CartDeleteConfirmationBottomSheetLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CartDeleteComposableXmlView cartDeleteCompose;

  private CartDeleteConfirmationBottomSheetLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull CartDeleteComposableXmlView cartDeleteCompose) {
    this.rootView = rootView;
    this.cartDeleteCompose = cartDeleteCompose;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CartDeleteConfirmationBottomSheetLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CartDeleteConfirmationBottomSheetLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view at the layout root. Attaching afterwards requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.cart_delete_confirmation_bottom_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CartDeleteConfirmationBottomSheetLayoutBinding bind(@NonNull View rootView) {
    // Assigned once because there is only one lookup, so a missing child always reports
    // cart_delete_compose.
    int id;
    missingId: {
      id = R.id.cart_delete_compose;
      CartDeleteComposableXmlView cartDeleteCompose = ViewBindings.findChildViewById(rootView, id);
      if (cartDeleteCompose == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new CartDeleteConfirmationBottomSheetLayoutBinding((ConstraintLayout) rootView,
          cartDeleteCompose);
    }
    // Builds the message from the resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
