/*
 * Binds the R.layout.shop_my_gift_guides_layout layout to typed references for a hero image,
 * title, subtitle and shop-now texts, a View named guide and an inner ConstraintLayout. The
 * inflate overloads inflate the layout and pass the root to bind. bind checks each required child
 * by id, then builds the instance or throws naming the first missing id. The giftGuidesLayout
 * field is the root itself, not a child.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class ShopMyGiftGuidesLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RsGlideImageView giftGuidesHeroImage;

  /**
   * Same object as rootView: bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout giftGuidesLayout;

  @NonNull
  public final TextView giftGuidesShopNow;

  @NonNull
  public final TextView giftGuidesSubtitle;

  @NonNull
  public final TextView giftGuidesTitle;

  @NonNull
  public final View guide;

  @NonNull
  public final ConstraintLayout mainLayout;

  /**
   * Private; bind calls it only after every lookup has returned non-null. rootView and
   * giftGuidesLayout receive the same instance.
   */
  private ShopMyGiftGuidesLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RsGlideImageView giftGuidesHeroImage,
      @NonNull ConstraintLayout giftGuidesLayout, @NonNull TextView giftGuidesShopNow,
      @NonNull TextView giftGuidesSubtitle, @NonNull TextView giftGuidesTitle,
      @NonNull View guide, @NonNull ConstraintLayout mainLayout) {
    this.rootView = rootView;
    this.giftGuidesHeroImage = giftGuidesHeroImage;
    this.giftGuidesLayout = giftGuidesLayout;
    this.giftGuidesShopNow = giftGuidesShopNow;
    this.giftGuidesSubtitle = giftGuidesSubtitle;
    this.giftGuidesTitle = giftGuidesTitle;
    this.guide = guide;
    this.mainLayout = mainLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShopMyGiftGuidesLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShopMyGiftGuidesLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachToParent true with a null parent makes
    // the addView call below throw NullPointerException.
    View root = inflater.inflate(R.layout.shop_my_gift_guides_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails with NullPointerException naming the first missing id, or ClassCastException if the root
   * is not a ConstraintLayout.
   */
  @NonNull
  public static ShopMyGiftGuidesLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.gift_guides_hero_image;
      RsGlideImageView giftGuidesHeroImage = ViewBindings.findChildViewById(rootView, id);
      if (giftGuidesHeroImage == null) {
        break missingId;
      }

      // A cast rather than a lookup, so id still holds R.id.gift_guides_hero_image here. A root of
      // the wrong type throws ClassCastException at this line, before the remaining four ids are
      // checked.
      ConstraintLayout giftGuidesLayout = (ConstraintLayout) rootView;

      id = R.id.gift_guides_shop_now;
      TextView giftGuidesShopNow = ViewBindings.findChildViewById(rootView, id);
      if (giftGuidesShopNow == null) {
        break missingId;
      }

      id = R.id.gift_guides_subtitle;
      TextView giftGuidesSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (giftGuidesSubtitle == null) {
        break missingId;
      }

      id = R.id.gift_guides_title;
      TextView giftGuidesTitle = ViewBindings.findChildViewById(rootView, id);
      if (giftGuidesTitle == null) {
        break missingId;
      }

      id = R.id.guide;
      View guide = ViewBindings.findChildViewById(rootView, id);
      if (guide == null) {
        break missingId;
      }

      id = R.id.main_layout;
      ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the root is cast again for the rootView
      // slot, giving the same object as giftGuidesLayout.
      return new ShopMyGiftGuidesLayoutBinding((ConstraintLayout) rootView, giftGuidesHeroImage,
          giftGuidesLayout, giftGuidesShopNow, giftGuidesSubtitle, giftGuidesTitle, guide,
          mainLayout);
    }
    // id holds whichever lookup failed last before the break, because each assignment precedes its
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
