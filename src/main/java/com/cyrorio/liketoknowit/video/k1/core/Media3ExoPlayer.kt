/*
 * Assembles one media3 ExoPlayer from injected parts and keeps it in the p property. The player is
 * built once, in the constructor, so every part must be ready when this wrapper is created. The
 * same player lives as long as the wrapper does.
 */
package com.cyrorio.liketoknowit.video.k1.core

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.util.Clock
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.analytics.AnalyticsCollector
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.BandwidthMeter

/**
 * Builds the media3 ExoPlayer of one video player from the given parts; [p] is that player.
 */
class Media3ExoPlayer(
    context: Context,
    clock: Clock,
    renderersFactory: RenderersFactory,
    trackSelector: DefaultTrackSelector,
    loadControl: LoadControl,
    bandwidthMeter: BandwidthMeter,
    mediaSourceFactory: MediaSource.Factory,
    analyticsCollector: AnalyticsCollector,
    @C.VideoScalingMode videoScalingMode: Int
) {
    /**
     * The builder receives the renderers, media source factory, track selector, load control,
     * bandwidth meter and analytics collector in one constructor call. The clock and the video
     * scaling mode are set afterwards, and build is called exactly once.
     */
    val p: ExoPlayer = ExoPlayer.Builder(
        context,
        renderersFactory,
        mediaSourceFactory,
        trackSelector,
        loadControl,
        bandwidthMeter,
        analyticsCollector
    )
        .setClock(clock)
        .setVideoScalingMode(videoScalingMode)
        .build()
}
