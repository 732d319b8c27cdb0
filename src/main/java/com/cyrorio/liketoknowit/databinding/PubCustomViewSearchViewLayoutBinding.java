/*
 * Binds the views of R.layout.pub_custom_view_search_view_layout. inflate builds the tree and
 * passes its root to bind. bind looks up filterOrSort, pillSearchLayout and searchView in that
 * order and builds the binding only if each is found. A missing view throws NullPointerException
 * naming its id; a root that is not a ConstraintLayout throws ClassCastException once all three
 * lookups pass.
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

public final class PubCustomViewSearchViewLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView filterOrSort;

  @NonNull
  public final ConstraintLayout pillSearchLayout;

  @NonNull
  public final BaseSearchComposableXmlView searchView;

  private PubCustomViewSearchViewLayoutBinding(@NonNull ConstraintLayout rootView,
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
  public static PubCustomViewSearchViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no layout params from a parent; use the three-argument form
    // when they matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubCustomViewSearchViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; attachToParent is applied afterwards with addView, so
    // parent must be non-null when it is true.
    View root = inflater.inflate(R.layout.pub_custom_view_search_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubCustomViewSearchViewLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so the error can name it.
    int id;
    // Example: a tree with filter_or_sort but no pill_search_layout breaks out with id set to
    // R.id.pill_search_layout, so search_view is never looked up and the message names
    // pill_search_layout.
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
      // A view with this id but of another class throws ClassCastException on this assignment
      // instead of breaking out.
      BaseSearchComposableXmlView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; rootView is cast here, so a root of the
      // wrong class fails only at this point.
      return new PubCustomViewSearchViewLayoutBinding((ConstraintLayout) rootView, filterOrSort,
          pillSearchLayout, searchView);
    }
    // Reached only by a break; getResourceName renders the failed id as its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
