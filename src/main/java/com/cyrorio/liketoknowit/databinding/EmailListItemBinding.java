/*
 * Holds typed references to the email_list_item layout: a LinearLayout root and its email_field
 * TextView. Both inflate overloads end in bind, and bind can also be called on a view tree that
 * already exists; it throws rather than return a binding with a missing view.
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

public final class EmailListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emailField;

  private EmailListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emailField) {
    this.rootView = rootView;
    this.emailField = emailField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attachToRoot is false lets the inflater build layout params for
    // that parent without adding the view. The view is attached on the next lines only when asked.
    View root = inflater.inflate(R.layout.email_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.email_field;
      TextView emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with a ClassCastException, not with the missing-view error below.
      return new EmailListItemBinding((LinearLayout) rootView, emailField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
