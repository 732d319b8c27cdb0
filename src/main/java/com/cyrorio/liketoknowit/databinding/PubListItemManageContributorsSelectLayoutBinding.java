/*
 * Binds a contributor row on a RelativeLayout root that holds a name TextView and a SwitchCompat,
 * both required. inflate builds the tree detached, optionally adds it to the parent, and hands it
 * to bind. bind looks up the name first and then the switch, and returns a binding only when both
 * exist. Otherwise it throws with the resource name of the first missing id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubListItemManageContributorsSelectLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView name;

  /**
   * The switch field; its checked state reflects the on/off selection for this row.
   */
  @NonNull
  public final SwitchCompat selected;

  private PubListItemManageContributorsSelectLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView name, @NonNull SwitchCompat selected) {
    this.rootView = rootView;
    this.name = name;
    this.selected = selected;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubListItemManageContributorsSelectLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubListItemManageContributorsSelectLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the row root; attaching is a separate addView
    // step.
    View root = inflater.inflate(R.layout.pub_list_item_manage_contributors_select_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubListItemManageContributorsSelectLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      // If name is missing, the switch lookup is skipped and name is the id reported.
      if (name == null) {
        break missingId;
      }

      id = R.id.selected;
      SwitchCompat selected = ViewBindings.findChildViewById(rootView, id);
      // If name was found and selected was not, id is R.id.selected here, so the message names
      // that entry.
      if (selected == null) {
        break missingId;
      }

      return new PubListItemManageContributorsSelectLayoutBinding((RelativeLayout) rootView, name,
          selected);
    }
    // getResourceName gives the failed id's full name, so the message reads as a name rather than
    // a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
