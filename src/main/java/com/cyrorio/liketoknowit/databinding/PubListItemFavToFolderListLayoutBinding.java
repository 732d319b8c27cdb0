/*
 * Binds a folder row with a RelativeLayout root, an edit ImageView and a name TextView. inflate
 * builds the tree and calls bind, which finds edit_select and name by id and sets layout_2 to the
 * root itself.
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

/**
 * Constructed only through bind, so both children are always non-null.
 */
public final class PubListItemFavToFolderListLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView editSelect;

  @NonNull
  public final RelativeLayout layout_2;

  @NonNull
  public final TextView name;

  private PubListItemFavToFolderListLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView editSelect, @NonNull RelativeLayout layout, @NonNull TextView name) {
    this.rootView = rootView;
    this.editSelect = editSelect;
    this.layout_2 = layout;
    this.name = name;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubListItemFavToFolderListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubListItemFavToFolderListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done manually, so attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.pub_list_item_fav_to_folder_list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubListItemFavToFolderListLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // If edit_select is missing, id still equals R.id.edit_select at the break and name is never
    // looked up.
    missingId: {
      id = R.id.edit_select;
      ImageView editSelect = ViewBindings.findChildViewById(rootView, id);
      if (editSelect == null) {
        break missingId;
      }

      // The cast sits between the two lookups, so a root of another type throws ClassCastException
      // after edit_select is found but before name.
      RelativeLayout layout = (RelativeLayout) rootView;

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new PubListItemFavToFolderListLayoutBinding((RelativeLayout) rootView, editSelect,
          layout, name);
    }
    // Converts the stored id into its resource entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
