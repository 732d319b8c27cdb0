/*
 * Binds the profile-change selection list item, so its label and avatar views are held in fields
 * after one lookup pass. inflate creates the layout and delegates to bind. bind requires the item
 * text and profile_avatar children and throws naming the first one that is absent. The root is
 * also exposed as bottomSheet.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class PubListItemProfileChangeSelectLayoutBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ConstraintLayout bottomSheet;

  public final TextView item;

  /**
   * The lookup result is assigned to this type, so a view with this id but of another class fails
   * with ClassCastException instead of the missing-view error.
   */
  public final RsGlideImageView profileAvatar;

  private PubListItemProfileChangeSelectLayoutBinding(ConstraintLayout rootView,
      ConstraintLayout bottomSheet, TextView item, RsGlideImageView profileAvatar) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.item = item;
    this.profileAvatar = profileAvatar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PubListItemProfileChangeSelectLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PubListItemProfileChangeSelectLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching is done by addView, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.pub_list_item_profile_change_select_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PubListItemProfileChangeSelectLayoutBinding bind(View rootView) {
    // This cast happens before any lookup, so a root of the wrong type fails with
    // ClassCastException before missing views are checked; bottomSheet is the root itself.
    ConstraintLayout bottomSheet = (ConstraintLayout) rootView;

    int id;
    missingId: {
      id = R.id.item;
      TextView item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      id = R.id.profile_avatar;
      RsGlideImageView profileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (profileAvatar == null) {
        break missingId;
      }

      return new PubListItemProfileChangeSelectLayoutBinding((ConstraintLayout) rootView,
          bottomSheet, item, profileAvatar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
