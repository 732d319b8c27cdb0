/*
 * Binds the list_item_global_search_header_with_icon layout, a ConstraintLayout header holding one
 * image, the icon, and one text view, the title. Each inflate overload inflates the layout and
 * hands the root to bind. bind looks up the icon first and the title second, and throws an
 * exception naming the first ID it cannot find.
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

public final class ListItemGlobalSearchHeaderWithIconBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The header image found by the icon ID.
   */
  @NonNull
  public final ImageView icon;

  /**
   * The header text found by the title ID.
   */
  @NonNull
  public final TextView title;

  private ListItemGlobalSearchHeaderWithIconBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemGlobalSearchHeaderWithIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemGlobalSearchHeaderWithIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching yields fitting layout params. A true
    // attachToParent then requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.list_item_global_search_header_with_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemGlobalSearchHeaderWithIconBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the shared throw, and id still names the view that was looked
    // up.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // Reached only once the icon exists, so with both views absent the message names icon.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast happens after both lookups succeed; a non-ConstraintLayout root throws
      // ClassCastException here.
      return new ListItemGlobalSearchHeaderWithIconBinding((ConstraintLayout) rootView, icon, title);
    }
    // getResourceName supplies the package:type/entry form, for example ending in id/title, for
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
