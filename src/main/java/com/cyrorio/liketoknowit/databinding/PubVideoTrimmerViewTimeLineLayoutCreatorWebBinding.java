/*
 * Wraps an inflated video-trimmer timeline layout and holds typed references to its player, seek
 * bars, timeline views, labels and progress indicator. A caller either inflates the layout through
 * one of the two inflate methods, which both end in bind, or passes an already inflated root
 * straight to bind. bind looks up each required child by ID in a fixed order and builds the object
 * only if every lookup succeeds. Otherwise it throws, naming the first missing ID, so a caller
 * never receives a partially filled binding.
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
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.view.ProgressBarView;
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.view.RangeSeekBarView;
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.view.TimeLineView;

public final class PubVideoTrimmerViewTimeLineLayoutCreatorWebBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot; bind requires it to be a ConstraintLayout and
     * casts it.
     */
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
    public final ConstraintLayout timelineLayout;
    @NonNull
    public final ComposeView timelinePlaceholder;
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
    /**
     * The same object as rootView: bind casts the root itself into this field rather than
     * searching for it among the children.
     */
    @NonNull
    public final ConstraintLayout viewTimeLineLayout;

    /**
     * Private, so bind is the only way to create an instance, and bind passes only references it
     * has already checked for null.
     */
    private PubVideoTrimmerViewTimeLineLayoutCreatorWebBinding(@NonNull ConstraintLayout rootView,
            @NonNull SeekBar handlerTopView, @NonNull Guideline maxDepthGuideline, @NonNull TextView playPosition,
            @NonNull ImageView playView, @NonNull RangeSeekBarView rangeSeekbarView,
            @NonNull ConstraintLayout timelineLayout, @NonNull ComposeView timelinePlaceholder,
            @NonNull TimeLineView timelineView, @NonNull TextView trimLength, @NonNull TextView trimStartTrimEnd,
            @NonNull ProgressBarView videoProcessingIndicator, @NonNull PlayerView videoView,
            @NonNull ConstraintLayout viewTimeLineLayout) {
        this.rootView = rootView;
        this.handlerTopView = handlerTopView;
        this.maxDepthGuideline = maxDepthGuideline;
        this.playPosition = playPosition;
        this.playView = playView;
        this.rangeSeekbarView = rangeSeekbarView;
        this.timelineLayout = timelineLayout;
        this.timelinePlaceholder = timelinePlaceholder;
        this.timelineView = timelineView;
        this.trimLength = trimLength;
        this.trimStartTrimEnd = trimStartTrimEnd;
        this.videoProcessingIndicator = videoProcessingIndicator;
        this.videoView = videoView;
        this.viewTimeLineLayout = viewTimeLineLayout;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and does not attach, so the caller must add getRoot() to a view
     * hierarchy itself.
     */
    @NonNull
    public static PubVideoTrimmerViewTimeLineLayoutCreatorWebBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PubVideoTrimmerViewTimeLineLayoutCreatorWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent while giving false here lets the inflater build layout parameters
        // from the parent without attaching the view; attaching, if wanted, is done separately
        // below.
        View root = inflater.inflate(R.layout.pub_video_trimmer_view_time_line_layout_creator_web, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PubVideoTrimmerViewTimeLineLayoutCreatorWebBinding bind(@NonNull View rootView) {
        // Always holds the ID of the most recent lookup, so after a break it names exactly the
        // view that was not found.
        int id;
        // Each failed lookup jumps past the return to the error path below the block. The checks
        // run in a fixed order, so if both play_view and trim_length are absent, only play_view is
        // reported because it is checked first.
        missingId: {
            id = R.id.handler_top_view;
            // findChildViewById searches the root's descendants, not the root itself, and returns
            // null when the ID is absent or the root has no children.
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

            id = R.id.timeline_layout;
            ConstraintLayout timelineLayout = ViewBindings.findChildViewById(rootView, id);
            if (timelineLayout == null) {
                break missingId;
            }

            id = R.id.timeline_placeholder;
            ComposeView timelinePlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (timelinePlaceholder == null) {
                break missingId;
            }

            id = R.id.timeline_view;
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

            // A ClassCastException is thrown here instead of the missing-view error if the root is
            // not a ConstraintLayout.
            ConstraintLayout viewTimeLineLayout = (ConstraintLayout) rootView;

            return new PubVideoTrimmerViewTimeLineLayoutCreatorWebBinding((ConstraintLayout) rootView, handlerTopView,
                    maxDepthGuideline, playPosition, playView, rangeSeekbarView, timelineLayout, timelinePlaceholder,
                    timelineView, trimLength, trimStartTrimEnd, videoProcessingIndicator, videoView, viewTimeLineLayout);
        }
        // getResourceName turns the numeric ID into its readable package:id/entry form so the
        // message identifies the layout element.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
