/*
 * Wraps the discover_creator_carousel_player_view layout, whose root is itself a media3 PlayerView
 * with no child views bound, so getRoot is the one access path to the player view. Both inflate
 * overloads feed the inflated root to bind.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;

public final class DiscoverCreatorCarouselPlayerViewBinding implements ViewBinding {
  @NonNull
  private final PlayerView rootView;

  private DiscoverCreatorCarouselPlayerViewBinding(@NonNull PlayerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public PlayerView getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscoverCreatorCarouselPlayerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscoverCreatorCarouselPlayerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.discover_creator_carousel_player_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscoverCreatorCarouselPlayerViewBinding bind(@NonNull View rootView) {
    // With no child lookups there is no id to report, so a null root is rejected here by name
    // instead of through a missing-id message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DiscoverCreatorCarouselPlayerViewBinding((PlayerView) rootView);
  }
}
