/*
 * Wraps the search_products_fragment layout, whose root is a SizeNotifierFrameLayout holding a
 * no-results TextView, a RecyclerView and a shadow View. Both inflate overloads inflate the layout
 * and pass the root to bind, which resolves the three children by id in order and throws with the
 * name of the first one missing. The root is reachable both through getRoot and through the public
 * sizeNotifierFrameLayout field, and both refer to the same object.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.SizeNotifierFrameLayout;

public final class SearchProductsFragmentBinding implements ViewBinding {
  @NonNull
  private final SizeNotifierFrameLayout rootView;

  @NonNull
  public final TextView noResults;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View shadowView;

  /**
   * Same object as rootView: bind takes it from the root itself rather than finding it by id.
   */
  @NonNull
  public final SizeNotifierFrameLayout sizeNotifierFrameLayout;

  private SearchProductsFragmentBinding(@NonNull SizeNotifierFrameLayout rootView,
      @NonNull TextView noResults, @NonNull RecyclerView recyclerView, @NonNull View shadowView,
      @NonNull SizeNotifierFrameLayout sizeNotifierFrameLayout) {
    this.rootView = rootView;
    this.noResults = noResults;
    this.recyclerView = recyclerView;
    this.shadowView = shadowView;
    this.sizeNotifierFrameLayout = sizeNotifierFrameLayout;
  }

  @Override
  @NonNull
  public SizeNotifierFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchProductsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchProductsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, and attaching happens below, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.search_products_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchProductsFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checks run no_results, then recycler_view, then shadow_view, so a root missing both
      // recycler_view and shadow_view reports recycler_view.
      id = R.id.no_results;
      TextView noResults = ViewBindings.findChildViewById(rootView, id);
      if (noResults == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.shadow_view;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      // No lookup is needed because this view is the root, and a root of another type throws
      // ClassCastException.
      SizeNotifierFrameLayout sizeNotifierFrameLayout = (SizeNotifierFrameLayout) rootView;

      return new SearchProductsFragmentBinding((SizeNotifierFrameLayout) rootView, noResults,
          recyclerView, shadowView, sizeNotifierFrameLayout);
    }
    // Turns the id that failed into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
