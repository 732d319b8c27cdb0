/*
 * Wraps the search_product_list_item layout, a ConstraintLayout row with an ImageView removeItem
 * and a TextView searchTerm. Both inflate overloads build the row and pass its root to bind. bind
 * resolves the two children by id in a fixed order and throws with the name of the first one
 * absent.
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

public final class SearchProductListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView removeItem;

  @NonNull
  public final TextView searchTerm;

  private SearchProductListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView removeItem, @NonNull TextView searchTerm) {
    this.rootView = rootView;
    this.removeItem = removeItem;
    this.searchTerm = searchTerm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchProductListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchProductListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, and attaching is done after, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.search_product_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchProductListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // remove_item is checked before search_term, so when both are missing the message names
      // remove_item.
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

      // The row root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new SearchProductListItemBinding((ConstraintLayout) rootView, removeItem, searchTerm);
    }
    // id still holds the id that failed, so when only search_term is missing the message carries a
    // name ending in "id/search_term".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
