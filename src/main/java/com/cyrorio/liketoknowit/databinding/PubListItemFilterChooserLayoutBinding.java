/*
 * Binds a RelativeLayout row that holds an ImageView and a TextView, found by id, so callers reach
 * both children through final fields. inflate creates the tree detached, adds it to the parent
 * only when asked, then hands it to bind. bind can also be called on a view inflated elsewhere. If
 * a required child is absent, construction stops with an exception that names the missing id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubListItemFilterChooserLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView chevron;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final RelativeLayout layout;

  private PubListItemFilterChooserLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView chevron, @NonNull TextView itemName,
      @NonNull RelativeLayout layout) {
    this.rootView = rootView;
    this.chevron = chevron;
    this.itemName = itemName;
    this.layout = layout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubListItemFilterChooserLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubListItemFilterChooserLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while keeping attachToRoot false still lets the root's XML layout params
    // be resolved against that parent, without adding the view to it.
    View root = inflater.inflate(R.layout.pub_list_item_filter_chooser_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubListItemFilterChooserLayoutBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that after a break it still holds the id whose
    // lookup failed.
    int id;
    missingId: {
      id = R.id.chevron;
      ImageView chevron = ViewBindings.findChildViewById(rootView, id);
      // Lookups run in a fixed order, chevron then item_name. For example, if chevron is found but
      // item_name is not, id equals R.id.item_name at the break and the message names that entry.
      if (chevron == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      RelativeLayout layout = (RelativeLayout) rootView;

      return new PubListItemFilterChooserLayoutBinding((RelativeLayout) rootView, chevron, itemName,
          layout);
    }
    // getResourceName turns the numeric id into its full resource name (package, type and entry),
    // so the error reads as a name rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
