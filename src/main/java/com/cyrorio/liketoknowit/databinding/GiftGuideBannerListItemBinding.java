/*
 * Binds a list item whose root is itself a GiftGuideShopNowBannerView; inflate builds it and bind
 * wraps it with no child lookups, so both fields hold the same banner.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.hashtags.giftguides.shopnowbanner.GiftGuideShopNowBannerView;

public final class GiftGuideBannerListItemBinding implements ViewBinding {
  @NonNull
  private final GiftGuideShopNowBannerView rootView;

  @NonNull
  public final GiftGuideShopNowBannerView banner;

  private GiftGuideBannerListItemBinding(@NonNull GiftGuideShopNowBannerView rootView,
      @NonNull GiftGuideShopNowBannerView banner) {
    this.rootView = rootView;
    this.banner = banner;
  }

  @Override
  @NonNull
  public GiftGuideShopNowBannerView getRoot() {
    return rootView;
  }

  @NonNull
  public static GiftGuideBannerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GiftGuideBannerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, since the view is added by hand after
    // inflating detached.
    View root = inflater.inflate(R.layout.gift_guide_banner_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftGuideBannerListItemBinding bind(@NonNull View rootView) {
    // Without this check, a null root would pass the casts below and be stored in both fields;
    // here it fails at once with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here, so the layout's root must be a
    // GiftGuideShopNowBannerView or a subclass.
    GiftGuideShopNowBannerView banner = (GiftGuideShopNowBannerView) rootView;
    return new GiftGuideBannerListItemBinding((GiftGuideShopNowBannerView) rootView, banner);
  }
}
