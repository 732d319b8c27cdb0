/*
 * Binds a banner ad item: a ConstraintLayout root holding an image view of the project's own type
 * and a remove button. inflate builds the tree and calls bind, which finds the two children and
 * uses the root itself for the third field.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class BannerAdItemViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RsGlideImageView bannerAd;

  /**
   * The same object as rootView, so changes through either reference affect one view.
   */
  @NonNull
  public final ConstraintLayout listWithPullToRefreshLayout;

  @NonNull
  public final ImageView removeAd;

  private BannerAdItemViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RsGlideImageView bannerAd,
      @NonNull ConstraintLayout listWithPullToRefreshLayout, @NonNull ImageView removeAd) {
    this.rootView = rootView;
    this.bannerAd = bannerAd;
    this.listWithPullToRefreshLayout = listWithPullToRefreshLayout;
    this.removeAd = removeAd;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerAdItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerAdItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so the returned view is the item root. When asked, attaching is
    // done by hand on a parent that must be non-null.
    View root = inflater.inflate(R.layout.banner_ad_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerAdItemViewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    missingId: {
      id = R.id.banner_ad;
      RsGlideImageView bannerAd = ViewBindings.findChildViewById(rootView, id);
      if (bannerAd == null) {
        break missingId;
      }

      // Taken from the root by cast instead of a lookup, because child lookups never match the
      // root. For the same reason it can never be the ID reported as missing.
      ConstraintLayout listWithPullToRefreshLayout = (ConstraintLayout) rootView;

      id = R.id.remove_ad;
      ImageView removeAd = ViewBindings.findChildViewById(rootView, id);
      if (removeAd == null) {
        break missingId;
      }

      // Both ConstraintLayout arguments are the same cast of rootView.
      return new BannerAdItemViewBinding((ConstraintLayout) rootView, bannerAd,
          listWithPullToRefreshLayout, removeAd);
    }
    // Names the failed lookup, banner_ad or remove_ad, in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
