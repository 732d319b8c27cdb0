/*
 * Attaches a bandwidth meter to a Media3 player builder and caps or restores a player's video
 * track limits from a network speed value. The two apply functions share one path: the first reads
 * the current CoilNetworkOptimizer.networkSpeed value and passes it to the speed-explicit one.
 * observeLowDataTrackSelector repeats that call for each collected speed until its returned Job is
 * cancelled. The builder step and the track-limit step are separate, so a caller needs both.
 */
package com.cyrorio.liketoknowit.video.cache

import android.content.Context
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.cyrorio.liketoknowit.account.auth0.network.CoilNetworkOptimizer
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber

object LowDataExoPlayerOverlay {
    /**
     * Overlay bandwidth meter for Media3 players configured elsewhere.
     *
     * The track selector adjustment is applied separately by each caller.
     */
    fun withLowDataOverlay(builder: ExoPlayer.Builder, context: Context): ExoPlayer.Builder {
        // SharedBandwidthMeter returns one process-wide meter when its own flag is on, or a new
        // meter on each call otherwise.
        return builder.setBandwidthMeter(SharedBandwidthMeter.getInstance(context))
    }

    /**
     * Apply the slow-network video cap to an active player from the
     * current [CoilNetworkOptimizer.networkSpeed] value.
     */
    fun Player.applyLowDataTrackSelectorIfSlow(
        slowMaxWidth: Int = DEFAULT_SLOW_MAX_WIDTH,
        slowMaxHeight: Int = DEFAULT_SLOW_MAX_HEIGHT,
        slowMaxBitrate: Int = DEFAULT_SLOW_MAX_BITRATE,
        restoreMaxWidth: Int? = null,
        restoreMaxHeight: Int? = null,
        restoreMaxBitrate: Int = Int.MAX_VALUE,
        callerTag: String = "shared-overlay",
    ) {
        applyLowDataTrackSelectorForSpeed(
            speed = CoilNetworkOptimizer.networkSpeed.value,
            slowMaxWidth = slowMaxWidth,
            slowMaxHeight = slowMaxHeight,
            slowMaxBitrate = slowMaxBitrate,
            restoreMaxWidth = restoreMaxWidth,
            restoreMaxHeight = restoreMaxHeight,
            restoreMaxBitrate = restoreMaxBitrate,
            callerTag = callerTag,
        )
    }

    /**
     * Speed-explicit overlay adjustment. Caps video size and bitrate on
     * SLOW, otherwise restores the given (or unbounded) limits.
     */
    fun Player.applyLowDataTrackSelectorForSpeed(
        speed: CoilNetworkOptimizer.NetworkSpeed,
        slowMaxWidth: Int = DEFAULT_SLOW_MAX_WIDTH,
        slowMaxHeight: Int = DEFAULT_SLOW_MAX_HEIGHT,
        slowMaxBitrate: Int = DEFAULT_SLOW_MAX_BITRATE,
        restoreMaxWidth: Int? = null,
        restoreMaxHeight: Int? = null,
        restoreMaxBitrate: Int = Int.MAX_VALUE,
        callerTag: String = "shared-overlay",
    ) {
        // When the flag is off the call changes nothing, so a cap set earlier stays on the player.
        if (!IsFeatureFlag.lowDataVideoQuality()) return

        // Every speed other than SLOW takes the restore path.
        if (speed != CoilNetworkOptimizer.NetworkSpeed.SLOW) {
            // buildUpon keeps the player's other selection settings; only size, bitrate and
            // forced-lowest change.
            val builder = trackSelectionParameters.buildUpon()
                .setMaxVideoBitrate(restoreMaxBitrate)
                .setForceLowestBitrate(false)
            // A size limit is restored only when both dimensions are given; for example, width
            // 1080 with a null height leaves the size unbounded.
            if (restoreMaxWidth != null && restoreMaxHeight != null) {
                builder.setMaxVideoSize(restoreMaxWidth, restoreMaxHeight)
            } else {
                builder.setMaxVideoSize(Int.MAX_VALUE, Int.MAX_VALUE)
            }
            // Assigning the built parameters to the player is what applies them.
            trackSelectionParameters = builder.build()
            Timber.d("ANDROID-1547: video: %s overlay restored on %s", callerTag, speed.name)
            return
        }

        // Besides the caps, forcing the lowest bitrate makes the player pick the cheapest track,
        // even when a larger one fits under 540x960 and 800000 bps.
        trackSelectionParameters = trackSelectionParameters.buildUpon()
            .setMaxVideoSize(slowMaxWidth, slowMaxHeight)
            .setMaxVideoBitrate(slowMaxBitrate)
            .setForceLowestBitrate(true)
            .build()
        Timber.d(
            "ANDROID-1547: video: %s overlay applied on SLOW cap=%dx%d bitrate=%d",
            callerTag,
            slowMaxWidth,
            slowMaxHeight,
            slowMaxBitrate,
        )
    }

    /**
     * Keep a long-lived player adapted as network speed changes.
     */
    fun observeLowDataTrackSelector(
        player: Player,
        scope: CoroutineScope,
        slowMaxWidth: Int = DEFAULT_SLOW_MAX_WIDTH,
        slowMaxHeight: Int = DEFAULT_SLOW_MAX_HEIGHT,
        slowMaxBitrate: Int = DEFAULT_SLOW_MAX_BITRATE,
        restoreMaxWidth: Int? = null,
        restoreMaxHeight: Int? = null,
        restoreMaxBitrate: Int = Int.MAX_VALUE,
        callerTag: String = "shared-overlay",
    ): Job = scope.launch {
        // Each collected speed re-runs the apply call on this player, so the cap follows the
        // network both ways.
        CoilNetworkOptimizer.networkSpeed.collectLatest { speed ->
            player.applyLowDataTrackSelectorForSpeed(
                speed = speed,
                slowMaxWidth = slowMaxWidth,
                slowMaxHeight = slowMaxHeight,
                slowMaxBitrate = slowMaxBitrate,
                restoreMaxWidth = restoreMaxWidth,
                restoreMaxHeight = restoreMaxHeight,
                restoreMaxBitrate = restoreMaxBitrate,
                callerTag = callerTag,
            )
        }
    }

    /**
     * The default cap is a portrait frame, 540 wide by 960 tall.
     */
    const val DEFAULT_SLOW_MAX_WIDTH = 540
    const val DEFAULT_SLOW_MAX_HEIGHT = 960
    /**
     * Media3 reads this as bits per second, which is 800 kbps.
     */
    const val DEFAULT_SLOW_MAX_BITRATE = 800_000
}
