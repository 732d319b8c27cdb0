/*
 * Binds the list_item_global_search_empty layout, a ConstraintLayout with two text views: a
 * preamble and a title. The inflate overloads inflate the layout and delegate to bind. bind
 * requires both children and throws an exception naming the first one it cannot find.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class ListItemGlobalSearchEmptyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The text shown above the title; it is looked up first in bind.
   */
  @NonNull
  public final TextView preamble;

  @NonNull
  public final TextView title;

  private ListItemGlobalSearchEmptyBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView preamble, @NonNull TextView title) {
    this.rootView = rootView;
    this.preamble = preamble;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemGlobalSearchEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemGlobalSearchEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attachment is explicit and requires a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_global_search_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemGlobalSearchEmptyBinding bind(@NonNull View rootView) {
    int id;
    // Every break falls through to the throw after the block, and id keeps the ID that was not
    // found.
    missingId: {
      id = R.id.preamble;
      TextView preamble = ViewBindings.findChildViewById(rootView, id);
      if (preamble == null) {
        break missingId;
      }

      // Checked only after the preamble is found, so when both are absent the message names
      // preamble.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout; this check happens only
      // after both children are found.
      return new ListItemGlobalSearchEmptyBinding((ConstraintLayout) rootView, preamble, title);
    }
    // getResourceName gives the full package:type/entry name so the message identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
