/*
 * Binds a layout that consists of a single TextView and has no child views. inflate builds it
 * detached, optionally attaches it, and passes it to bind. bind rejects null and casts the view to
 * TextView, which getRoot then returns.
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

public final class PubListItemNothingLayoutBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private PubListItemNothingLayoutBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PubListItemNothingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubListItemNothingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the TextView itself rather than the parent.
    View root = inflater.inflate(R.layout.pub_list_item_nothing_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubListItemNothingLayoutBinding bind(@NonNull View rootView) {
    // This is the only validation here, because there are no child ids to look up.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the view passed to bind is not a TextView.
    return new PubListItemNothingLayoutBinding((TextView) rootView);
  }
}
