/*
 * Binds the search-products list item, holding the remove icon and the search term text so an
 * adapter can fill and wire them without repeated lookups. inflate builds the layout and passes
 * its root to bind. bind needs remove_item and then search_term, and throws naming whichever is
 * absent first.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubListItemSearchProductsLayoutBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView removeItem;

  public final TextView searchTerm;

  private PubListItemSearchProductsLayoutBinding(ConstraintLayout rootView, ImageView removeItem,
      TextView searchTerm) {
    this.rootView = rootView;
    this.removeItem = removeItem;
    this.searchTerm = searchTerm;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PubListItemSearchProductsLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PubListItemSearchProductsLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so only addView attaches; passing attachToParent true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.pub_list_item_search_products_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PubListItemSearchProductsLayoutBinding bind(View rootView) {
    int id;
    // Each lookup searches every direct child of the root and that child's descendants but never
    // the root itself, so both ids must sit inside the ConstraintLayout root.
    missingId: {
      id = R.id.remove_item;
      ImageView removeItem = ViewBindings.findChildViewById(rootView, id);
      if (removeItem == null) {
        break missingId;
      }

      id = R.id.search_term;
      TextView searchTerm = ViewBindings.findChildViewById(rootView, id);
      if (searchTerm == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type surfaces only after both children are
      // found.
      return new PubListItemSearchProductsLayoutBinding((ConstraintLayout) rootView, removeItem,
          searchTerm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
