/*
 * Binds the extended_ltk_layout view tree: a ConstraintLayout root with fifteen required children,
 * among them caption and title text views, two Compose host views, a publisher image and a
 * like-type row. Callers get a binding from an inflate overload, which inflates and then
 * delegates, or by calling bind directly on a root inflated elsewhere. bind resolves every child
 * by id in a fixed order and builds the binding only once all are found. The first absent id
 * aborts the whole lookup with an exception that names it.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class ExtendedLtkLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView captionField;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final TextView giftGuideMoreFrom;

  @NonNull
  public final TextView giftGuideTitleField;

  @NonNull
  public final TextView likeTypeField;

  @NonNull
  public final LinearLayoutCompat likeTypeLayout;

  @NonNull
  public final ImageView likeTypeView;

  @NonNull
  public final TextView moreFromTitleField;

  /**
   * Typed as plain View, so the layout may use any view class for this id without breaking the
   * lookup.
   */
  @NonNull
  public final View moreFromTitleFieldEndLine;

  @NonNull
  public final View moreFromTitleFieldStartLine;

  @NonNull
  public final ComposeView postHeroImageView;

  /**
   * Declared with the app's own widget type, so the view found under publisher_image_view must be
   * an RsGlideImageView or a subclass of it.
   */
  @NonNull
  public final RsGlideImageView publisherImageView;

  @NonNull
  public final TextView publisherUsernameField;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final TextView visitShop;

  private ExtendedLtkLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView captionField, @NonNull ComposeView composeView,
      @NonNull TextView giftGuideMoreFrom, @NonNull TextView giftGuideTitleField,
      @NonNull TextView likeTypeField, @NonNull LinearLayoutCompat likeTypeLayout,
      @NonNull ImageView likeTypeView, @NonNull TextView moreFromTitleField,
      @NonNull View moreFromTitleFieldEndLine, @NonNull View moreFromTitleFieldStartLine,
      @NonNull ComposeView postHeroImageView, @NonNull RsGlideImageView publisherImageView,
      @NonNull TextView publisherUsernameField, @NonNull RelativeLayout relativeLayout,
      @NonNull TextView visitShop) {
    this.rootView = rootView;
    this.captionField = captionField;
    this.composeView = composeView;
    this.giftGuideMoreFrom = giftGuideMoreFrom;
    this.giftGuideTitleField = giftGuideTitleField;
    this.likeTypeField = likeTypeField;
    this.likeTypeLayout = likeTypeLayout;
    this.likeTypeView = likeTypeView;
    this.moreFromTitleField = moreFromTitleField;
    this.moreFromTitleFieldEndLine = moreFromTitleFieldEndLine;
    this.moreFromTitleFieldStartLine = moreFromTitleFieldStartLine;
    this.postHeroImageView = postHeroImageView;
    this.publisherImageView = publisherImageView;
    this.publisherUsernameField = publisherUsernameField;
    this.relativeLayout = relativeLayout;
    this.visitShop = visitShop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtendedLtkLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtendedLtkLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent while attachToRoot is false makes the inflater size the root with that
    // parent's layout params but leave it unattached. Attaching happens below only on request.
    View root = inflater.inflate(R.layout.extended_ltk_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtendedLtkLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives the lookup a single failure exit: each failed find breaks out with
    // id still set to the view that was missing, so one piece of code after the block can report
    // any of the fifteen.
    missingId: {
      id = R.id.caption_field;
      // findChildViewById returns null when no view with this id exists under the root, which is
      // the case each null check tests.
      TextView captionField = ViewBindings.findChildViewById(rootView, id);
      if (captionField == null) {
        break missingId;
      }

      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.gift_guide_more_from;
      TextView giftGuideMoreFrom = ViewBindings.findChildViewById(rootView, id);
      if (giftGuideMoreFrom == null) {
        break missingId;
      }

      id = R.id.gift_guide_title_field;
      TextView giftGuideTitleField = ViewBindings.findChildViewById(rootView, id);
      if (giftGuideTitleField == null) {
        break missingId;
      }

      id = R.id.like_type_field;
      TextView likeTypeField = ViewBindings.findChildViewById(rootView, id);
      if (likeTypeField == null) {
        break missingId;
      }

      id = R.id.like_type_layout;
      LinearLayoutCompat likeTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (likeTypeLayout == null) {
        break missingId;
      }

      id = R.id.like_type_view;
      ImageView likeTypeView = ViewBindings.findChildViewById(rootView, id);
      if (likeTypeView == null) {
        break missingId;
      }

      id = R.id.more_from_title_field;
      TextView moreFromTitleField = ViewBindings.findChildViewById(rootView, id);
      if (moreFromTitleField == null) {
        break missingId;
      }

      id = R.id.more_from_title_field_end_line;
      View moreFromTitleFieldEndLine = ViewBindings.findChildViewById(rootView, id);
      if (moreFromTitleFieldEndLine == null) {
        break missingId;
      }

      id = R.id.more_from_title_field_start_line;
      View moreFromTitleFieldStartLine = ViewBindings.findChildViewById(rootView, id);
      if (moreFromTitleFieldStartLine == null) {
        break missingId;
      }

      id = R.id.post_hero_image_view;
      ComposeView postHeroImageView = ViewBindings.findChildViewById(rootView, id);
      if (postHeroImageView == null) {
        break missingId;
      }

      id = R.id.publisher_image_view;
      // The generic result is cast to the declared local type at this assignment, so a view of
      // another class under this id throws ClassCastException here, not the missing-view
      // exception.
      RsGlideImageView publisherImageView = ViewBindings.findChildViewById(rootView, id);
      if (publisherImageView == null) {
        break missingId;
      }

      id = R.id.publisher_username_field;
      TextView publisherUsernameField = ViewBindings.findChildViewById(rootView, id);
      if (publisherUsernameField == null) {
        break missingId;
      }

      id = R.id.relative_layout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.visit_shop;
      TextView visitShop = ViewBindings.findChildViewById(rootView, id);
      if (visitShop == null) {
        break missingId;
      }

      // Runs only after all fifteen lookups succeed, so a binding never holds a null view. The
      // cast requires the root to be a ConstraintLayout.
      return new ExtendedLtkLayoutBinding((ConstraintLayout) rootView, captionField, composeView,
          giftGuideMoreFrom, giftGuideTitleField, likeTypeField, likeTypeLayout, likeTypeView,
          moreFromTitleField, moreFromTitleFieldEndLine, moreFromTitleFieldStartLine,
          postHeroImageView, publisherImageView, publisherUsernameField, relativeLayout,
          visitShop);
    }
    // Example: if caption_field and compose_view are found but gift_guide_more_from is not, id
    // holds R.id.gift_guide_more_from here. The message names that entry even when later ids are
    // missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
