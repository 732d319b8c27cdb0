/*
 * Holds direct references to the views of the product list item layout, so callers read fields
 * instead of repeating lookups. Callers get an instance from inflate, which creates the layout and
 * hands its root to bind, or they call bind on a root that is already inflated. bind looks up six
 * required child views in a fixed order, stops at the first one that is absent and throws with
 * that view's resource name. The root is exposed both by getRoot and as the layout_2 field.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubListItemProductViewLayoutBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final TextView advertiser;

  public final TextView description;

  /**
   * Same object as the root: bind casts the root rather than searching for a child.
   */
  public final RelativeLayout layout_2;

  public final ImageView move;

  public final TextView price;

  public final ImageView productImage;

  public final ImageView select;

  private PubListItemProductViewLayoutBinding(RelativeLayout rootView, TextView advertiser,
      TextView description, RelativeLayout layout2, ImageView move, TextView price,
      ImageView productImage, ImageView select) {
    this.rootView = rootView;
    this.advertiser = advertiser;
    this.description = description;
    this.layout_2 = layout2;
    this.move = move;
    this.price = price;
    this.productImage = productImage;
    this.select = select;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root gets no layout params from a parent and is not attached.
   */
  public static PubListItemProductViewLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PubListItemProductViewLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so parent only supplies layout params
    // here and the addView below does the attaching; attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.pub_list_item_product_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PubListItemProductViewLayoutBinding bind(View rootView) {
    int id;
    // id always holds the last id tried, so after a break the message below names the exact view
    // that was absent.
    missingId: {
      id = R.id.advertiser;
      TextView advertiser = ViewBindings.findChildViewById(rootView, id);
      if (advertiser == null) {
        break missingId;
      }
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }
      // The cast runs between lookups, so a root that is not a RelativeLayout throws
      // ClassCastException here only after advertiser and description were found.
      RelativeLayout layout2 = (RelativeLayout) rootView;
      id = R.id.move;
      ImageView move = ViewBindings.findChildViewById(rootView, id);
      if (move == null) {
        break missingId;
      }
      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }
      id = R.id.product_image;
      ImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }
      id = R.id.select;
      ImageView select = ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }
      return new PubListItemProductViewLayoutBinding((RelativeLayout) rootView, advertiser,
          description, layout2, move, price, productImage, select);
    }
    // getResourceName turns the id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
