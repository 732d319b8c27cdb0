/*
 * Binds the R.layout.show_all_hashtags_list_item layout but keeps only its root, a
 * LinearLayoutCompat, with no child fields. bind checks for null and casts the root; the inflate
 * overloads feed it.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;

public final class ShowAllHashtagsListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  private ShowAllHashtagsListItemBinding(@NonNull LinearLayoutCompat rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowAllHashtagsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShowAllHashtagsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attachToParent true with a null parent makes addView
    // throw NullPointerException.
    View root = inflater.inflate(R.layout.show_all_hashtags_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShowAllHashtagsListItemBinding bind(@NonNull View rootView) {
    // With no child lookups to fail, this explicit check is the only missing-view error; a
    // non-null root of another type throws ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ShowAllHashtagsListItemBinding((LinearLayoutCompat) rootView);
  }
}
