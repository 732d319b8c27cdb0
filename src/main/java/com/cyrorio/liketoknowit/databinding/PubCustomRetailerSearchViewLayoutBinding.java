/*
 * Provides typed references to the retailer search bar layout: a filter or sort icon, a pill
 * search container and a search view of type BaseSearchComposableXmlView. Inflation creates the
 * ConstraintLayout root and passes it to bind. bind looks the three children up by id and throws,
 * naming the first one missing.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposableXmlView;

public final class PubCustomRetailerSearchViewLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView filterOrSort;

  @NonNull
  public final ConstraintLayout pillSearchLayout;

  /**
   * Held by its concrete class, so a view with this id of another type would fail on assignment
   * from findChildViewById.
   */
  @NonNull
  public final BaseSearchComposableXmlView searchView;

  private PubCustomRetailerSearchViewLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView filterOrSort, @NonNull ConstraintLayout pillSearchLayout,
      @NonNull BaseSearchComposableXmlView searchView) {
    this.rootView = rootView;
    this.filterOrSort = filterOrSort;
    this.pillSearchLayout = pillSearchLayout;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubCustomRetailerSearchViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching goes through addView after inflation rather than through inflate itself, so parent
   * must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static PubCustomRetailerSearchViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pub_custom_retailer_search_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run in the order filter_or_sort, pill_search_layout, search_view, and only the first
   * missing id is reported.
   */
  @NonNull
  public static PubCustomRetailerSearchViewLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.filter_or_sort;
      ImageView filterOrSort = ViewBindings.findChildViewById(rootView, id);
      if (filterOrSort == null) {
        break missingId;
      }

      id = R.id.pill_search_layout;
      ConstraintLayout pillSearchLayout = ViewBindings.findChildViewById(rootView, id);
      if (pillSearchLayout == null) {
        break missingId;
      }

      id = R.id.search_view;
      BaseSearchComposableXmlView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      return new PubCustomRetailerSearchViewLayoutBinding((ConstraintLayout) rootView, filterOrSort,
          pillSearchLayout, searchView);
    }
    // id keeps the value from the failed lookup, since each check assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
