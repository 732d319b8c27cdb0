/*
 * Holds typed references to the views of R.layout.pub_custom_view_create_post_layout so callers
 * can reach them without repeated lookups. The two inflate methods build the view tree and pass
 * its root to bind. bind looks up 28 child views by id and stops at the first one that is absent.
 * Only after every lookup succeeds does it call the private constructor, so an instance never
 * exists with a missing reference. The root itself fills both rootView and createPostLayout, and
 * all fields are final, so a binding keeps the views it found at bind time even if the tree is
 * changed later.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

/**
 * Implements ViewBinding so code that handles bindings generically can reach the root through
 * getRoot(); instances come only from bind, because the constructor is private.
 */
public final class PubCustomViewCreatePostLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot(), which narrows the return type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addCaption;

  @NonNull
  public final ImageView addCaptionImage;

  @NonNull
  public final TextView addMedia;

  @NonNull
  public final TextView addProducts;

  @NonNull
  public final ImageView addProductsImage;

  @NonNull
  public final TextView caption;

  /**
   * Refers to the same object as rootView, because bind fills it by casting the root rather than
   * by searching for an id.
   */
  @NonNull
  public final ConstraintLayout createPostLayout;

  @NonNull
  public final RelativeLayout currentProfile;

  @NonNull
  public final RsGlideImageView currentProfileAvatar;

  @NonNull
  public final TextView currentProfileChangeButton;

  @NonNull
  public final TextView currentProfileName;

  /**
   * Typed as plain View, so only View methods are available without a cast, and bind accepts any
   * view class that carries this id.
   */
  @NonNull
  public final View emptyImageView;

  /**
   * bind requires each of the five FloatingActionButton fields to exist in the tree; the id lookup
   * ignores visibility, so a hidden button still satisfies it.
   */
  @NonNull
  public final FloatingActionButton fabAddMedia;

  @NonNull
  public final FloatingActionButton fabCropImage;

  @NonNull
  public final FloatingActionButton fabEdit;

  @NonNull
  public final FloatingActionButton fabSelectThumbnail;

  @NonNull
  public final FloatingActionButton fabTrimVideo;

  @NonNull
  public final View giftGuideBottomSeparator;

  @NonNull
  public final ImageView giftGuideHelp;

  @NonNull
  public final TextView giftGuideNewFeatureIdentifier;

  @NonNull
  public final SwitchCompat giftGuideSwitch;

  @NonNull
  public final LinearLayout giftGuideToggleArea;

  @NonNull
  public final View giftGuideTopSeparator;

  @NonNull
  public final RsGlideImageView postImage;

  @NonNull
  public final TextView productsViewSelectAll;

  @NonNull
  public final TextView productsViewTitle;

  @NonNull
  public final View productsViewTitleSeparator;

  @NonNull
  public final TextView tapImageToChange;

  /**
   * The binding only holds this PlayerView and sets nothing on it; giving it a player is left to
   * the code that owns the binding.
   */
  @NonNull
  public final PlayerView videoView;

  private PubCustomViewCreatePostLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addCaption, @NonNull ImageView addCaptionImage,
      @NonNull TextView addMedia, @NonNull TextView addProducts,
      @NonNull ImageView addProductsImage, @NonNull TextView caption,
      @NonNull ConstraintLayout createPostLayout, @NonNull RelativeLayout currentProfile,
      @NonNull RsGlideImageView currentProfileAvatar, @NonNull TextView currentProfileChangeButton,
      @NonNull TextView currentProfileName, @NonNull View emptyImageView,
      @NonNull FloatingActionButton fabAddMedia, @NonNull FloatingActionButton fabCropImage,
      @NonNull FloatingActionButton fabEdit, @NonNull FloatingActionButton fabSelectThumbnail,
      @NonNull FloatingActionButton fabTrimVideo, @NonNull View giftGuideBottomSeparator,
      @NonNull ImageView giftGuideHelp, @NonNull TextView giftGuideNewFeatureIdentifier,
      @NonNull SwitchCompat giftGuideSwitch, @NonNull LinearLayout giftGuideToggleArea,
      @NonNull View giftGuideTopSeparator, @NonNull RsGlideImageView postImage,
      @NonNull TextView productsViewSelectAll, @NonNull TextView productsViewTitle,
      @NonNull View productsViewTitleSeparator, @NonNull TextView tapImageToChange,
      @NonNull PlayerView videoView) {
    this.rootView = rootView;
    this.addCaption = addCaption;
    this.addCaptionImage = addCaptionImage;
    this.addMedia = addMedia;
    this.addProducts = addProducts;
    this.addProductsImage = addProductsImage;
    this.caption = caption;
    this.createPostLayout = createPostLayout;
    this.currentProfile = currentProfile;
    this.currentProfileAvatar = currentProfileAvatar;
    this.currentProfileChangeButton = currentProfileChangeButton;
    this.currentProfileName = currentProfileName;
    this.emptyImageView = emptyImageView;
    this.fabAddMedia = fabAddMedia;
    this.fabCropImage = fabCropImage;
    this.fabEdit = fabEdit;
    this.fabSelectThumbnail = fabSelectThumbnail;
    this.fabTrimVideo = fabTrimVideo;
    this.giftGuideBottomSeparator = giftGuideBottomSeparator;
    this.giftGuideHelp = giftGuideHelp;
    this.giftGuideNewFeatureIdentifier = giftGuideNewFeatureIdentifier;
    this.giftGuideSwitch = giftGuideSwitch;
    this.giftGuideToggleArea = giftGuideToggleArea;
    this.giftGuideTopSeparator = giftGuideTopSeparator;
    this.postImage = postImage;
    this.productsViewSelectAll = productsViewSelectAll;
    this.productsViewTitle = productsViewTitle;
    this.productsViewTitleSeparator = productsViewTitleSeparator;
    this.tapImageToChange = tapImageToChange;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root instance that was passed to bind, so it can be handed directly to
    // setContentView or returned from onCreateView.
    return rootView;
  }

  @NonNull
  public static PubCustomViewCreatePostLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root's
    // layout_ attributes are dropped; use the three-argument form when a parent's params matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubCustomViewCreatePostLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false even when attachToParent is true: the parent, if given, only supplies
    // layout params, and the inflater then returns the layout root rather than the parent, which
    // bind needs.
    View root = inflater.inflate(R.layout.pub_custom_view_create_post_layout, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException;
    // the root is added as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the fresh tree, so a layout lacking any required id fails right after inflation
    // rather than at first use of a field.
    return bind(root);
  }

  /**
   * Works on any tree whose views carry these ids, including one inflated elsewhere; rootView must
   * be a ConstraintLayout or a cast below throws ClassCastException.
   */
  @NonNull
  public static PubCustomViewCreatePostLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.add_caption;
      // findChildViewById searches the views under rootView and returns null when none has the id;
      // its generic result is cast on assignment, so a view with the right id but another class
      // throws ClassCastException here instead of taking the break.
      TextView addCaption = ViewBindings.findChildViewById(rootView, id);
      if (addCaption == null) {
        break missingId;
      }

      id = R.id.add_caption_image;
      ImageView addCaptionImage = ViewBindings.findChildViewById(rootView, id);
      if (addCaptionImage == null) {
        break missingId;
      }

      id = R.id.add_media;
      TextView addMedia = ViewBindings.findChildViewById(rootView, id);
      if (addMedia == null) {
        break missingId;
      }

      // Example: if add_caption, add_caption_image and add_media exist but add_products does not,
      // id holds R.id.add_products when the break fires, the message names that id, and none of
      // the later lookups run.
      id = R.id.add_products;
      TextView addProducts = ViewBindings.findChildViewById(rootView, id);
      if (addProducts == null) {
        break missingId;
      }

      id = R.id.add_products_image;
      ImageView addProductsImage = ViewBindings.findChildViewById(rootView, id);
      if (addProductsImage == null) {
        break missingId;
      }

      id = R.id.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      // Filled by a cast instead of a lookup, so it is the same object getRoot() returns; a root
      // of any other class throws ClassCastException here, once the six lookups above have passed.
      ConstraintLayout createPostLayout = (ConstraintLayout) rootView;

      id = R.id.current_profile;
      RelativeLayout currentProfile = ViewBindings.findChildViewById(rootView, id);
      if (currentProfile == null) {
        break missingId;
      }

      id = R.id.current_profile_avatar;
      RsGlideImageView currentProfileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (currentProfileAvatar == null) {
        break missingId;
      }

      id = R.id.current_profile_change_button;
      TextView currentProfileChangeButton = ViewBindings.findChildViewById(rootView, id);
      if (currentProfileChangeButton == null) {
        break missingId;
      }

      id = R.id.current_profile_name;
      TextView currentProfileName = ViewBindings.findChildViewById(rootView, id);
      if (currentProfileName == null) {
        break missingId;
      }

      id = R.id.empty_image_view;
      View emptyImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyImageView == null) {
        break missingId;
      }

      id = R.id.fabAddMedia;
      FloatingActionButton fabAddMedia = ViewBindings.findChildViewById(rootView, id);
      if (fabAddMedia == null) {
        break missingId;
      }

      id = R.id.fabCropImage;
      FloatingActionButton fabCropImage = ViewBindings.findChildViewById(rootView, id);
      if (fabCropImage == null) {
        break missingId;
      }

      id = R.id.fabEdit;
      FloatingActionButton fabEdit = ViewBindings.findChildViewById(rootView, id);
      if (fabEdit == null) {
        break missingId;
      }

      id = R.id.fabSelectThumbnail;
      FloatingActionButton fabSelectThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (fabSelectThumbnail == null) {
        break missingId;
      }

      id = R.id.fabTrimVideo;
      FloatingActionButton fabTrimVideo = ViewBindings.findChildViewById(rootView, id);
      if (fabTrimVideo == null) {
        break missingId;
      }

      id = R.id.gift_guide_bottom_separator;
      View giftGuideBottomSeparator = ViewBindings.findChildViewById(rootView, id);
      if (giftGuideBottomSeparator == null) {
        break missingId;
      }

      id = R.id.gift_guide_help;
      ImageView giftGuideHelp = ViewBindings.findChildViewById(rootView, id);
      if (giftGuideHelp == null) {
        break missingId;
      }

      id = R.id.gift_guide_new_feature_identifier;
      TextView giftGuideNewFeatureIdentifier = ViewBindings.findChildViewById(rootView, id);
      if (giftGuideNewFeatureIdentifier == null) {
        break missingId;
      }

      id = R.id.gift_guide_switch;
      SwitchCompat giftGuideSwitch = ViewBindings.findChildViewById(rootView, id);
      if (giftGuideSwitch == null) {
        break missingId;
      }

      id = R.id.gift_guide_toggle_area;
      LinearLayout giftGuideToggleArea = ViewBindings.findChildViewById(rootView, id);
      if (giftGuideToggleArea == null) {
        break missingId;
      }

      id = R.id.gift_guide_top_separator;
      View giftGuideTopSeparator = ViewBindings.findChildViewById(rootView, id);
      if (giftGuideTopSeparator == null) {
        break missingId;
      }

      id = R.id.post_image;
      RsGlideImageView postImage = ViewBindings.findChildViewById(rootView, id);
      if (postImage == null) {
        break missingId;
      }

      id = R.id.products_view_select_all;
      TextView productsViewSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (productsViewSelectAll == null) {
        break missingId;
      }

      id = R.id.products_view_title;
      TextView productsViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (productsViewTitle == null) {
        break missingId;
      }

      id = R.id.products_view_title_separator;
      View productsViewTitleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (productsViewTitleSeparator == null) {
        break missingId;
      }

      id = R.id.tap_image_to_change;
      TextView tapImageToChange = ViewBindings.findChildViewById(rootView, id);
      if (tapImageToChange == null) {
        break missingId;
      }

      id = R.id.video_view;
      PlayerView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Reached only when all 28 lookups returned views; rootView is cast again for the root
      // field, yielding the same object as createPostLayout.
      return new PubCustomViewCreatePostLayoutBinding((ConstraintLayout) rootView, addCaption,
          addCaptionImage, addMedia, addProducts, addProductsImage, caption, createPostLayout,
          currentProfile, currentProfileAvatar, currentProfileChangeButton, currentProfileName,
          emptyImageView, fabAddMedia, fabCropImage, fabEdit, fabSelectThumbnail, fabTrimVideo,
          giftGuideBottomSeparator, giftGuideHelp, giftGuideNewFeatureIdentifier, giftGuideSwitch,
          giftGuideToggleArea, giftGuideTopSeparator, postImage, productsViewSelectAll,
          productsViewTitle, productsViewTitleSeparator, tapImageToChange, videoView);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name, package, type and entry, for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // Surfaces as a NullPointerException carrying that name, so a crash log shows which id the
    // inflated layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
