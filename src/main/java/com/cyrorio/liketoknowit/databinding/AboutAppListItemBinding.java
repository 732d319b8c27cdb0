/*
 * Binds a list-item layout whose root LinearLayout holds a title TextView and a description
 * TextView, and gives typed references to them. Callers either inflate the layout through one of
 * the inflate overloads or pass an already inflated view to bind. Both routes end in bind, which
 * finds each child by id and throws a NullPointerException naming the first id it cannot find.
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

public final class AboutAppListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, because bind casts the root itself and stores it under this name as
   * well.
   */
  @NonNull
  public final LinearLayout aboutAppList;

  @NonNull
  public final TextView descriptionField;

  @NonNull
  public final TextView titleField;

  private AboutAppListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout aboutAppList, @NonNull TextView descriptionField,
      @NonNull TextView titleField) {
    this.rootView = rootView;
    this.aboutAppList = aboutAppList;
    this.descriptionField = descriptionField;
    this.titleField = titleField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutAppListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout parameters during inflation; when attachToParent is true, parent
   * must be non-null because addView is called on it.
   */
  @NonNull
  public static AboutAppListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root rather than parent, so
    // bind receives the view it expects.
    View root = inflater.inflate(R.layout.about_app_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutAppListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so breaking out of this block leaves id
    // naming the first missing view.
    missingId: {
      LinearLayout aboutAppList = (LinearLayout) rootView;

      id = R.id.description_field;
      TextView descriptionField = ViewBindings.findChildViewById(rootView, id);
      if (descriptionField == null) {
        break missingId;
      }

      id = R.id.title_field;
      TextView titleField = ViewBindings.findChildViewById(rootView, id);
      if (titleField == null) {
        break missingId;
      }

      return new AboutAppListItemBinding((LinearLayout) rootView, aboutAppList, descriptionField,
          titleField);
    }
    // getResourceName turns the int id into a readable name; for example, a missing title field
    // gives a message ending in id/title_field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
