/*
 * Builds one ExoPlayer over a shared cached data source and can report its playback to Mux Data.
 * The constructor picks an HLS or default media source factory, builds the player and logs how
 * long that took. Monitoring begins only when startMuxMonitor is called and ends with
 * stopMuxMonitor. updateExperimentName acts on the running monitor. Volume state lives in
 * playerVolumeInfo, and setVolumeInfo pushes it to the player and to registered listeners.
 */
package com.cyrorio.liketoknowit.video

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.util.Clock
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.analytics.AnalyticsCollector
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.BandwidthMeter
import com.mux.stats.sdk.core.model.CustomerData
import com.mux.stats.sdk.muxstats.MuxDataSdk
import com.mux.stats.sdk.muxstats.MuxStatsSdkMedia3
import com.mux.stats.sdk.muxstats.monitorWithMuxData
import com.cyrorio.liketoknowit.appsecrets.AppSecrets
import com.cyrorio.liketoknowit.compose.video.viewmodels.VideoPlayersVM
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.video.cache.SharedBandwidthMeter
import com.cyrorio.liketoknowit.video.cache.VideoCache
import com.cyrorio.liketoknowit.video.k1.core.DefaultTrackSelectorHolder
import com.cyrorio.liketoknowit.video.k1.core.Media3ExoPlayer
import com.cyrorio.liketoknowit.video.k1.core.VolumeChangedListener
import com.cyrorio.liketoknowit.video.k1.core.VolumeChangedListeners
import com.cyrorio.liketoknowit.video.k1.core.VolumeInfoController
import com.cyrorio.liketoknowit.video.k1.core.media.VolumeInfo
import org.koin.core.component.KoinComponent
import timber.log.Timber

/**
 * The bandwidth meter, track selector, load control and renderers factory default to app-context
 * instances, and the analytics collector defaults to one built on the given clock.
 */
class MuxStatsSdkMedia3ExoPlayer(
    isHlsVideo: Boolean = true,
    customerData: CustomerData,
    context: Context,
    clock: Clock = Clock.DEFAULT,
    bandwidthMeter: BandwidthMeter = SharedBandwidthMeter.getInstance(context.applicationContext),
    trackSelector: DefaultTrackSelector = DefaultTrackSelector(context.applicationContext),
    loadControl: LoadControl = buildBoundedInlineLoadControl(context),
    renderersFactory: RenderersFactory = createLtkRenderersFactory(context.applicationContext),
    analyticsCollector: AnalyticsCollector = DefaultAnalyticsCollector(clock),
    looper: Looper = Util.getCurrentOrMainLooper(),
    @C.VideoScalingMode videoScalingMode: Int = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
) : DefaultTrackSelectorHolder, KoinComponent, VolumeInfoController {
    enum class ExperimentName(val value: String) {
        DAILY_DROPS("DailyDrops"),
        VERTICAL_VIDEO_FEED("VerticalVideoFeed"),
        POST_VIEW("PostView"),
        POST_CARD("PostCard"),
    }

    var player: ExoPlayer
    /**
     * Stays null until startMuxMonitor runs, and the Mux calls below use safe calls, so each does
     * nothing before then.
     */
    var muxMedia3: MuxStatsSdkMedia3<ExoPlayer>? = null
    val videoContext: Context
    val videoCustomerData: CustomerData
    override val trackSelector: DefaultTrackSelector

    /**
     * Created on first add or volume change, and NONE mode skips locking on that first access.
     */
    private val volumeChangedListeners by lazy(mode = LazyThreadSafetyMode.NONE) {
        VolumeChangedListeners()
    }

    /**
     * Starts at DEFAULT_ACTIVE, so a first setVolumeInfo with an equal value returns false and
     * leaves player.volume untouched.
     */
    private var playerVolumeInfo: VolumeInfo = VolumeInfo.DEFAULT_ACTIVE

    override fun getVolumeInfo(): VolumeInfo = playerVolumeInfo

    init {
        this.trackSelector = trackSelector
        // The pre/post readings bracket data-source and player construction, and their difference
        // is logged in milliseconds.
        val pre = SystemClock.elapsedRealtime()
        val dataSourceFactory = VideoCache.buildCacheDataSourceFactory(context)
        val hlsMediaSourceFactory = HlsMediaSource.Factory(dataSourceFactory).apply {
            // Chunkless preparation is enabled only while the feature flag is on.
            if (IsFeatureFlag.videoStartupHlsChunkless()) {
                setAllowChunklessPreparation(true)
            }
        }

        player = Media3ExoPlayer(
            context = context,
            clock = clock,
            renderersFactory = renderersFactory,
            trackSelector = trackSelector,
            loadControl = loadControl,
            bandwidthMeter = bandwidthMeter,
            mediaSourceFactory = when {
                // HLS is the default. Otherwise DefaultMediaSourceFactory wraps the same cached
                // data source factory.
                isHlsVideo -> hlsMediaSourceFactory
                else -> DefaultMediaSourceFactory(dataSourceFactory)
            },
            analyticsCollector = analyticsCollector,
            videoScalingMode = videoScalingMode
        ).p
        videoContext = context
        videoCustomerData = customerData
        val nameString = VideoManager.getObjectId(player)
        val post = SystemClock.elapsedRealtime()
        val elapsedTime = post - pre
        // The log gets the shortened form of the source URL, or null when there is no video data
        // or URL.
        val videoUrl = videoCustomerData
            .customerVideoData
            ?.videoSourceUrl
            ?.let { with(VideoPlayersVM) { it.miniUrl() } }
        Timber.d("muxMonitorOrVideoChange:0: init/monitor: $nameString, ${elapsedTime}ms, $videoUrl")
    }

    //
    // Public functions:
    //

    // Start muxing, but don't start playing the video -- assumes caller will do that.
    fun startMuxMonitor() {
        val customerData = videoCustomerData
        // Attaches Mux monitoring to this player with the environment key from AppSecrets and
        // Logcat output off. It does not start playback.
        val sdkBuilder = player.monitorWithMuxData(
            videoContext,
            AppSecrets.fetchProperty("MUX_ENV_KEY"),
            customerData,
            logLevel = MuxDataSdk.LogcatLevel.NONE
        )

        sdkBuilder.enableMuxCoreDebug(false, false)

        muxMedia3 = sdkBuilder
    }

    fun stopMuxMonitor() {
        // Does nothing when monitoring was never started.
        muxMedia3?.release()
    }

    fun updateExperimentName(name: String) {
        muxMedia3?.let {
            // Reads the monitor's current customer data, sets the experiment name on its player
            // data and hands it back through updateCustomerData.
            val newCustomerData = it.customerData
            newCustomerData.customerPlayerData.experimentName = name
            it.updateCustomerData(newCustomerData)
        }
    }

    override fun setVolumeInfo(
        volumeInfo: VolumeInfo,
    ): Boolean {
        // Playback counts as suppressed when muted or at volume 0. The second argument to
        // setAudioAttributes is the handle-audio-focus flag, so a suppressed player does not take
        // audio focus. This runs on every call, even when the value is unchanged.
        val isPlaybackSuppressed = volumeInfo.mute || volumeInfo.volume == 0F
        player.setAudioAttributes(player.audioAttributes, !isPlaybackSuppressed)
        val isDifferentValue = playerVolumeInfo != volumeInfo
        if (isDifferentValue) {
            this.playerVolumeInfo = volumeInfo
            // When muted, the player gets 0 but the requested volume stays in playerVolumeInfo.
            // For example, {mute=true, volume=0.8} sets player volume 0 and keeps 0.8 for
            // unmuting.
            player.volume = if (!volumeInfo.mute) volumeInfo.volume else 0F
            volumeChangedListeners.onVolumeChanged(volumeInfo = volumeInfo)
        }
        // True only when the stored value changed, which is also the only case where listeners
        // were notified.
        return isDifferentValue
    }

    override fun addVolumeChangedListener(
        listener: VolumeChangedListener,
    ) {
        volumeChangedListeners.add(listener = listener)
    }

    override fun removeVolumeChangedListener(
        listener: VolumeChangedListener?,
    ) {
        volumeChangedListeners.remove(listener)
    }
}
