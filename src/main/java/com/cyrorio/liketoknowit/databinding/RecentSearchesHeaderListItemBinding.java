/*
 * Binds a layout that consists of a single TextView: the root view and titleField are the same
 * object, and no lookup by id takes place.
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

public final class RecentSearchesHeaderListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same TextView as rootView; both come from one cast in bind.
   */
  @NonNull
  public final TextView titleField;

  private RecentSearchesHeaderListItemBinding(@NonNull TextView rootView,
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
  public static RecentSearchesHeaderListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecentSearchesHeaderListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recent_searches_header_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecentSearchesHeaderListItemBinding bind(@NonNull View rootView) {
    // This explicit check is needed despite the NonNull annotation. Casting null succeeds in Java,
    // so without it a null root would yield a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a TextView; after the null check, nothing else
    // in bind can fail.
    TextView titleField = (TextView) rootView;

    return new RecentSearchesHeaderListItemBinding((TextView) rootView, titleField);
  }
}
