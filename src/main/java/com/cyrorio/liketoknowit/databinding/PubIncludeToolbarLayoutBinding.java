/*
 * Binds a toolbar layout whose root is the Toolbar itself, holding a logo image and a title text.
 * bind casts the root to Toolbar, stores it both as rootView and as toolbar, and then requires the
 * two children by id. PubFragmentVideoTrimBinding uses it by calling bind on its included toolbar
 * view.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubIncludeToolbarLayoutBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  /**
   * The same object as rootView, exposed under the layout's id name.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarLogoView;

  @NonNull
  public final TextView toolbarTitleField;

  private PubIncludeToolbarLayoutBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar,
      @NonNull ImageView toolbarLogoView, @NonNull TextView toolbarTitleField) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarLogoView = toolbarLogoView;
    this.toolbarTitleField = toolbarTitleField;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static PubIncludeToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubIncludeToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that a given parent still supplies layout params. A null parent with
    // attachToParent set to true makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.pub_include_toolbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubIncludeToolbarLayoutBinding bind(@NonNull View rootView) {
    // Assigned before each child lookup, so a break leaves the missing child's id.
    int id;
    missingId: {
      // The root is the toolbar. The cast throws ClassCastException if the view passed in is not a
      // Toolbar, before any child is checked.
      Toolbar toolbar = (Toolbar) rootView;

      id = R.id.toolbar_logo_view;
      ImageView toolbarLogoView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogoView == null) {
        break missingId;
      }

      id = R.id.toolbar_title_field;
      TextView toolbarTitleField = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleField == null) {
        break missingId;
      }

      return new PubIncludeToolbarLayoutBinding((Toolbar) rootView, toolbar, toolbarLogoView,
          toolbarTitleField);
    }
    // getResourceName converts the missing id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
