/*
 * Wraps the kohii_player_textureview layout, whose root view is a media3 PlayerView, and exposes
 * it as both getRoot() and playerView. The inflate overloads funnel into bind, which looks up no
 * children and only checks and casts the root.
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

public final class KohiiPlayerTextureviewBinding implements ViewBinding {
  @NonNull
  private final PlayerView rootView;

  /**
   * Refers to the same instance as rootView; there is no child lookup behind it.
   */
  @NonNull
  public final PlayerView playerView;

  private KohiiPlayerTextureviewBinding(@NonNull PlayerView rootView,
      @NonNull PlayerView playerView) {
    this.rootView = rootView;
    this.playerView = playerView;
  }

  @Override
  @NonNull
  public PlayerView getRoot() {
    return rootView;
  }

  @NonNull
  public static KohiiPlayerTextureviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KohiiPlayerTextureviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives correct layout params. addView below then
    // needs a non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.kohii_player_textureview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KohiiPlayerTextureviewBinding bind(@NonNull View rootView) {
    // Rejects null explicitly, because casting null would succeed silently.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is anything other than a PlayerView.
    PlayerView playerView = (PlayerView) rootView;

    return new KohiiPlayerTextureviewBinding((PlayerView) rootView, playerView);
  }
}
