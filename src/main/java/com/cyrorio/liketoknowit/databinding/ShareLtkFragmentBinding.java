/*
 * Binds the R.layout.share_ltk_fragment layout to typed view references, so callers reach each
 * view through a field instead of looking it up by id. Either inflate overload inflates the layout
 * and hands its root to bind. bind finds every required child by id, then either builds one
 * instance holding them all or throws, naming the first id it could not find. The class only reads
 * the view tree: it keeps the views without changing them, and every field is fixed once the
 * constructor returns.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class ShareLtkFragmentBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to ConstraintLayout; getRoot returns this exact object, and
   * topLayout points to the same instance.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView allSetText;

  @NonNull
  public final TextView centerText;

  @NonNull
  public final ImageView circleCheck;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView copyPostLinkButton;

  @NonNull
  public final TextView facebookButton;

  @NonNull
  public final ImageView facebookCreatorWeb;

  @NonNull
  public final ImageView facebookIcon;

  @NonNull
  public final View headerSeparator;

  @NonNull
  public final RelativeLayout headings;

  @NonNull
  public final TextView instagramButton;

  @NonNull
  public final ImageView instagramCreatorWeb;

  @NonNull
  public final ImageView instagramIcon;

  @NonNull
  public final TextView pinterestButton;

  @NonNull
  public final ImageView pinterestCreatorWeb;

  @NonNull
  public final ImageView pinterestIcon;

  @NonNull
  public final LinearLayout remainderOfBottomSheet;

  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final LinearLayout shareCreatorWeb;

  @NonNull
  public final TextView snapchatButton;

  @NonNull
  public final ImageView snapchatCreatorWeb;

  @NonNull
  public final ImageView snapchatIcon;

  @NonNull
  public final TextView socialChannelsText;

  /**
   * Not found by id: bind casts the root view itself into this field, so topLayout == getRoot()
   * always holds.
   */
  @NonNull
  public final ConstraintLayout topLayout;

  @NonNull
  public final TextView xButton;

  @NonNull
  public final ImageView xCreatorWeb;

  @NonNull
  public final ImageView xIcon;

  private ShareLtkFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView allSetText,
      @NonNull TextView centerText, @NonNull ImageView circleCheck, @NonNull ImageView closeButton,
      @NonNull TextView copyPostLinkButton, @NonNull TextView facebookButton,
      @NonNull ImageView facebookCreatorWeb, @NonNull ImageView facebookIcon,
      @NonNull View headerSeparator, @NonNull RelativeLayout headings,
      @NonNull TextView instagramButton, @NonNull ImageView instagramCreatorWeb,
      @NonNull ImageView instagramIcon, @NonNull TextView pinterestButton,
      @NonNull ImageView pinterestCreatorWeb, @NonNull ImageView pinterestIcon,
      @NonNull LinearLayout remainderOfBottomSheet, @NonNull ScrollView scrollview,
      @NonNull LinearLayout shareCreatorWeb, @NonNull TextView snapchatButton,
      @NonNull ImageView snapchatCreatorWeb, @NonNull ImageView snapchatIcon,
      @NonNull TextView socialChannelsText, @NonNull ConstraintLayout topLayout,
      @NonNull TextView xButton, @NonNull ImageView xCreatorWeb, @NonNull ImageView xIcon) {
    this.rootView = rootView;
    this.allSetText = allSetText;
    this.centerText = centerText;
    this.circleCheck = circleCheck;
    this.closeButton = closeButton;
    this.copyPostLinkButton = copyPostLinkButton;
    this.facebookButton = facebookButton;
    this.facebookCreatorWeb = facebookCreatorWeb;
    this.facebookIcon = facebookIcon;
    this.headerSeparator = headerSeparator;
    this.headings = headings;
    this.instagramButton = instagramButton;
    this.instagramCreatorWeb = instagramCreatorWeb;
    this.instagramIcon = instagramIcon;
    this.pinterestButton = pinterestButton;
    this.pinterestCreatorWeb = pinterestCreatorWeb;
    this.pinterestIcon = pinterestIcon;
    this.remainderOfBottomSheet = remainderOfBottomSheet;
    this.scrollview = scrollview;
    this.shareCreatorWeb = shareCreatorWeb;
    this.snapchatButton = snapchatButton;
    this.snapchatCreatorWeb = snapchatCreatorWeb;
    this.snapchatIcon = snapchatIcon;
    this.socialChannelsText = socialChannelsText;
    this.topLayout = topLayout;
    this.xButton = xButton;
    this.xCreatorWeb = xCreatorWeb;
    this.xIcon = xIcon;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers can use layout-specific
   * API on the root without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container; use the
   * three-argument overload when the view will be added to a known parent.
   */
  @NonNull
  public static ShareLtkFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent: with null, parent.addView throws
   * NullPointerException once inflation has already finished.
   */
  @NonNull
  public static ShareLtkFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout params are built for that container, but
    // attachment is always false here so inflate returns the layout's own root rather than the
    // parent; attaching is done by hand below.
    View root = inflater.inflate(R.layout.share_ltk_fragment, parent, false);
    if (attachToParent) {
      // Added after inflation and before bind, so by the time bind runs the view is already in the
      // parent's hierarchy when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds the expected ids, whether it came from inflate or from an
   * existing hierarchy. It throws NullPointerException if a required child is missing, and
   * ClassCastException if the root or a found view is not of the declared type.
   */
  @NonNull
  public static ShareLtkFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block used as a jump target: every failed lookup breaks out of it to the shared
    // error path below. Only a complete set of views reaches the return inside it.
    missingId: {
      // Each id is stored before its lookup, so when a lookup fails, id still holds the id that
      // failed. Lookups run in this order, and only the first missing id is ever reported.
      id = R.id.all_set_text;
      TextView allSetText = ViewBindings.findChildViewById(rootView, id);
      if (allSetText == null) {
        break missingId;
      }

      id = R.id.center_text;
      TextView centerText = ViewBindings.findChildViewById(rootView, id);
      if (centerText == null) {
        break missingId;
      }

      id = R.id.circle_check;
      ImageView circleCheck = ViewBindings.findChildViewById(rootView, id);
      if (circleCheck == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.copyPostLinkButton;
      TextView copyPostLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (copyPostLinkButton == null) {
        break missingId;
      }

      id = R.id.facebook_button;
      TextView facebookButton = ViewBindings.findChildViewById(rootView, id);
      if (facebookButton == null) {
        break missingId;
      }

      id = R.id.facebook_creator_web;
      ImageView facebookCreatorWeb = ViewBindings.findChildViewById(rootView, id);
      if (facebookCreatorWeb == null) {
        break missingId;
      }

      id = R.id.facebook_icon;
      ImageView facebookIcon = ViewBindings.findChildViewById(rootView, id);
      if (facebookIcon == null) {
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

      id = R.id.instagram_button;
      TextView instagramButton = ViewBindings.findChildViewById(rootView, id);
      if (instagramButton == null) {
        break missingId;
      }

      id = R.id.instagram_creator_web;
      ImageView instagramCreatorWeb = ViewBindings.findChildViewById(rootView, id);
      if (instagramCreatorWeb == null) {
        break missingId;
      }

      id = R.id.instagram_icon;
      ImageView instagramIcon = ViewBindings.findChildViewById(rootView, id);
      if (instagramIcon == null) {
        break missingId;
      }

      id = R.id.pinterest_button;
      TextView pinterestButton = ViewBindings.findChildViewById(rootView, id);
      if (pinterestButton == null) {
        break missingId;
      }

      id = R.id.pinterest_creator_web;
      ImageView pinterestCreatorWeb = ViewBindings.findChildViewById(rootView, id);
      if (pinterestCreatorWeb == null) {
        break missingId;
      }

      id = R.id.pinterest_icon;
      ImageView pinterestIcon = ViewBindings.findChildViewById(rootView, id);
      if (pinterestIcon == null) {
        break missingId;
      }

      id = R.id.remainderOfBottomSheet;
      LinearLayout remainderOfBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (remainderOfBottomSheet == null) {
        break missingId;
      }

      id = R.id.scrollview;
      ScrollView scrollview = ViewBindings.findChildViewById(rootView, id);
      if (scrollview == null) {
        break missingId;
      }

      id = R.id.shareCreatorWeb;
      LinearLayout shareCreatorWeb = ViewBindings.findChildViewById(rootView, id);
      if (shareCreatorWeb == null) {
        break missingId;
      }

      id = R.id.snapchat_button;
      TextView snapchatButton = ViewBindings.findChildViewById(rootView, id);
      if (snapchatButton == null) {
        break missingId;
      }

      id = R.id.snapchat_creator_web;
      ImageView snapchatCreatorWeb = ViewBindings.findChildViewById(rootView, id);
      if (snapchatCreatorWeb == null) {
        break missingId;
      }

      id = R.id.snapchat_icon;
      ImageView snapchatIcon = ViewBindings.findChildViewById(rootView, id);
      if (snapchatIcon == null) {
        break missingId;
      }

      id = R.id.social_channels_text;
      TextView socialChannelsText = ViewBindings.findChildViewById(rootView, id);
      if (socialChannelsText == null) {
        break missingId;
      }

      // Cast, not looked up, so id is not updated here. A root that is not a ConstraintLayout
      // throws ClassCastException at this line, before the three views after it are checked at
      // all.
      ConstraintLayout topLayout = (ConstraintLayout) rootView;

      id = R.id.x_button;
      TextView xButton = ViewBindings.findChildViewById(rootView, id);
      if (xButton == null) {
        break missingId;
      }

      id = R.id.x_creator_web;
      ImageView xCreatorWeb = ViewBindings.findChildViewById(rootView, id);
      if (xCreatorWeb == null) {
        break missingId;
      }

      id = R.id.x_icon;
      ImageView xIcon = ViewBindings.findChildViewById(rootView, id);
      if (xIcon == null) {
        break missingId;
      }

      // Reached only when all 26 lookups succeeded; topLayout and the cast root are the same
      // object and fill two constructor slots.
      return new ShareLtkFragmentBinding((ConstraintLayout) rootView, allSetText, centerText,
          circleCheck, closeButton, copyPostLinkButton, facebookButton, facebookCreatorWeb,
          facebookIcon, headerSeparator, headings, instagramButton, instagramCreatorWeb,
          instagramIcon, pinterestButton, pinterestCreatorWeb, pinterestIcon,
          remainderOfBottomSheet, scrollview, shareCreatorWeb, snapchatButton, snapchatCreatorWeb,
          snapchatIcon, socialChannelsText, topLayout, xButton, xCreatorWeb, xIcon);
    }
    // Only reached through a break. Example: with all_set_text present but center_text absent, the
    // second check breaks, id is R.id.center_text, and getResourceName turns it into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Raised as NullPointerException, with the readable resource name rather than the raw integer
    // id so the failing view can be found in the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
