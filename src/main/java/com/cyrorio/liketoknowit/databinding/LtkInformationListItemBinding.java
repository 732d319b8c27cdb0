/*
 * Gives typed access to the views of the ltk_information_list_item layout, whose root is a
 * LinearLayout. A caller can inflate the layout, and inflate passes the new tree to bind. A caller
 * can also call bind on a tree it already has. bind looks up eleven required views by id in a
 * fixed order. It calls the private constructor only once all of them are found, so every public
 * field of a built instance refers to a view in that tree.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.compose.giftguidebanner.xmlviews.GiftGuideBannerXmlView;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class LtkInformationListItemBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot. bind never looks it up by id; it only casts it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GiftGuideBannerXmlView giftGuideBanner;

  @NonNull
  public final TextView giftGuideMoreFrom;

  @NonNull
  public final TextView likeTypeField;

  @NonNull
  public final LinearLayoutCompat likeTypeLayout;

  @NonNull
  public final ImageView likeTypeView;

  @NonNull
  public final TextView moreFromTitleField;

  @NonNull
  public final View moreFromTitleFieldEndLine;

  @NonNull
  public final View moreFromTitleFieldStartLine;

  /**
   * Image of the Publisher that created the post.
   */
  @NonNull
  public final RsGlideImageView publisherImageView;

  /**
   * Username of the Publisher that created the post.
   */
  @NonNull
  public final TextView publisherUsernameField;

  @NonNull
  public final TextView visitShop;

  private LtkInformationListItemBinding(@NonNull LinearLayout rootView,
      @NonNull GiftGuideBannerXmlView giftGuideBanner, @NonNull TextView giftGuideMoreFrom,
      @NonNull TextView likeTypeField, @NonNull LinearLayoutCompat likeTypeLayout,
      @NonNull ImageView likeTypeView, @NonNull TextView moreFromTitleField,
      @NonNull View moreFromTitleFieldEndLine, @NonNull View moreFromTitleFieldStartLine,
      @NonNull RsGlideImageView publisherImageView, @NonNull TextView publisherUsernameField,
      @NonNull TextView visitShop) {
    this.rootView = rootView;
    this.giftGuideBanner = giftGuideBanner;
    this.giftGuideMoreFrom = giftGuideMoreFrom;
    this.likeTypeField = likeTypeField;
    this.likeTypeLayout = likeTypeLayout;
    this.likeTypeView = likeTypeView;
    this.moreFromTitleField = moreFromTitleField;
    this.moreFromTitleFieldEndLine = moreFromTitleFieldEndLine;
    this.moreFromTitleFieldStartLine = moreFromTitleFieldStartLine;
    this.publisherImageView = publisherImageView;
    this.publisherUsernameField = publisherUsernameField;
    this.visitShop = visitShop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LtkInformationListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LtkInformationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout's own root rather than
    // the parent, which is the view bind needs. A non-null parent still supplies layout params for
    // that root.
    View root = inflater.inflate(R.layout.ltk_information_list_item, parent, false);
    // Attaching needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups use ViewBindings.findChildViewById, which searches the children of rootView and not
   * rootView itself, so rootView must be the ViewGroup that contains these views. Each found view
   * is assigned to a typed local, so a view of the wrong class fails with ClassCastException at
   * that step.
   */
  @NonNull
  public static LtkInformationListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.gift_guide_banner;
      GiftGuideBannerXmlView giftGuideBanner = ViewBindings.findChildViewById(rootView, id);
      if (giftGuideBanner == null) {
        break missingId;
      }

      // Suppose the banner was found but this view was not. Then id holds
      // R.id.gift_guide_more_from when the block is left, so that name is reported and the nine
      // views after it are never searched.
      id = R.id.gift_guide_more_from;
      TextView giftGuideMoreFrom = ViewBindings.findChildViewById(rootView, id);
      if (giftGuideMoreFrom == null) {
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

      id = R.id.publisher_image_view;
      RsGlideImageView publisherImageView = ViewBindings.findChildViewById(rootView, id);
      if (publisherImageView == null) {
        break missingId;
      }

      id = R.id.publisher_username_field;
      TextView publisherUsernameField = ViewBindings.findChildViewById(rootView, id);
      if (publisherUsernameField == null) {
        break missingId;
      }

      id = R.id.visit_shop;
      TextView visitShop = ViewBindings.findChildViewById(rootView, id);
      if (visitShop == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout. Any other root throws
      // ClassCastException here, but only after every lookup has passed.
      return new LtkInformationListItemBinding((LinearLayout) rootView, giftGuideBanner,
          giftGuideMoreFrom, likeTypeField, likeTypeLayout, likeTypeView, moreFromTitleField,
          moreFromTitleFieldEndLine, moreFromTitleFieldStartLine, publisherImageView,
          publisherUsernameField, visitShop);
    }
    // getResourceName turns the id held at the break into its full resource name in
    // package:type/entry form, so the message names the missing view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
