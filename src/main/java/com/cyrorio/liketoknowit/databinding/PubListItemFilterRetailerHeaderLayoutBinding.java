/*
 * Binds a header row made of a RelativeLayout root and a single required TextView. Inflating
 * creates the tree detached, optionally adds it to the given parent, and always routes through
 * bind. bind looks the text view up by id and either returns a binding or throws an exception
 * naming the missing id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubListItemFilterRetailerHeaderLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView item;

  private PubListItemFilterRetailerHeaderLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView item) {
    this.rootView = rootView;
    this.item = item;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubListItemFilterRetailerHeaderLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubListItemFilterRetailerHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false here so the returned view is this layout's root, which bind
    // expects; attaching is handled just below.
    View root = inflater.inflate(R.layout.pub_list_item_filter_retailer_header_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubListItemFilterRetailerHeaderLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item;
      // The lookup searches the root's descendants for R.id.item, and a null result means the
      // layout lacks that child.
      TextView item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a root of any other type throws ClassCastException.
      return new PubListItemFilterRetailerHeaderLayoutBinding((RelativeLayout) rootView, item);
    }
    // This line is reached only through the break, where id can only be R.id.item.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
