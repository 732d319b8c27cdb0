/*
 * Binds the three views of product_view_row, but the binding's root is the caller's container
 * rather than a view from the layout. inflate adds the layout's views straight into the given
 * parent and then binds that parent. bind looks up the container and the two title TextViews by id
 * in order, and throws on the first one it cannot find.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class ProductViewRowBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout productRowContainer;

  @NonNull
  public final TextView productRowTitle;

  @NonNull
  public final TextView productRowTitlePaidLink;

  private ProductViewRowBinding(@NonNull View rootView,
      @NonNull LinearLayout productRowContainer, @NonNull TextView productRowTitle,
      @NonNull TextView productRowTitlePaidLink) {
    this.rootView = rootView;
    this.productRowContainer = productRowContainer;
    this.productRowTitle = productRowTitle;
    this.productRowTitlePaidLink = productRowTitlePaidLink;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductViewRowBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked here despite @NonNull, so a null parent fails at once with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root this call attaches to parent. The return value is ignored, and bind
    // searches parent's descendants instead.
    inflater.inflate(R.layout.product_view_row, parent);
    return bind(parent);
  }

  @NonNull
  public static ProductViewRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks out while id still holds the failing id. The code after the block turns
    // that id into a resource name for the exception.
    missingId: {
      id = R.id.product_row_container;
      LinearLayout productRowContainer = ViewBindings.findChildViewById(rootView, id);
      if (productRowContainer == null) {
        break missingId;
      }

      id = R.id.product_row_title;
      TextView productRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (productRowTitle == null) {
        break missingId;
      }

      id = R.id.product_row_title_paid_link;
      TextView productRowTitlePaidLink = ViewBindings.findChildViewById(rootView, id);
      if (productRowTitlePaidLink == null) {
        break missingId;
      }

      return new ProductViewRowBinding(rootView, productRowContainer, productRowTitle,
          productRowTitlePaidLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
