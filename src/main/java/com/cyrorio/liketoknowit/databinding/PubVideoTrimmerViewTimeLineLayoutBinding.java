/*
 * Binds the pub_video_trimmer_view_time_line_layout, a ConstraintLayout that combines a
 * PlayerView, a play ImageView, a SeekBar, a RangeSeekBarView, a TimeLineView, a ProgressBarView,
 * a guideline and the TextViews playPosition, trimLength and trimStartTrimEnd. inflate creates the
 * tree and delegates to bind, which resolves ten child ids in field order. bind throws a
 * NullPointerException naming the first id that is absent. The root is exposed twice, through
 * getRoot() and through viewTimeLineLayout, and both are the same object.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.view.ProgressBarView;
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.view.RangeSeekBarView;
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.view.TimeLineView;

public final class PubVideoTrimmerViewTimeLineLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SeekBar handlerTopView;

  @NonNull
  public final Guideline maxDepthGuideline;

  @NonNull
  public final TextView playPosition;

  @NonNull
  public final ImageView playView;

  @NonNull
  public final RangeSeekBarView rangeSeekbarView;

  @NonNull
  public final TimeLineView timelineView;

  @NonNull
  public final TextView trimLength;

  @NonNull
  public final TextView trimStartTrimEnd;

  @NonNull
  public final ProgressBarView videoProcessingIndicator;

  @NonNull
  public final PlayerView videoView;

  @NonNull
  public final ConstraintLayout viewTimeLineLayout;

  /**
   * Twelve references, all non-null by the time bind calls this private constructor; rootView and
   * viewTimeLineLayout receive the same object.
   */
  private PubVideoTrimmerViewTimeLineLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull SeekBar handlerTopView, @NonNull Guideline maxDepthGuideline,
      @NonNull TextView playPosition, @NonNull ImageView playView,
      @NonNull RangeSeekBarView rangeSeekbarView, @NonNull TimeLineView timelineView,
      @NonNull TextView trimLength, @NonNull TextView trimStartTrimEnd,
      @NonNull ProgressBarView videoProcessingIndicator, @NonNull PlayerView videoView,
      @NonNull ConstraintLayout viewTimeLineLayout) {
    this.rootView = rootView;
    this.handlerTopView = handlerTopView;
    this.maxDepthGuideline = maxDepthGuideline;
    this.playPosition = playPosition;
    this.playView = playView;
    this.rangeSeekbarView = rangeSeekbarView;
    this.timelineView = timelineView;
    this.trimLength = trimLength;
    this.trimStartTrimEnd = trimStartTrimEnd;
    this.videoProcessingIndicator = videoProcessingIndicator;
    this.videoView = videoView;
    this.viewTimeLineLayout = viewTimeLineLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubVideoTrimmerViewTimeLineLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no parent layout params from the inflater and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubVideoTrimmerViewTimeLineLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, with parent used only for layout params. When attachToParent is true the
    // root is added explicitly, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pub_video_trimmer_view_time_line_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubVideoTrimmerViewTimeLineLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.handler_top_view;
      // handler_top_view is checked first, so it is the id named when the layout lacks every
      // child.
      SeekBar handlerTopView = ViewBindings.findChildViewById(rootView, id);
      if (handlerTopView == null) {
        break missingId;
      }

      id = R.id.max_depth_guideline;
      Guideline maxDepthGuideline = ViewBindings.findChildViewById(rootView, id);
      if (maxDepthGuideline == null) {
        break missingId;
      }

      id = R.id.play_position;
      TextView playPosition = ViewBindings.findChildViewById(rootView, id);
      if (playPosition == null) {
        break missingId;
      }

      id = R.id.play_view;
      ImageView playView = ViewBindings.findChildViewById(rootView, id);
      if (playView == null) {
        break missingId;
      }

      id = R.id.range_seekbar_view;
      RangeSeekBarView rangeSeekbarView = ViewBindings.findChildViewById(rootView, id);
      if (rangeSeekbarView == null) {
        break missingId;
      }

      id = R.id.timeline_view;
      // findChildViewById's generic result is assigned without an explicit cast, so a view with
      // this id but of a class other than TimeLineView fails here with ClassCastException.
      TimeLineView timelineView = ViewBindings.findChildViewById(rootView, id);
      if (timelineView == null) {
        break missingId;
      }

      id = R.id.trim_length;
      TextView trimLength = ViewBindings.findChildViewById(rootView, id);
      if (trimLength == null) {
        break missingId;
      }

      id = R.id.trim_start_trim_end;
      TextView trimStartTrimEnd = ViewBindings.findChildViewById(rootView, id);
      if (trimStartTrimEnd == null) {
        break missingId;
      }

      id = R.id.video_processing_indicator;
      ProgressBarView videoProcessingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (videoProcessingIndicator == null) {
        break missingId;
      }

      id = R.id.video_view;
      PlayerView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The root-as-field cast comes after all lookups, so a missing child is reported before any
      // ClassCastException from a wrong root type.
      ConstraintLayout viewTimeLineLayout = (ConstraintLayout) rootView;

      return new PubVideoTrimmerViewTimeLineLayoutBinding((ConstraintLayout) rootView,
          handlerTopView, maxDepthGuideline, playPosition, playView, rangeSeekbarView,
          timelineView, trimLength, trimStartTrimEnd, videoProcessingIndicator, videoView,
          viewTimeLineLayout);
    }
    // For example, with handler_top_view present and max_depth_guideline missing, id equals
    // R.id.max_depth_guideline and the remaining eight lookups are skipped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
