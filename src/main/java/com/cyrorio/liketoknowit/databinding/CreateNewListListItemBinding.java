/*
 * Binds the create_new_list_list_item layout, a ConstraintLayout root holding an add icon and an
 * add label. Both inflate overloads funnel into bind, which checks the two children by id and
 * throws NullPointerException naming the first one missing.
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

public final class CreateNewListListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addImageView;

  @NonNull
  public final TextView addText;

  @NonNull
  public final ConstraintLayout createNewList;

  private CreateNewListListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addImageView, @NonNull TextView addText,
      @NonNull ConstraintLayout createNewList) {
    this.rootView = rootView;
    this.addImageView = addImageView;
    this.addText = addText;
    this.createNewList = createNewList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateNewListListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateNewListListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the parent only supplies layout parameters. With attachToParent
    // true the parent must be non-null, because the view is added to it directly.
    View root = inflater.inflate(R.layout.create_new_list_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateNewListListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.add_image_view;
      ImageView addImageView = ViewBindings.findChildViewById(rootView, id);
      if (addImageView == null) {
        break missingId;
      }

      id = R.id.add_text;
      TextView addText = ViewBindings.findChildViewById(rootView, id);
      if (addText == null) {
        break missingId;
      }

      // createNewList is not looked up: it is the root itself, so it and getRoot return the same
      // ConstraintLayout, and no id check guards it.
      ConstraintLayout createNewList = (ConstraintLayout) rootView;

      return new CreateNewListListItemBinding((ConstraintLayout) rootView, addImageView, addText,
          createNewList);
    }
    // Reached only by a break, with id still holding the child whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
