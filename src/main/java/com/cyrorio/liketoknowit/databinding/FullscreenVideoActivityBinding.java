/*
 * Gives one object for the fullscreen video layout: a FrameLayout root, a ComposeView and a media3
 * PlayerView. inflate builds the tree and passes it to bind. bind resolves both children and
 * throws naming the first missing id, so every returned binding has all fields set.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class FullscreenVideoActivityBinding implements ViewBinding {
  /**
   * Same object as layout, because bind stores the root in both.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final FrameLayout layout;

  @NonNull
  public final PlayerView videoView;

  private FullscreenVideoActivityBinding(@NonNull FrameLayout rootView,
      @NonNull ComposeView composeView, @NonNull FrameLayout layout, @NonNull PlayerView videoView) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.layout = layout;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullscreenVideoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullscreenVideoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the parent gives only layout params; a true attachToParent requires a
    // non-null parent for the addView below.
    View root = inflater.inflate(R.layout.fullscreen_video_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullscreenVideoActivityBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.compose_view;
      // Checked first, so if compose_view and video_view are both absent, compose_view is named.
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      // The cast comes after the first lookup, so a missing compose_view is reported even if the
      // root is not a FrameLayout.
      FrameLayout layout = (FrameLayout) rootView;

      id = R.id.video_view;
      PlayerView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new FullscreenVideoActivityBinding((FrameLayout) rootView, composeView, layout,
          videoView);
    }
    // id is the one left by the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
