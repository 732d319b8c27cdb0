/*
 * Binds a list item layout with one text field. inflate builds the LinearLayout root and hands it
 * to bind, which finds the password_field TextView inside it or throws with that id's name. The
 * resulting object just holds the root and that field.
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

public final class PasswordListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only a reference; this class never sets its text, so the caller owns the row's content.
   */
  @NonNull
  public final TextView passwordField;

  private PasswordListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView passwordField) {
    this.rootView = rootView;
    this.passwordField = passwordField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasswordListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false even when attachToParent is true, so the root is added to parent only once,
    // by addView below; parent must not be null in that case.
    View root = inflater.inflate(R.layout.password_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.password_field;
      TextView passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      // Throws ClassCastException if the view passed in is not a LinearLayout, for example when
      // bind is given a child of the row instead of its root.
      return new PasswordListItemBinding((LinearLayout) rootView, passwordField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
