/*
 * Binds the discover_more_list_item layout, a LinearLayout root and its discover_button TextView.
 * The inflate overloads create the tree and call bind, which requires discover_button to exist
 * under the root and otherwise throws a NullPointerException carrying that id's resource name.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class DiscoverMoreListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found among the root's descendants by ViewBindings.findChildViewById, which does not match the
   * root view itself.
   */
  @NonNull
  public final TextView discoverButton;

  private DiscoverMoreListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView discoverButton) {
    this.rootView = rootView;
    this.discoverButton = discoverButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscoverMoreListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscoverMoreListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.discover_more_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscoverMoreListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.discover_button;
      TextView discoverButton = ViewBindings.findChildViewById(rootView, id);
      if (discoverButton == null) {
        break missingId;
      }

      return new DiscoverMoreListItemBinding((LinearLayout) rootView, discoverButton);
    }
    // getResourceName returns a package:type/entry string, so the message ends in
    // id/discover_button when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
