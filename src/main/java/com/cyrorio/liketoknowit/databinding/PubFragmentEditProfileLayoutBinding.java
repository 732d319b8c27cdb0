/*
 * Binds the edit-profile layout: it inflates pub_fragment_edit_profile_layout or takes an already
 * inflated view, finds twenty-six child views by id and holds them in final public fields, with
 * the FrameLayout root kept privately behind getRoot. Both inflate overloads end in bind, which is
 * the only place that resolves views, so either path yields the same fully populated object or an
 * exception. Lookups run in a fixed order and stop at the first id that cannot be found, reporting
 * it by resource name.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.cyrorio.liketoknowit.R;

public final class PubFragmentEditProfileLayoutBinding implements ViewBinding {
  /**
   * The root bind received, exposed only through getRoot; bind casts it to FrameLayout, so a root
   * of any other type fails with ClassCastException and is never stored.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field below is assigned once in the constructor and is non-null after a successful
   * bind, because bind throws before construction if any lookup returns null.
   */
  @NonNull
  public final TextView aboutYouText;

  @NonNull
  public final TextView aboutYouTextHeader;

  @NonNull
  public final ImageView addAboutYouImage;

  @NonNull
  public final TextView addAboutYouText;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final TextView basicInfoHeader;

  /**
   * Declared as plain View, so any view class carrying this id is accepted and callers get no
   * widget-specific methods without a cast.
   */
  @NonNull
  public final View basicInfoSeparator;

  @NonNull
  public final ImageView brokenAvatarImage;

  @NonNull
  public final ImageView brokenBackgroundImage;

  @NonNull
  public final TextView centerText;

  @NonNull
  public final RecyclerView contributorsRecyclerView;

  @NonNull
  public final TextInputEditText displayNameEdit;

  @NonNull
  public final TextView displayNameHeader;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final View headerSeparator;

  @NonNull
  public final RelativeLayout headings;

  @NonNull
  public final TextView leftText;

  @NonNull
  public final TextView ltkProfileUrl;

  @NonNull
  public final TextView manageContributorsHeader;

  @NonNull
  public final TextView noContributorsHeader;

  @NonNull
  public final TextView rightText;

  @NonNull
  public final ImageView uploadAvatarImage;

  @NonNull
  public final ImageView uploadAvatarImageBackground;

  @NonNull
  public final ImageView uploadBackgroundImage;

  @NonNull
  public final ImageView uploadBackgroundImageBackground;

  /**
   * Private, so instances come only from bind, directly or through inflate; it stores the
   * arguments in the order bind passes them and does no checks of its own.
   */
  private PubFragmentEditProfileLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView aboutYouText, @NonNull TextView aboutYouTextHeader,
      @NonNull ImageView addAboutYouImage, @NonNull TextView addAboutYouText,
      @NonNull ImageView avatarImage, @NonNull ImageView backgroundImage,
      @NonNull TextView basicInfoHeader, @NonNull View basicInfoSeparator,
      @NonNull ImageView brokenAvatarImage, @NonNull ImageView brokenBackgroundImage,
      @NonNull TextView centerText, @NonNull RecyclerView contributorsRecyclerView,
      @NonNull TextInputEditText displayNameEdit, @NonNull TextView displayNameHeader,
      @NonNull FragmentContainerView fragmentContainer, @NonNull View headerSeparator,
      @NonNull RelativeLayout headings, @NonNull TextView leftText, @NonNull TextView ltkProfileUrl,
      @NonNull TextView manageContributorsHeader, @NonNull TextView noContributorsHeader,
      @NonNull TextView rightText, @NonNull ImageView uploadAvatarImage,
      @NonNull ImageView uploadAvatarImageBackground, @NonNull ImageView uploadBackgroundImage,
      @NonNull ImageView uploadBackgroundImageBackground) {
    this.rootView = rootView;
    this.aboutYouText = aboutYouText;
    this.aboutYouTextHeader = aboutYouTextHeader;
    this.addAboutYouImage = addAboutYouImage;
    this.addAboutYouText = addAboutYouText;
    this.avatarImage = avatarImage;
    this.backgroundImage = backgroundImage;
    this.basicInfoHeader = basicInfoHeader;
    this.basicInfoSeparator = basicInfoSeparator;
    this.brokenAvatarImage = brokenAvatarImage;
    this.brokenBackgroundImage = brokenBackgroundImage;
    this.centerText = centerText;
    this.contributorsRecyclerView = contributorsRecyclerView;
    this.displayNameEdit = displayNameEdit;
    this.displayNameHeader = displayNameHeader;
    this.fragmentContainer = fragmentContainer;
    this.headerSeparator = headerSeparator;
    this.headings = headings;
    this.leftText = leftText;
    this.ltkProfileUrl = ltkProfileUrl;
    this.manageContributorsHeader = manageContributorsHeader;
    this.noContributorsHeader = noContributorsHeader;
    this.rightText = rightText;
    this.uploadAvatarImage = uploadAvatarImage;
    this.uploadAvatarImageBackground = uploadAvatarImageBackground;
    this.uploadBackgroundImage = uploadBackgroundImage;
    this.uploadBackgroundImageBackground = uploadBackgroundImageBackground;
  }

  /**
   * Returns the same object bind was given, typed as FrameLayout so callers need no cast to use
   * layout-specific methods.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters from XML are not resolved against any
   * container; the caller must add getRoot() to a parent itself for it to be shown.
   */
  @NonNull
  public static PubFragmentEditProfileLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent together with attachToParent false, so the null parent is never
    // dereferenced on this path.
    return inflate(inflater, null, false);
  }

  /**
   * parent is handed to LayoutInflater with attachToRoot false so the root gets layout parameters
   * generated by parent without being added to it; attachment, when asked for, is done separately
   * by addView. With attachToParent true the parent must not be null, or the addView call throws
   * NullPointerException.
   */
  @NonNull
  public static PubFragmentEditProfileLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pub_fragment_edit_profile_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Views are resolved after any attachment, so a missing id still throws even though root may
    // already have been added to parent.
    return bind(root);
  }

  /**
   * Accepts any view whose hierarchy contains all twenty-six ids, whether it came from inflate or
   * was inflated elsewhere. For example, if about_you_text is found but about_you_text_header is
   * not, id holds the header's id at the break, the exception names that id, and none of the later
   * ids are checked.
   */
  @NonNull
  public static PubFragmentEditProfileLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // The labelled block serves as a forward jump: every break missingId skips the return and
    // lands on the exception code after the block, so reaching the return means every lookup
    // succeeded.
    missingId: {
      id = R.id.about_you_text;
      // The result type is inferred from the variable, so a view with this id but a different
      // class fails here with ClassCastException instead of producing null.
      TextView aboutYouText = ViewBindings.findChildViewById(rootView, id);
      if (aboutYouText == null) {
        break missingId;
      }

      id = R.id.about_you_text_header;
      TextView aboutYouTextHeader = ViewBindings.findChildViewById(rootView, id);
      if (aboutYouTextHeader == null) {
        break missingId;
      }

      id = R.id.add_about_you_image;
      ImageView addAboutYouImage = ViewBindings.findChildViewById(rootView, id);
      if (addAboutYouImage == null) {
        break missingId;
      }

      id = R.id.add_about_you_text;
      TextView addAboutYouText = ViewBindings.findChildViewById(rootView, id);
      if (addAboutYouText == null) {
        break missingId;
      }

      id = R.id.avatar_image;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.background_image;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.basic_info_header;
      TextView basicInfoHeader = ViewBindings.findChildViewById(rootView, id);
      if (basicInfoHeader == null) {
        break missingId;
      }

      id = R.id.basic_info_separator;
      View basicInfoSeparator = ViewBindings.findChildViewById(rootView, id);
      if (basicInfoSeparator == null) {
        break missingId;
      }

      id = R.id.broken_avatar_image;
      ImageView brokenAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (brokenAvatarImage == null) {
        break missingId;
      }

      id = R.id.broken_background_image;
      ImageView brokenBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (brokenBackgroundImage == null) {
        break missingId;
      }

      id = R.id.center_text;
      TextView centerText = ViewBindings.findChildViewById(rootView, id);
      if (centerText == null) {
        break missingId;
      }

      id = R.id.contributors_recycler_view;
      RecyclerView contributorsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (contributorsRecyclerView == null) {
        break missingId;
      }

      id = R.id.display_name_edit;
      TextInputEditText displayNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (displayNameEdit == null) {
        break missingId;
      }

      id = R.id.display_name_header;
      TextView displayNameHeader = ViewBindings.findChildViewById(rootView, id);
      if (displayNameHeader == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.header_separator;
      View headerSeparator = ViewBindings.findChildViewById(rootView, id);
      if (headerSeparator == null) {
        break missingId;
      }

      id = R.id.headings;
      RelativeLayout headings = ViewBindings.findChildViewById(rootView, id);
      if (headings == null) {
        break missingId;
      }

      id = R.id.left_text;
      TextView leftText = ViewBindings.findChildViewById(rootView, id);
      if (leftText == null) {
        break missingId;
      }

      id = R.id.ltk_profile_url;
      TextView ltkProfileUrl = ViewBindings.findChildViewById(rootView, id);
      if (ltkProfileUrl == null) {
        break missingId;
      }

      id = R.id.manage_contributors_header;
      TextView manageContributorsHeader = ViewBindings.findChildViewById(rootView, id);
      if (manageContributorsHeader == null) {
        break missingId;
      }

      id = R.id.no_contributors_header;
      TextView noContributorsHeader = ViewBindings.findChildViewById(rootView, id);
      if (noContributorsHeader == null) {
        break missingId;
      }

      id = R.id.right_text;
      TextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      id = R.id.upload_avatar_image;
      ImageView uploadAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (uploadAvatarImage == null) {
        break missingId;
      }

      id = R.id.upload_avatar_image_background;
      ImageView uploadAvatarImageBackground = ViewBindings.findChildViewById(rootView, id);
      if (uploadAvatarImageBackground == null) {
        break missingId;
      }

      id = R.id.upload_background_image;
      ImageView uploadBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (uploadBackgroundImage == null) {
        break missingId;
      }

      id = R.id.upload_background_image_background;
      ImageView uploadBackgroundImageBackground = ViewBindings.findChildViewById(rootView, id);
      if (uploadBackgroundImageBackground == null) {
        break missingId;
      }

      // The root itself is cast, not looked up by id, so a root that is not a FrameLayout throws
      // ClassCastException even when all children were found.
      return new PubFragmentEditProfileLayoutBinding((FrameLayout) rootView, aboutYouText,
          aboutYouTextHeader, addAboutYouImage, addAboutYouText, avatarImage, backgroundImage,
          basicInfoHeader, basicInfoSeparator, brokenAvatarImage, brokenBackgroundImage, centerText,
          contributorsRecyclerView, displayNameEdit, displayNameHeader, fragmentContainer,
          headerSeparator, headings, leftText, ltkProfileUrl, manageContributorsHeader,
          noContributorsHeader, rightText, uploadAvatarImage, uploadAvatarImageBackground,
          uploadBackgroundImage, uploadBackgroundImageBackground);
    }
    // getResourceName turns the numeric id back into its package:type/entry name for the message;
    // it throws Resources.NotFoundException instead if rootView's resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, so callers guarding against a layout
    // mismatch must catch that type rather than an inflation exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
