/*
 * Binds a two-line preference row with a switch and an extra image, on a ConstraintLayout root.
 * Both inflate overloads end in bind. bind resolves four ids in alphabetical order,
 * description_field_hashtag, image_new, switch_view and title_field, and throws with the first
 * missing id's name. When all are found, the private constructor stores them with the root. Unlike
 * the plain two-line switch binding, this one needs description_field_hashtag and image_new in its
 * layout.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PreferencesTwoLineWithSwitchListItemHashtagBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up under description_field_hashtag, not description_field, so bind requires that id in
   * this layout.
   */
  @NonNull
  public final TextView descriptionFieldHashtag;

  /**
   * Stored with no image or visibility set by this class; what it shows depends on the layout and
   * the caller.
   */
  @NonNull
  public final ImageView imageNew;

  /**
   * Uses the same switch_view id as the plain two-line switch binding; bind searches only this
   * row's root, so the ids don't clash.
   */
  @NonNull
  public final SwitchCompat switchView;

  @NonNull
  public final TextView titleField;

  private PreferencesTwoLineWithSwitchListItemHashtagBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionFieldHashtag, @NonNull ImageView imageNew,
      @NonNull SwitchCompat switchView, @NonNull TextView titleField) {
    this.rootView = rootView;
    this.descriptionFieldHashtag = descriptionFieldHashtag;
    this.imageNew = imageNew;
    this.switchView = switchView;
    this.titleField = titleField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferencesTwoLineWithSwitchListItemHashtagBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferencesTwoLineWithSwitchListItemHashtagBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so that the root is added to parent at most once, by the addView
    // below.
    View root = inflater.inflate(R.layout.preferences_two_line_with_switch_list_item_hashtag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferencesTwoLineWithSwitchListItemHashtagBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.description_field_hashtag;
      TextView descriptionFieldHashtag = ViewBindings.findChildViewById(rootView, id);
      if (descriptionFieldHashtag == null) {
        break missingId;
      }

      // Checked second, so a row that has the description but lacks image_new fails here before
      // switch_view or title_field are looked up.
      id = R.id.image_new;
      ImageView imageNew = ViewBindings.findChildViewById(rootView, id);
      if (imageNew == null) {
        break missingId;
      }

      id = R.id.switch_view;
      SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      id = R.id.title_field;
      TextView titleField = ViewBindings.findChildViewById(rootView, id);
      if (titleField == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new PreferencesTwoLineWithSwitchListItemHashtagBinding((ConstraintLayout) rootView,
          descriptionFieldHashtag, imageNew, switchView, titleField);
    }
    // Every break follows an assignment to id, so it holds the first missing id when the name is
    // resolved for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
