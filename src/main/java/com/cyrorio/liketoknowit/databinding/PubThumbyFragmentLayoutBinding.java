/*
 * Binds the pub_thumby_fragment_layout screen: a ConstraintLayout with a guideline, a
 * ThumbnailTimeline, a video PlayerView and an included toolbar. The toolbar's own views are
 * wrapped in a nested PubIncludeToolbarLayoutBinding. inflate creates the layout and defers to
 * bind, which checks each required id in a fixed order. bind throws a NullPointerException naming
 * the first id it cannot find, so a returned binding has no null fields.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.publisher_flow.thumby.ThumbnailTimeline;

public final class PubThumbyFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline maxDepthGuideline;

  @NonNull
  public final ConstraintLayout thumbyLayout;

  @NonNull
  public final ThumbnailTimeline timelineView;

  @NonNull
  public final PubIncludeToolbarLayoutBinding toolbarInclude;

  @NonNull
  public final PlayerView videoView;

  private PubThumbyFragmentLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline maxDepthGuideline, @NonNull ConstraintLayout thumbyLayout,
      @NonNull ThumbnailTimeline timelineView, @NonNull PubIncludeToolbarLayoutBinding toolbarInclude,
      @NonNull PlayerView videoView) {
    this.rootView = rootView;
    this.maxDepthGuideline = maxDepthGuideline;
    this.thumbyLayout = thumbyLayout;
    this.timelineView = timelineView;
    this.toolbarInclude = toolbarInclude;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubThumbyFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubThumbyFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent only supplies layout params. With attachToParent true
    // the root is added explicitly, which requires a non-null parent.
    View root = inflater.inflate(R.layout.pub_thumby_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubThumbyFragmentLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.max_depth_guideline;
      Guideline maxDepthGuideline = ViewBindings.findChildViewById(rootView, id);
      if (maxDepthGuideline == null) {
        break missingId;
      }

      // thumbyLayout is not looked up by id: it is the root itself, so the thumbyLayout field and
      // getRoot() return the same ConstraintLayout.
      ConstraintLayout thumbyLayout = (ConstraintLayout) rootView;

      id = R.id.timeline_view;
      ThumbnailTimeline timelineView = ViewBindings.findChildViewById(rootView, id);
      if (timelineView == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // The include is found by its id as a plain View. The toolbar's own children are then
      // resolved by PubIncludeToolbarLayoutBinding.bind on that view, not by this method.
      PubIncludeToolbarLayoutBinding binding_toolbarInclude = PubIncludeToolbarLayoutBinding.bind(toolbarInclude);

      id = R.id.video_view;
      PlayerView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new PubThumbyFragmentLayoutBinding((ConstraintLayout) rootView, maxDepthGuideline,
          thumbyLayout, timelineView, binding_toolbarInclude, videoView);
    }
    // This point is reached only through a break, so id still holds the lookup that failed. For
    // example, with the guideline present but timeline_view absent, the message names
    // timeline_view and the toolbar and video lookups are never attempted.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
