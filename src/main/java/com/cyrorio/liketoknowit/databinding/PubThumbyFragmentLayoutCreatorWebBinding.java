/*
 * Binds the pub_thumby_fragment_layout_creator_web layout: a ConstraintLayout with a guideline, a
 * ThumbnailTimeline and a PlayerView, plus a ComposeView named timelinePlaceholder, and no toolbar
 * include. The inflate overloads build the view tree and call bind, which checks the required ids
 * one by one. bind returns a binding with every field non-null, or throws a NullPointerException
 * naming the first absent id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.publisher_flow.thumby.ThumbnailTimeline;

public final class PubThumbyFragmentLayoutCreatorWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline maxDepthGuideline;

  @NonNull
  public final ConstraintLayout thumbyLayout;

  @NonNull
  public final ComposeView timelinePlaceholder;

  @NonNull
  public final ThumbnailTimeline timelineView;

  @NonNull
  public final PlayerView videoView;

  private PubThumbyFragmentLayoutCreatorWebBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline maxDepthGuideline, @NonNull ConstraintLayout thumbyLayout,
      @NonNull ComposeView timelinePlaceholder, @NonNull ThumbnailTimeline timelineView,
      @NonNull PlayerView videoView) {
    this.rootView = rootView;
    this.maxDepthGuideline = maxDepthGuideline;
    this.thumbyLayout = thumbyLayout;
    this.timelinePlaceholder = timelinePlaceholder;
    this.timelineView = timelineView;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubThumbyFragmentLayoutCreatorWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubThumbyFragmentLayoutCreatorWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, with parent used only for layout params, and is added
    // explicitly when attachToParent is true. That path therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.pub_thumby_fragment_layout_creator_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubThumbyFragmentLayoutCreatorWebBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.max_depth_guideline;
      Guideline maxDepthGuideline = ViewBindings.findChildViewById(rootView, id);
      if (maxDepthGuideline == null) {
        break missingId;
      }

      // The root doubles as thumbyLayout. This cast runs before the remaining lookups, so a root
      // that is not a ConstraintLayout fails with ClassCastException even when every child id is
      // present.
      ConstraintLayout thumbyLayout = (ConstraintLayout) rootView;

      // The ComposeView is required like the other children, so a layout without
      // timeline_placeholder cannot be bound by this class.
      id = R.id.timeline_placeholder;
      ComposeView timelinePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (timelinePlaceholder == null) {
        break missingId;
      }

      id = R.id.timeline_view;
      ThumbnailTimeline timelineView = ViewBindings.findChildViewById(rootView, id);
      if (timelineView == null) {
        break missingId;
      }

      id = R.id.video_view;
      PlayerView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new PubThumbyFragmentLayoutCreatorWebBinding((ConstraintLayout) rootView,
          maxDepthGuideline, thumbyLayout, timelinePlaceholder, timelineView, videoView);
    }
    // For example, if timeline_placeholder and video_view are both absent, the message names
    // timeline_placeholder, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
