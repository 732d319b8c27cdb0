/*
 * Wraps the search_results_header_list_item layout, whose root is itself a single TextView, so
 * titleField and getRoot return the same view. Both inflate overloads build the item and pass it
 * to bind. bind checks the root for null and casts it without looking up any children.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;

public final class SearchResultsHeaderListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * This is the root view itself, not a child found by id.
   */
  @NonNull
  public final TextView titleField;

  private SearchResultsHeaderListItemBinding(@NonNull TextView rootView,
      @NonNull TextView titleField) {
    this.rootView = rootView;
    this.titleField = titleField;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultsHeaderListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultsHeaderListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, and attaching is done separately, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.search_results_header_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultsHeaderListItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout root is the title view, so one cast serves both fields, and a root that is not a
    // TextView throws ClassCastException.
    TextView titleField = (TextView) rootView;

    return new SearchResultsHeaderListItemBinding((TextView) rootView, titleField);
  }
}
