/*
 * Binds a ConstraintLayout header row with three ImageViews and one TextView, all required and
 * found by id. inflate builds the tree detached, optionally adds it to the parent, and then calls
 * bind. bind looks each child up in turn and builds the binding only after every lookup succeeds;
 * otherwise it throws, naming the first id it could not find. Callers then work with the chevron,
 * icon, remove and title views through the final fields.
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

public final class PubListItemFoldersFavoritesHeaderConfigurableLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView chevronView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final ImageView removeItem;

  @NonNull
  public final TextView titleField;

  private PubListItemFoldersFavoritesHeaderConfigurableLayoutBinding(
      @NonNull ConstraintLayout rootView, @NonNull ImageView chevronView,
      @NonNull ImageView iconView, @NonNull ImageView removeItem, @NonNull TextView titleField) {
    this.rootView = rootView;
    this.chevronView = chevronView;
    this.iconView = iconView;
    this.removeItem = removeItem;
    this.titleField = titleField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubListItemFoldersFavoritesHeaderConfigurableLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubListItemFoldersFavoritesHeaderConfigurableLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the ConstraintLayout root; the parent still
    // supplies layout params during inflation.
    View root = inflater.inflate(R.layout.pub_list_item_folders_favorites_header_configurable_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubListItemFoldersFavoritesHeaderConfigurableLayoutBinding bind(
      @NonNull View rootView) {
    // id tracks the lookup currently in progress, so on failure it identifies exactly the child
    // that was missing.
    int id;
    missingId: {
      id = R.id.chevron_view;
      ImageView chevronView = ViewBindings.findChildViewById(rootView, id);
      // Order is chevron_view, icon_view, remove_item, title_field, and the first miss ends the
      // search. If chevron_view is absent, the later three are never looked up and only
      // chevron_view is reported. If the first three are found and title_field is not, the message
      // names title_field.
      if (chevronView == null) {
        break missingId;
      }

      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.remove_item;
      ImageView removeItem = ViewBindings.findChildViewById(rootView, id);
      if (removeItem == null) {
        break missingId;
      }

      id = R.id.title_field;
      TextView titleField = ViewBindings.findChildViewById(rootView, id);
      if (titleField == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a root of any other type throws
      // ClassCastException.
      return new PubListItemFoldersFavoritesHeaderConfigurableLayoutBinding(
          (ConstraintLayout) rootView, chevronView, iconView, removeItem, titleField);
    }
    // Reached only by a break; id then holds the failed id, and getResourceName turns it into a
    // readable name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
