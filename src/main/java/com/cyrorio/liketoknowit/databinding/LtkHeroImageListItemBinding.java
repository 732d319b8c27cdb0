/*
 * Binds the ltk_hero_image_list_item layout, whose root is itself a HeroImageView with no required
 * children. bind checks the root for null and reuses it as postHeroImageView, so both fields and
 * getRoot refer to one view.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.discover.HeroImageView;

public final class LtkHeroImageListItemBinding implements ViewBinding {
  @NonNull
  private final HeroImageView rootView;

  /**
   * Same instance as rootView; no child lookup is made for it.
   */
  @NonNull
  public final HeroImageView postHeroImageView;

  private LtkHeroImageListItemBinding(@NonNull HeroImageView rootView,
      @NonNull HeroImageView postHeroImageView) {
    this.rootView = rootView;
    this.postHeroImageView = postHeroImageView;
  }

  @Override
  @NonNull
  public HeroImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static LtkHeroImageListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LtkHeroImageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ltk_hero_image_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LtkHeroImageListItemBinding bind(@NonNull View rootView) {
    // An explicit null check replaces the id lookups the other bindings use, and the message is
    // just the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a HeroImageView.
    HeroImageView postHeroImageView = (HeroImageView) rootView;

    return new LtkHeroImageListItemBinding((HeroImageView) rootView, postHeroImageView);
  }
}
