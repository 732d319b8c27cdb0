/*
 * Binds a profile-editing row whose ConstraintLayout root holds six RsGlideImageViews, four
 * TextViews and five Guidelines. inflate creates the tree and hands it to bind, which resolves all
 * fifteen children by id in a fixed order. The order is the five avatars, then the current-profile
 * avatar, name and followers text, then the five guidelines, then the two remaining labels. The
 * holder is built only if every lookup succeeds; the first failure ends the search and throws with
 * the missing id's resource name.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

/**
 * Every public field is final and assigned exactly once in the constructor, so the references stay
 * fixed for the life of the instance.
 */
public final class PubListItemEditProfileLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The numbered avatars map one-to-one to the ids avatar_1 through avatar_5.
   */
  @NonNull
  public final RsGlideImageView avatar1;

  @NonNull
  public final RsGlideImageView avatar2;

  @NonNull
  public final RsGlideImageView avatar3;

  @NonNull
  public final RsGlideImageView avatar4;

  @NonNull
  public final RsGlideImageView avatar5;

  @NonNull
  public final RsGlideImageView currentProfileAvatar;

  @NonNull
  public final TextView currentProfileDisplayName;

  @NonNull
  public final TextView currentProfileFollowers;

  /**
   * Guidelines are bound like any other child, so the layout must keep all five or bind throws.
   */
  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final TextView profilesPlus;

  @NonNull
  public final TextView viewCurrentProfile;

  /**
   * Parameter order matches the argument order in bind. The root is stored privately and is not
   * repeated as a public field.
   */
  private PubListItemEditProfileLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RsGlideImageView avatar1, @NonNull RsGlideImageView avatar2,
      @NonNull RsGlideImageView avatar3, @NonNull RsGlideImageView avatar4,
      @NonNull RsGlideImageView avatar5, @NonNull RsGlideImageView currentProfileAvatar,
      @NonNull TextView currentProfileDisplayName, @NonNull TextView currentProfileFollowers,
      @NonNull Guideline guideline1, @NonNull Guideline guideline2, @NonNull Guideline guideline3,
      @NonNull Guideline guideline4, @NonNull Guideline guideline5, @NonNull TextView profilesPlus,
      @NonNull TextView viewCurrentProfile) {
    this.rootView = rootView;
    this.avatar1 = avatar1;
    this.avatar2 = avatar2;
    this.avatar3 = avatar3;
    this.avatar4 = avatar4;
    this.avatar5 = avatar5;
    this.currentProfileAvatar = currentProfileAvatar;
    this.currentProfileDisplayName = currentProfileDisplayName;
    this.currentProfileFollowers = currentProfileFollowers;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.guideline5 = guideline5;
    this.profilesPlus = profilesPlus;
    this.viewCurrentProfile = viewCurrentProfile;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubListItemEditProfileLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attach set to false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubListItemEditProfileLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. The manual attachment below needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.pub_list_item_edit_profile_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubListItemEditProfileLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Fifteen lookups share this one labeled block. A break skips the constructor call and lands
    // on the error path after the block.
    missingId: {
      id = R.id.avatar_1;
      RsGlideImageView avatar1 = ViewBindings.findChildViewById(rootView, id);
      if (avatar1 == null) {
        break missingId;
      }

      id = R.id.avatar_2;
      RsGlideImageView avatar2 = ViewBindings.findChildViewById(rootView, id);
      if (avatar2 == null) {
        break missingId;
      }

      id = R.id.avatar_3;
      RsGlideImageView avatar3 = ViewBindings.findChildViewById(rootView, id);
      if (avatar3 == null) {
        break missingId;
      }

      id = R.id.avatar_4;
      RsGlideImageView avatar4 = ViewBindings.findChildViewById(rootView, id);
      if (avatar4 == null) {
        break missingId;
      }

      id = R.id.avatar_5;
      RsGlideImageView avatar5 = ViewBindings.findChildViewById(rootView, id);
      if (avatar5 == null) {
        break missingId;
      }

      id = R.id.current_profile_avatar;
      RsGlideImageView currentProfileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (currentProfileAvatar == null) {
        break missingId;
      }

      id = R.id.current_profile_display_name;
      TextView currentProfileDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (currentProfileDisplayName == null) {
        break missingId;
      }

      id = R.id.current_profile_followers;
      TextView currentProfileFollowers = ViewBindings.findChildViewById(rootView, id);
      if (currentProfileFollowers == null) {
        break missingId;
      }

      // Worked case: if the layout lacks guideline_3, the eight views and first two guidelines
      // above are found. id then becomes R.id.guideline_3, the lookup returns null, and the thrown
      // message names guideline_3, while guideline_4 onward are never searched.
      id = R.id.guideline_1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.guideline_2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline_3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.guideline_4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.guideline_5;
      Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
      if (guideline5 == null) {
        break missingId;
      }

      id = R.id.profiles_plus;
      TextView profilesPlus = ViewBindings.findChildViewById(rootView, id);
      if (profilesPlus == null) {
        break missingId;
      }

      id = R.id.view_current_profile;
      TextView viewCurrentProfile = ViewBindings.findChildViewById(rootView, id);
      if (viewCurrentProfile == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null. The root cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new PubListItemEditProfileLayoutBinding((ConstraintLayout) rootView, avatar1, avatar2,
          avatar3, avatar4, avatar5, currentProfileAvatar, currentProfileDisplayName,
          currentProfileFollowers, guideline1, guideline2, guideline3, guideline4, guideline5,
          profilesPlus, viewCurrentProfile);
    }
    // getResourceName gives the readable form package:id/entry rather than the raw int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
