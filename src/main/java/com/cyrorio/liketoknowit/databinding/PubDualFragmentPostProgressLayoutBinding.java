/*
 * Wraps one inflated instance of the pub_dual__fragment_post_progress_layout resource and exposes
 * its views as typed, non-null final fields, so callers need no findViewById calls. Both inflate
 * overloads end in bind, which looks up every required child by id in a fixed order, keeps each in
 * a local, and passes them all to the private constructor in one call. If any lookup returns null,
 * bind stops at that point and throws, so a binding object only exists with every field set. The
 * root must be a ConstraintLayout, and it is stored twice, as rootView and as topLayout.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.cyrorio.liketoknowit.R;

public final class PubDualFragmentPostProgressLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; it is the same object as topLayout, because
   * bind passes the cast rootView for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like every public field here, this is never null on a built binding, because bind refuses to
   * construct one when its lookup fails.
   */
  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final ConstraintLayout animationLayout;

  @NonNull
  public final View blockAllInput;

  @NonNull
  public final TextView centerText;

  @NonNull
  public final TextView facebookButton;

  @NonNull
  public final ImageView facebookIcon;

  @NonNull
  public final TextView goToFeed;

  @NonNull
  public final TextView goToScheduledPost;

  @NonNull
  public final View headerSeparator;

  @NonNull
  public final RelativeLayout headings;

  @NonNull
  public final ConstraintLayout imageFinishedShareLayout;

  @NonNull
  public final TextView info;

  @NonNull
  public final TextView instagramButton;

  @NonNull
  public final ImageView instagramIcon;

  @NonNull
  public final TextView leftText;

  @NonNull
  public final TextView ltkAppText;

  @NonNull
  public final TextView ltkWidgetText;

  @NonNull
  public final TextView nowLiveText;

  @NonNull
  public final TextView pinterestButton;

  @NonNull
  public final ImageView pinterestIcon;

  @NonNull
  public final TextView postLinkCopiedText;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView rightText;

  @NonNull
  public final RelativeLayout scheduledFinishedGoToFeedLayout;

  @NonNull
  public final ImageView scheduledSuccessImage;

  @NonNull
  public final TextView scheduledSuccessMessage;

  @NonNull
  public final TextView scheduledSuccessTime;

  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final TextView snapchatButton;

  @NonNull
  public final ImageView snapchatIcon;

  @NonNull
  public final ImageView successImage;

  /**
   * Not looked up by id: bind fills it with the root view itself, so it is identical to rootView
   * rather than a child of it.
   */
  @NonNull
  public final ConstraintLayout topLayout;

  @NonNull
  public final ConstraintLayout videoFinishedGoToFeedLayout;

  @NonNull
  public final TextView woohoo;

  @NonNull
  public final TextView xButton;

  @NonNull
  public final ImageView xIcon;

  /**
   * Private so that instances come only from bind, which has already checked each argument for
   * null; this constructor only stores references. The argument order must match the call in bind
   * exactly, since many parameters share a type (TextView, ImageView) and a swap would still
   * compile but wire the wrong views.
   */
  private PubDualFragmentPostProgressLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animation, @NonNull ConstraintLayout animationLayout,
      @NonNull View blockAllInput, @NonNull TextView centerText, @NonNull TextView facebookButton,
      @NonNull ImageView facebookIcon, @NonNull TextView goToFeed,
      @NonNull TextView goToScheduledPost, @NonNull View headerSeparator,
      @NonNull RelativeLayout headings, @NonNull ConstraintLayout imageFinishedShareLayout,
      @NonNull TextView info, @NonNull TextView instagramButton, @NonNull ImageView instagramIcon,
      @NonNull TextView leftText, @NonNull TextView ltkAppText, @NonNull TextView ltkWidgetText,
      @NonNull TextView nowLiveText, @NonNull TextView pinterestButton,
      @NonNull ImageView pinterestIcon, @NonNull TextView postLinkCopiedText,
      @NonNull TextView progressText, @NonNull TextView rightText,
      @NonNull RelativeLayout scheduledFinishedGoToFeedLayout,
      @NonNull ImageView scheduledSuccessImage, @NonNull TextView scheduledSuccessMessage,
      @NonNull TextView scheduledSuccessTime, @NonNull ScrollView scrollview,
      @NonNull TextView snapchatButton, @NonNull ImageView snapchatIcon,
      @NonNull ImageView successImage, @NonNull ConstraintLayout topLayout,
      @NonNull ConstraintLayout videoFinishedGoToFeedLayout, @NonNull TextView woohoo,
      @NonNull TextView xButton, @NonNull ImageView xIcon) {
    this.rootView = rootView;
    this.animation = animation;
    this.animationLayout = animationLayout;
    this.blockAllInput = blockAllInput;
    this.centerText = centerText;
    this.facebookButton = facebookButton;
    this.facebookIcon = facebookIcon;
    this.goToFeed = goToFeed;
    this.goToScheduledPost = goToScheduledPost;
    this.headerSeparator = headerSeparator;
    this.headings = headings;
    this.imageFinishedShareLayout = imageFinishedShareLayout;
    this.info = info;
    this.instagramButton = instagramButton;
    this.instagramIcon = instagramIcon;
    this.leftText = leftText;
    this.ltkAppText = ltkAppText;
    this.ltkWidgetText = ltkWidgetText;
    this.nowLiveText = nowLiveText;
    this.pinterestButton = pinterestButton;
    this.pinterestIcon = pinterestIcon;
    this.postLinkCopiedText = postLinkCopiedText;
    this.progressText = progressText;
    this.rightText = rightText;
    this.scheduledFinishedGoToFeedLayout = scheduledFinishedGoToFeedLayout;
    this.scheduledSuccessImage = scheduledSuccessImage;
    this.scheduledSuccessMessage = scheduledSuccessMessage;
    this.scheduledSuccessTime = scheduledSuccessTime;
    this.scrollview = scrollview;
    this.snapchatButton = snapchatButton;
    this.snapchatIcon = snapchatIcon;
    this.successImage = successImage;
    this.topLayout = topLayout;
    this.videoFinishedGoToFeedLayout = videoFinishedGoToFeedLayout;
    this.woohoo = woohoo;
    this.xButton = xButton;
    this.xIcon = xIcon;
  }

  /**
   * Returns the ConstraintLayout that bind received, typed narrowly so callers can use
   * ConstraintLayout methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Overload for when there is no parent: the root gets no layout params from a parent and is not
   * attached, so the caller adds getRoot() to a hierarchy itself.
   */
  @NonNull
  public static PubDualFragmentPostProgressLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubDualFragmentPostProgressLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the returned View is the layout root and not the
    // parent; a non-null parent still lets LayoutInflater build layout params for the root from
    // the parent's type.
    View root = inflater.inflate(R.layout.pub_dual__fragment_post_progress_layout, parent, false);
    // Attaching is done by hand after inflation; with attachToParent true the parent must be
    // non-null, otherwise addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflated and externally supplied views go through the same id checks.
    return bind(root);
  }

  /**
   * Builds a binding around a view already inflated from this layout. Each child is fetched with
   * ViewBindings.findChildViewById, which searches the descendants of rootView; a null result
   * means that id is absent. Casting rootView to ConstraintLayout throws ClassCastException if the
   * root has another type.
   */
  @NonNull
  public static PubDualFragmentPostProgressLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step assigns id before its lookup, so after a break id still holds the id that failed.
    // The lookup order therefore decides which id is reported when several are missing: with both
    // animation and x_icon absent, the error names animation.
    missingId: {
      id = R.id.animation;
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.animation_layout;
      ConstraintLayout animationLayout = ViewBindings.findChildViewById(rootView, id);
      if (animationLayout == null) {
        break missingId;
      }

      id = R.id.block_all_input;
      View blockAllInput = ViewBindings.findChildViewById(rootView, id);
      if (blockAllInput == null) {
        break missingId;
      }

      id = R.id.center_text;
      TextView centerText = ViewBindings.findChildViewById(rootView, id);
      if (centerText == null) {
        break missingId;
      }

      id = R.id.facebook_button;
      TextView facebookButton = ViewBindings.findChildViewById(rootView, id);
      if (facebookButton == null) {
        break missingId;
      }

      id = R.id.facebook_icon;
      ImageView facebookIcon = ViewBindings.findChildViewById(rootView, id);
      if (facebookIcon == null) {
        break missingId;
      }

      id = R.id.go_to_feed;
      TextView goToFeed = ViewBindings.findChildViewById(rootView, id);
      if (goToFeed == null) {
        break missingId;
      }

      id = R.id.go_to_scheduled_post;
      TextView goToScheduledPost = ViewBindings.findChildViewById(rootView, id);
      if (goToScheduledPost == null) {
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

      id = R.id.image_finished_share_layout;
      ConstraintLayout imageFinishedShareLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageFinishedShareLayout == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.instagram_button;
      TextView instagramButton = ViewBindings.findChildViewById(rootView, id);
      if (instagramButton == null) {
        break missingId;
      }

      id = R.id.instagram_icon;
      ImageView instagramIcon = ViewBindings.findChildViewById(rootView, id);
      if (instagramIcon == null) {
        break missingId;
      }

      id = R.id.left_text;
      TextView leftText = ViewBindings.findChildViewById(rootView, id);
      if (leftText == null) {
        break missingId;
      }

      id = R.id.ltk_app_text;
      TextView ltkAppText = ViewBindings.findChildViewById(rootView, id);
      if (ltkAppText == null) {
        break missingId;
      }

      id = R.id.ltk_widget_text;
      TextView ltkWidgetText = ViewBindings.findChildViewById(rootView, id);
      if (ltkWidgetText == null) {
        break missingId;
      }

      id = R.id.now_live_text;
      TextView nowLiveText = ViewBindings.findChildViewById(rootView, id);
      if (nowLiveText == null) {
        break missingId;
      }

      id = R.id.pinterest_button;
      TextView pinterestButton = ViewBindings.findChildViewById(rootView, id);
      if (pinterestButton == null) {
        break missingId;
      }

      id = R.id.pinterest_icon;
      ImageView pinterestIcon = ViewBindings.findChildViewById(rootView, id);
      if (pinterestIcon == null) {
        break missingId;
      }

      id = R.id.post_link_copied_text;
      TextView postLinkCopiedText = ViewBindings.findChildViewById(rootView, id);
      if (postLinkCopiedText == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.right_text;
      TextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      id = R.id.scheduled_finished_go_to_feed_layout;
      RelativeLayout scheduledFinishedGoToFeedLayout = ViewBindings.findChildViewById(rootView, id);
      if (scheduledFinishedGoToFeedLayout == null) {
        break missingId;
      }

      id = R.id.scheduled_success_image;
      ImageView scheduledSuccessImage = ViewBindings.findChildViewById(rootView, id);
      if (scheduledSuccessImage == null) {
        break missingId;
      }

      id = R.id.scheduled_success_message;
      TextView scheduledSuccessMessage = ViewBindings.findChildViewById(rootView, id);
      if (scheduledSuccessMessage == null) {
        break missingId;
      }

      id = R.id.scheduled_success_time;
      TextView scheduledSuccessTime = ViewBindings.findChildViewById(rootView, id);
      if (scheduledSuccessTime == null) {
        break missingId;
      }

      id = R.id.scrollview;
      ScrollView scrollview = ViewBindings.findChildViewById(rootView, id);
      if (scrollview == null) {
        break missingId;
      }

      id = R.id.snapchat_button;
      TextView snapchatButton = ViewBindings.findChildViewById(rootView, id);
      if (snapchatButton == null) {
        break missingId;
      }

      id = R.id.snapchat_icon;
      ImageView snapchatIcon = ViewBindings.findChildViewById(rootView, id);
      if (snapchatIcon == null) {
        break missingId;
      }

      id = R.id.success_image;
      ImageView successImage = ViewBindings.findChildViewById(rootView, id);
      if (successImage == null) {
        break missingId;
      }

      // The root itself, so no id is set or checked here; because this cast comes after the
      // earlier lookups, a missing earlier view is reported before a wrong root type would be.
      ConstraintLayout topLayout = (ConstraintLayout) rootView;

      id = R.id.video_finished_go_to_feed_layout;
      ConstraintLayout videoFinishedGoToFeedLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoFinishedGoToFeedLayout == null) {
        break missingId;
      }

      id = R.id.woohoo;
      TextView woohoo = ViewBindings.findChildViewById(rootView, id);
      if (woohoo == null) {
        break missingId;
      }

      id = R.id.x_button;
      TextView xButton = ViewBindings.findChildViewById(rootView, id);
      if (xButton == null) {
        break missingId;
      }

      id = R.id.x_icon;
      ImageView xIcon = ViewBindings.findChildViewById(rootView, id);
      if (xIcon == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; rootView is cast again for the first argument
      // and so is the same object as topLayout.
      return new PubDualFragmentPostProgressLayoutBinding((ConstraintLayout) rootView, animation,
          animationLayout, blockAllInput, centerText, facebookButton, facebookIcon, goToFeed,
          goToScheduledPost, headerSeparator, headings, imageFinishedShareLayout, info,
          instagramButton, instagramIcon, leftText, ltkAppText, ltkWidgetText, nowLiveText,
          pinterestButton, pinterestIcon, postLinkCopiedText, progressText, rightText,
          scheduledFinishedGoToFeedLayout, scheduledSuccessImage, scheduledSuccessMessage,
          scheduledSuccessTime, scrollview, snapchatButton, snapchatIcon, successImage, topLayout,
          videoFinishedGoToFeedLayout, woohoo, xButton, xIcon);
    }
    // Runs only after a break; getResourceName turns the numeric id into its package:type/entry
    // name, for instance one ending in id/scrollview, so the message is readable. If the resources
    // cannot resolve the id, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that does not match the binding fails here, at bind time, instead of leaving a null
    // field to fail later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
