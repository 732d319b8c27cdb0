package com.cyrorio.liketoknowit.video.viewmodels

import android.content.Context
import android.view.TextureView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import com.mux.stats.sdk.core.model.CustomData
import com.mux.stats.sdk.core.model.CustomerData
import com.mux.stats.sdk.core.model.CustomerPlayerData
import com.mux.stats.sdk.core.model.CustomerVideoData
import com.mux.stats.sdk.core.model.CustomerViewData
import com.mux.stats.sdk.muxstats.MuxDataSdk
import com.mux.stats.sdk.muxstats.MuxStatsSdkMedia3
import com.mux.stats.sdk.muxstats.monitorWithMuxData
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.network.CoilNetworkOptimizer
import com.cyrorio.liketoknowit.account.auth0.network.CoilNetworkOptimizer.NetworkSpeed
import com.cyrorio.liketoknowit.app.memory.DeviceMemoryTier
import com.cyrorio.liketoknowit.app.memory.MediaMemoryPolicy
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.impressions.interfaces.IImpressionState
import com.cyrorio.liketoknowit.appsecrets.AppSecrets
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.compose.navigation.listeners.OnBackstackChange
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.video.playerpool.PlayerPool
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM
import com.cyrorio.liketoknowit.compose.video.viewmodels.SubtitlesVM
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtkWithPublisher
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.video.ActiveInlinePlayerRegistry
import com.cyrorio.liketoknowit.video.VideoPositionSync
import com.cyrorio.liketoknowit.video.createLtkRenderersFactory
import com.cyrorio.liketoknowit.video.cache.LowDataExoPlayerOverlay
import com.cyrorio.liketoknowit.video.cache.LtkVideoPreloadManager
import com.cyrorio.liketoknowit.video.cache.VideoCache
import com.cyrorio.liketoknowit.video.core.AppVisibilityTracker
import com.cyrorio.liketoknowit.video.debug.ForwardLegTrace
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import models.flows.video.viewmodels.CreatorVideoVM
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * End-of-playlist behavior: when [loopOnLastItem] is set, seeks back to the start and plays again;
 * otherwise calls [advance].
 */
fun handleEndOfPlaylist(
    loopOnLastItem: Boolean,
    seekToStart: () -> Unit,
    play: () -> Unit,
    advance: () -> Unit,
) {
    // Looping replays the last item and never calls advance.
    if (loopOnLastItem) {
        seekToStart()
        play()
        return
    }
    advance()
}

@Suppress("TooManyFunctions")
class LTKVideoPlayerVM(
    playList: List<MediaItem>,
    context: Context,
    tag: String,
    index: Int,
    playerRepeatMode: Int = Player.REPEAT_MODE_ONE,
    /**
     * Represents the screen where this video player is placed. Used to determine if the video
     * player belongs to the current top of the stack.
     */
    val screenVideoContent: VideoContent,
    /**
     * Determines if the video player needs smart navigation between videos in a playlist.
     */
    val enableLeftAndRightTap: Boolean = false,
    /**
     * Determines if the video player can play/pause on tap.
     */
    val enableTapToPause: Boolean = false,
    /**
     * Determines if the [exoPlayer] belonging to this view-model should be explicitly released when
     * its view is disposed.
     */
    val releaseOnViewDispose: Boolean = false,
    var onNextPage: () -> Unit = {},
    onPreviousPage: () -> Unit = {},
    val processImpressions: Boolean = false,
    /**
     * Tuning profile for buffer / quality caps.
     */
    bufferProfile: BufferProfile = BufferProfile.FULL_BLEED,
    /** When true, the player repeats to item 0 when the playlist ends instead of calling [onNextPage]. */
    val loopOnLastItem: Boolean = false
) : ViewModel(), IImpressionState, KoinComponent, ActiveInlinePlayerRegistry.Owner {
    private var forwardLegTraceListener: Player.Listener? = null
    var muxStat: MuxStatsSdkMedia3<ExoPlayer>? = null
    var muxTransitionListener: Player.Listener? = null
    var playbackStateListener: Player.Listener? = null
    var playerErrorRetryCount = 0
    var playerListener: Player.Listener? = null
    private var snowplowPostImpressionListener: Player.Listener? = null
    var textureView: WeakReference<TextureView>? = null
    var videoExperimentName: String? = null

    /**
     * True once the player has been handed off via [detachForHandoff]; this VM no longer owns it.
     */
    private val mutableIsHandedOff = MutableStateFlow(false)
    val isHandedOff: StateFlow<Boolean> = mutableIsHandedOff

    val playDebounceMs = bufferProfile.playDebounceMs
    private val bufferProfile: BufferProfile = bufferProfile

    /**
     * Null when the feature flag is off or the network is not slow. When non-null, its buffer and
     * quality caps replace the ones from [bufferProfile].
     */
    private val lowDataVideoOverlay: LowDataVideoOverlay? =
        if (IsFeatureFlag.lowDataVideoQuality() &&
            CoilNetworkOptimizer.networkSpeed.value == NetworkSpeed.SLOW
        ) {
            bufferProfile.applyOnSlow().also { overlay ->
                Timber.d(
                    "ANDROID-1547: video: cap=%dx%d buffer=%d/%d/%d (slow) bitrate=%s",
                    overlay.maxVideoWidth,
                    overlay.maxVideoHeight,
                    overlay.bufferForPlaybackMs,
                    overlay.minBufferMs,
                    overlay.maxBufferMs,
                    overlay.maxVideoBitrate?.toString() ?: "uncapped"
                )
            }
        } else {
            null
        }

    // Precedence: a low-data overlay wins, then the full-bleed lower-buffer flag gives 300 ms,
    // otherwise the profile's playback value. Only this value and the caps take the overlay; the
    // rebuffer value always comes from the profile.
    private val bufferForPlayback: Int = lowDataVideoOverlay?.bufferForPlaybackMs
        ?: if (bufferProfile == BufferProfile.FULL_BLEED &&
            IsFeatureFlag.videoStartupFullBleedLowerBuffer()
        ) {
            300
        } else {
            bufferProfile.playbackMs
        }
    private val bufferForPlaybackAfterRebuffer: Int = bufferProfile.rebufferMs
    private val minBuffer: Int = lowDataVideoOverlay?.minBufferMs ?: bufferProfile.minBufferMs
    private val maxBuffer: Int = lowDataVideoOverlay?.maxBufferMs ?: bufferProfile.maxBufferMs
    private val effectiveMaxVideoWidth: Int = lowDataVideoOverlay?.maxVideoWidth ?: bufferProfile.maxVideoWidth
    private val effectiveMaxVideoHeight: Int = lowDataVideoOverlay?.maxVideoHeight ?: bufferProfile.maxVideoHeight

    // Network speed whose caps were last applied to the live player's track selection parameters.
    @Volatile
    private var lastAppliedLiveSpeed: NetworkSpeed = CoilNetworkOptimizer.networkSpeed.value

    private val appVisibilityTracker: AppVisibilityTracker by inject()

    /**
     * Returns a [SoundBottomSheetVM] for the current scope.
     */
    val soundBottomSheetState: SoundBottomSheetVM by inject()

    val appVisibility: MutableStateFlow<Boolean> = appVisibilityTracker.appVisibility

    // Visibility of the player view.
    val playerVisibility = MutableStateFlow(false)

    // Whether this video player is in the visible region of the screen.
    val inVisibleRegion = MutableStateFlow(false)

    var mediaItems = listOf<MediaItem>()

    var creatorVideos = listOf<CreatorVideoVM>()

    var onVideoInPlaylistChanged: ((Int) -> Unit)? = {}
    var onFirstVideoOfPlayListPlayed: (() -> Unit)? = {}

    private val snowplowTrackedVideoPostVisitIds = mutableSetOf<String>()

    var isFullScreen = true

    // Debounced copy of [inVisibleRegion], fed by the collector launched in init.
    val inVisibleRegionDebounced = MutableStateFlow(false)

    /**
     * True when the app is visible, this screen is top of stack, the player is visible and it is
     * in the visible region.
     */
    val isActive: StateFlow<Boolean> =
        combine(
            appVisibility,
            OnBackstackChange.currentTos,
            playerVisibility,
            inVisibleRegionDebounced
        ) { isAppVisible, _, isPlayerVisible, isInVisibleRegion ->
            isAppVisible && isTos() && isPlayerVisible && isInVisibleRegion
        }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), initialValue = false)

    private val targetBufferBytes: Int = DeviceMemoryTier.from(context).let { memoryTier ->
        if (bufferProfile == BufferProfile.FULL_BLEED) {
            MediaMemoryPolicy.fullBleedPlayerTargetBufferBytes(memoryTier)
        } else {
            MediaMemoryPolicy.inlinePlayerTargetBufferBytes(memoryTier)
        }
    }

    // Buffer durations are fixed here at construction; a later network speed change only re-clamps
    // track selection caps through applyLiveOverlay, never these buffer values.
    private val loadControl: DefaultLoadControl =
        DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                minBuffer,
                maxBuffer,
                bufferForPlayback,
                bufferForPlaybackAfterRebuffer
            )
            .setTargetBufferBytes(targetBufferBytes)
            .setPrioritizeTimeOverSizeThresholds(false)
            .build()

    private val postImpressionDwell = SnowplowPostImpressionDwell()

    var currentIndex: Int

    private var mode: Int

    val languageCode: String

    var exoPlayer: ExoPlayer?

    init {
        mediaItems = playList
        currentIndex = index
        this.mode = playerRepeatMode
        languageCode = context.resources.configuration.locales[0].toLanguageTag()

        val hlsMediaSourceFactory = HlsMediaSource.Factory(
            VideoCache.buildCacheDataSourceFactory(context)
        ).apply {
            if (IsFeatureFlag.videoStartupHlsChunkless()) {
                setAllowChunklessPreparation(true)
            }
        }
        // Empty when the playlist is empty or the first item has no local configuration; the
        // preload claim and handoff lookup are then skipped.
        val firstUri = mediaItems.firstOrNull()?.localConfiguration?.uri?.toString().orEmpty()
        // Claim the first item's URL in the preload manager.
        if (firstUri.isNotEmpty()) {
            LtkVideoPreloadManager.claim(firstUri)
        }

        // Reuse a ready inline player for single-item playlists when inline handoff is enabled.
        val preparedPlayer = if (IsFeatureFlag.videoStartupInlineHandoff() &&
            firstUri.isNotEmpty() && mediaItems.size == 1
        ) {
            ActiveInlinePlayerRegistry.takeReadyPlayer(firstUri)
        } else {
            null
        }

        // A handed-off player is already prepared with its own media items, so no setMediaItems,
        // seek or prepare is done here; only repeat mode, volume and caps are reapplied.
        exoPlayer = if (preparedPlayer != null) {
            preparedPlayer.repeatMode = playerRepeatMode
            preparedPlayer.volume = 1f
            // Apply caps only if there is something to cap.
            if (effectiveMaxVideoWidth != Int.MAX_VALUE) {
                val builder = preparedPlayer.trackSelectionParameters.buildUpon()
                    .setMaxVideoSize(effectiveMaxVideoWidth, effectiveMaxVideoHeight)
                val maxVideoBitrate = lowDataVideoOverlay?.maxVideoBitrate
                val tracksBuilder =
                    if (maxVideoBitrate != null) {
                        builder.setMaxVideoBitrate(maxVideoBitrate)
                    } else {
                        builder
                    }
                preparedPlayer.trackSelectionParameters = tracksBuilder.build()
            }
            ForwardLegTrace.mark(ForwardLegTrace.Phase.PREPARE_CALLED)
            preparedPlayer
        } else {
            LowDataExoPlayerOverlay.withLowDataOverlay(
                ExoPlayer.Builder(context)
                    .setMediaSourceFactory(hlsMediaSourceFactory)
                    .setLoadControl(loadControl),
                context
            )
                .setRenderersFactory(createLtkRenderersFactory(context))
                .build().apply {
                    if (effectiveMaxVideoWidth != Int.MAX_VALUE) {
                        val builder = trackSelectionParameters.buildUpon()
                            .setMaxVideoSize(effectiveMaxVideoWidth, effectiveMaxVideoHeight)
                        val maxVideoBitrate = lowDataVideoOverlay?.maxVideoBitrate
                        val tracksBuilder =
                            if (maxVideoBitrate != null) {
                                builder.setMaxVideoBitrate(maxVideoBitrate)
                            } else {
                                builder
                            }
                        trackSelectionParameters = tracksBuilder.build()
                    }
                    setMediaItems(mediaItems)
                    volume = 1f
                    repeatMode = playerRepeatMode
                    // Resume from the position recorded for this URL, if any.
                    val resumeMs = VideoPositionSync.consume(firstUri)
                    // Seeking before prepare makes the first load start at the resume point
                    // instead of loading from zero and then jumping.
                    if (resumeMs > 0L) seekTo(resumeMs)
                    ForwardLegTrace.mark(ForwardLegTrace.Phase.PREPARE_CALLED)
                    // Open source asynchronously
                    prepare()
                }
        }
        // Listeners are registered after exoPlayer is assigned; both use the field and would do
        // nothing if called earlier.
        registerForwardLegTraceListener()
        registerSnowplowPostImpressionListener()

        // Re-clamp the live player's caps when the network speed changes mid-session.
        viewModelScope.launch {
            CoilNetworkOptimizer.networkSpeed.collect { speed ->
                applyLiveOverlay(speed)
            }
        }

        // Start the post impression dwell loop once the player first becomes active.
        viewModelScope.launch {
            // Waits only for the first true; after that the dwell loop runs until viewModelScope
            // is cancelled, checking isActive itself on every tick.
            isActive.first { it }
            delay(1000L)
            runSnowplowPostImpressionDwellLoop()
        }

        // Mirror visibility into the debounced flow; `false` is only applied after a short delay.
        viewModelScope.launch {
            var falseDebounceJob: Job? = null
            // Going visible applies at once and cancels a pending false, so a flicker shorter than
            // IN_VISIBLE_REGION_FALSE_DEBOUNCE_MS (50 ms) never deactivates the player.
            inVisibleRegion.collect { isVisible ->
                falseDebounceJob?.cancel()
                if (isVisible) {
                    inVisibleRegionDebounced.value = true
                } else {
                    falseDebounceJob = launch {
                        delay(IN_VISIBLE_REGION_FALSE_DEBOUNCE_MS)
                        inVisibleRegionDebounced.value = false
                    }
                }
            }
        }

        // Play (debounced) while active, pause otherwise.
        viewModelScope.launch {
            var playJob: Job? = null
            // A pending play is cancelled on every change, so active→inactive within
            // playDebounceMs never calls play; pause is applied immediately.
            isActive.collect { active ->
                playJob?.cancel()
                if (active) {
                    playJob = launch {
                        delay(playDebounceMs)
                        startPlayback()
                    }
                } else {
                    pausePlayback()
                }
            }
        }

        observeSoundBottomSheetSoundState()
    }

    override val uniqueId: String = UUID.randomUUID().toString()

    // After handoff exoPlayer is null, so later cleanUp and releasePlayer do not stop or release
    // the player now owned elsewhere.
    override fun detachForHandoff(url: String) {
        // A failing Mux release must not block the handoff.
        runCatching { muxStat?.release() }
        muxStat = null
        // This view-model's listeners leave the player with it, so they no longer act or track for
        // this screen on the player now owned elsewhere.
        playerListener?.let { exoPlayer?.removeListener(it) }
        snowplowPostImpressionListener?.let { exoPlayer?.removeListener(it) }
        forwardLegTraceListener?.let { exoPlayer?.removeListener(it) }
        muxTransitionListener?.let { exoPlayer?.removeListener(it) }
        playbackStateListener?.let { exoPlayer?.removeListener(it) }
        exoPlayer = null
        mutableIsHandedOff.value = true
    }

    /**
     * Find out if this is the current Top Of Stack (TOS).
     */
    fun isTos(): Boolean {
        val currentTos = OnBackstackChange.currentTos.value
        return screenVideoContent == currentTos?.let { LtkNavKey.getVideoContentOrNull(it) }
    }

    // lastAppliedLiveSpeed only advances when caps were actually written, so with the flag off or
    // no player, a later change is still compared against the last applied speed.
    fun applyLiveOverlay(newSpeed: NetworkSpeed) {
        val player = exoPlayer
        if (player != null && applyLiveOverlayPure(
                player,
                newSpeed,
                lastAppliedLiveSpeed,
                bufferProfile,
                IsFeatureFlag.lowDataVideoQuality()
            )
        ) {
            lastAppliedLiveSpeed = newSpeed
        }
    }

    /**
     * See [playerVisibility].
     */
    fun onPlayerVisibilityChanged(isVisible: Boolean) {
        playerVisibility.value = isVisible
    }

    /**
     * See [inVisibleRegion].
     */
    fun onInVisibleRegionChanged(isVisible: Boolean) {
        inVisibleRegion.value = isVisible
    }

    /**
     * Attach a [MuxStatsSdkMedia3] monitor to [exoPlayer] with initial video data.
     */
    fun attachMuxMonitor(context: Context) {
        // Arrive at initial mux data
        val url = mediaItems.firstOrNull()?.localConfiguration?.uri.toString()
        val muxData = getCustomerData(
            index = currentIndex,
            url = url,
            customerVideoVM = creatorVideos.firstOrNull()
        )
        // Attach mux monitor
        muxStat = exoPlayer?.monitorWithMuxData(
            context,
            AppSecrets.fetchProperty("MUX_ENV_KEY"),
            muxData,
            null,
            null,
            MuxDataSdk.LogcatLevel.NONE
        )?.apply { enableMuxCoreDebug(false, false) }
        // The transition and end-of-playlist listeners are only added for REPEAT_MODE_OFF; with
        // the default REPEAT_MODE_ONE items never advance on their own.
        if (mode == Player.REPEAT_MODE_OFF) {
            addMuxTransitionListener()
            addExoPlayerPlayBackStateChangeListener()
        }
    }

    /**
     * Releases the underlying [exoPlayer] and its Mux monitor; both are set to `null`.
     */
    fun releasePlayer() {
        // Snapshot and null out before touching Mux.
        val player = exoPlayer
        val mux = muxStat
        exoPlayer = null
        muxStat = null
        if (mux != null) {
            runCatching { mux.release() }
                .onFailure { Timber.w(it, "ANDROID-1751 Mux monitor release failed during player teardown") }
        }
        // The surface is detached before release so the view is not left bound to a released
        // player.
        player?.clearVideoSurface()
        player?.release()
    }

    fun seekToPreviousMediaItem() {
        exoPlayer?.seekToPreviousMediaItem()
    }

    fun seekToNextMediaItem() {
        exoPlayer?.seekToNextMediaItem()
    }

    /**
     * Entry for a left-tap. Either seeks to position 0 on the first item, or calls
     * [seekToPreviousMediaItem].
     */
    fun onLeftTap() {
        exoPlayer?.let {
            if (it.currentMediaItemIndex == 0) {
                exoPlayer?.seekTo(0)
            } else {
                seekToPreviousMediaItem()
            }
        }
    }

    /**
     * Entry for a right-tap. Either calls [onNextPage] on the last item, or calls
     * [seekToNextMediaItem].
     */
    fun onRightTap() {
        exoPlayer?.let {
            if (it.currentMediaItemIndex == it.mediaItemCount - 1) {
                onNextPage()
            } else {
                seekToNextMediaItem()
            }
        }
    }

    /**
     * Toggles between play and pause.
     */
    fun playOrPause() {
        exoPlayer?.let { player ->
            if (player.isPlaying) {
                player.pause()
            } else player.play()
        }
    }

    private fun startPlayback() {
        exoPlayer?.play()
    }

    private fun pausePlayback() {
        exoPlayer?.pause()
    }

    /**
     * Keeps the player volume in sync with the sound bottom sheet's mute state.
     */
    private fun observeSoundBottomSheetSoundState() {
        // Runs on viewModelScope (the player's thread), so onCleared cancels this collection; after
        // cleanUp exoPlayer is null and updates do nothing.
        viewModelScope.launch {
            soundBottomSheetState.isVideoSoundMuted
                .collect { isVideoSoundMuted ->
                    exoPlayer?.volume = if (isVideoSoundMuted) 0f else 1f
                }
        }
    }

    private fun addMuxTransitionListener() {
        exoPlayer?.addListener(createTransitionListener())
    }

    private fun createTransitionListener(): Player.Listener {
        // 1. Remove previous listener.
        muxTransitionListener?.let { exoPlayer?.removeListener(it) }
        // 2. Create the new listener.
        return object : Player.Listener {
            /**
             * Mux video data does not update automatically on media item transitions, so it is
             * pushed manually.
             */
            override fun onMediaItemTransition(
                mediaItem: MediaItem?,
                @Player.MediaItemTransitionReason reason: Int
            ) {
                // Repeats of the same item are ignored so a looping video does not reset dwell or
                // send Mux a video change.
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT) return
                val index = exoPlayer?.currentMediaItemIndex
                // Update current media item index
                if (index != null) currentIndex = index
                resetSnowplowPostImpressionDwell()
                val url = mediaItem?.localConfiguration?.uri?.toString() ?: return
                // A null index falls back to creator video 0 for Mux data, but the host callback
                // below is then skipped.
                val customerVideo = creatorVideos.getOrNull(index ?: 0)
                val customerVideoData = getCustomerVideoData(
                    url = url,
                    customerVideoVM = customerVideo
                )
                // Propagate the media item transition change to Mux
                muxStat?.videoChange(customerVideoData)
                // Propagate the media item transition change to the host
                if (index != null) onVideoInPlaylistChanged?.invoke(index)
            }
        }.also { muxTransitionListener = it }
    }

    private fun addExoPlayerPlayBackStateChangeListener() {
        exoPlayer?.addListener(createPlaybackStateListener())
    }

    private fun createPlaybackStateListener(): Player.Listener {
        // 1. Remove previous listener.
        playbackStateListener?.let { exoPlayer?.removeListener(it) }
        // 2. Create the new listener.
        return object : Player.Listener {
            override fun onPlaybackStateChanged(@Player.State playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    val player = exoPlayer
                    // Only the real end of the playlist is handled; STATE_ENDED with a next item
                    // left is left to the player.
                    if (player != null && !player.hasNextMediaItem()) {
                        handleEndOfPlaylist(
                            loopOnLastItem,
                            { player.seekTo(0L) },
                            { player.play() },
                            onNextPage
                        )
                    }
                }
            }
        }.also { playbackStateListener = it }
    }

    override fun onCleared() {
        super.onCleared()
        cleanUp()
    }

    /**
     * Cleans up internal states and releases the player.
     */
    fun cleanUp() {
        // Listeners are removed and surfaces cleared before releasePlayer nulls the field, since
        // every step here goes through exoPlayer.
        exoPlayer?.stop()
        playerVisibility.value = false
        // -1 makes getOrNull lookups in the dwell loop and tracking return null after cleanup.
        currentIndex = -1
        mediaItems = listOf()
        creatorVideos = listOf()
        onVideoInPlaylistChanged = {}
        onFirstVideoOfPlayListPlayed = {}
        playerListener?.let { exoPlayer?.removeListener(it) }
        snowplowPostImpressionListener?.let { exoPlayer?.removeListener(it) }
        forwardLegTraceListener?.let { exoPlayer?.removeListener(it) }
        ForwardLegTrace.release()
        muxTransitionListener?.let { exoPlayer?.removeListener(it) }
        playbackStateListener?.let { exoPlayer?.removeListener(it) }
        exoPlayer?.clearMediaItems()
        textureView?.get()?.let { view -> exoPlayer?.clearVideoTextureView(view) }
        exoPlayer?.setVideoTextureView(null)
        exoPlayer?.clearVideoSurface()
        releasePlayer()
        exoPlayer = null
        muxStat = null
    }

    private fun getCustomerData(
        index: Int,
        url: String,
        customerVideoVM: CreatorVideoVM?
    ): CustomerData {
        val postId = customerVideoVM?.post?.id ?: UNKNOWN
        val profileId = customerVideoVM?.profile?.id ?: UNKNOWN
        val videoName =
            (customerVideoVM?.profile?.displayName ?: UNKNOWN) + "_" + (customerVideoVM?.post?.id ?: UNKNOWN)
        val mediaObjectId = customerVideoVM?.mediaObject?.id ?: UNKNOWN
        val customerData = CustomerData().apply {
            val customerVideoData = CustomerVideoData().apply {
                setVideoTitle(videoName)
                setVideoId(mediaObjectId)
                setVideoProducer(profileId)
                setVideoVariantName(PlayerPool.getStreamVersion(url))
                setVideoLanguageCode(languageCode)
            }
            setCustomerVideoData(customerVideoData)
        }
        with(customerData) {
            val customerViewData = CustomerViewData().apply {
                // A new session id is made per call, so each attachMuxMonitor starts a separate
                // Mux view.
                setViewSessionId(UUID.randomUUID().toString())
            }
            setCustomerViewData(customerViewData)
        }
        with(customerData) {
            val customerPlayerData = CustomerPlayerData().apply {
                setViewerUserId(User.currentUser?.userId)
                setEnvironmentKey(AppSecrets.fetchProperty("MUX_ENV_KEY"))
                setSubPropertyId(postId)
                setPlayerInitTime(System.currentTimeMillis())
                setPlayerName(VIDEO_PLAYER_NAME)
                setPlayerVersion("1.9.2")
                setExperimentName(videoExperimentName ?: UNKNOWN)
            }
            setCustomerPlayerData(customerPlayerData)
        }
        with(customerData) {
            setCustomData(CustomData())
        }
        return customerData
    }

    private fun getCustomerVideoData(
        url: String,
        customerVideoVM: CreatorVideoVM?
    ): CustomerVideoData {
        val profileId = customerVideoVM?.profile?.id ?: UNKNOWN
        val videoName =
            (customerVideoVM?.profile?.displayName ?: UNKNOWN) + "_" + (customerVideoVM?.post?.id ?: UNKNOWN)
        val mediaObjectId = customerVideoVM?.mediaObject?.id ?: UNKNOWN
        return CustomerVideoData().apply {
            setVideoTitle(videoName)
            setVideoId(mediaObjectId)
            setVideoProducer(profileId)
            setVideoVariantName(PlayerPool.getStreamVersion(url))
            setVideoLanguageCode(languageCode)
        }
    }

    /**
     * Creates (and remembers) the player listener for [textureView], replacing any previous one.
     * The caller is responsible for adding it to the player.
     */
    fun createPlayerListener(textureView: TextureView): Player.Listener {
        this.textureView = WeakReference(textureView)
        playerListener?.let { exoPlayer?.removeListener(it) }
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(@Player.State playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    trackSnowplowVideoPostVisitOnPlayerReady()
                }
            }

            override fun onRenderedFirstFrame() {
                screenVideoContent.firstFrameRendered.value = true
            }

            override fun onPlayerError(error: PlaybackException) {
                attemptPlayerErrorRecovery(error)
            }
        }
        playerListener = listener
        // The player may already be READY before this listener is attached, in which case the
        // READY callback would never fire; the visit is tracked directly.
        if (exoPlayer?.playbackState == Player.STATE_READY) {
            trackSnowplowVideoPostVisitOnPlayerReady()
        }
        // The first frame may already be on screen when the listener is (re)created.
        exoPlayer?.let { player ->
            val videoSize = player.videoSize
            // The first frame counts as rendered only with a non-zero video size, active playback
            // and a position past 0.
            if (videoSize.width > 0 && videoSize.height > 0 && player.isPlaying &&
                player.currentPosition > 0L
            ) {
                screenVideoContent.firstFrameRendered.value = true
            }
        }
        return listener
    }

    /**
     * Sends the Snowplow post-visit event for the current item, at most once per post id.
     */
    fun trackSnowplowVideoPostVisitOnPlayerReady() {
        // Falls back to currentIndex when there is no player.
        val mediaItemIndex = exoPlayer?.currentMediaItemIndex ?: currentIndex
        val creatorVideo = creatorVideos.getOrNull(mediaItemIndex) ?: return
        // Blank post ids are never tracked, and an id is only stored after viewTracking returns,
        // so a failed send may be retried on the next READY.
        val postId = creatorVideo.post.id.takeIf { it.isNotBlank() } ?: return
        if (snowplowTrackedVideoPostVisitIds.contains(postId)) return
        runCatching {
            Eventing.viewTracking(screenVideoContent.name, this, postId, mediaItemIndex)
            snowplowTrackedVideoPostVisitIds.add(postId)
        }.onFailure { Timber.e(it, "Snowplow video post-visit tracking failed") }
    }

    /**
     * Re-prepares the player for recoverable errors, up to [MAX_PLAYER_ERROR_RETRIES] times.
     * Decoding failures restart from the beginning.
     */
    fun attemptPlayerErrorRecovery(error: PlaybackException) {
        if (!isRecoverablePlaybackError(error)) return
        // The count is never reset in the shown code, so three recoveries are allowed for the
        // whole life of this view-model, across all items.
        if (playerErrorRetryCount >= MAX_PLAYER_ERROR_RETRIES) return
        playerErrorRetryCount++
        val player = exoPlayer ?: return
        player.seekTo(
            if (error.errorCode != PlaybackException.ERROR_CODE_DECODING_FAILED) {
                player.currentPosition.coerceAtLeast(0L)
            } else {
                0L
            }
        )
        player.prepare()
        player.playWhenReady = true
    }

    private fun isRecoverablePlaybackError(error: PlaybackException): Boolean =
        when (error.errorCode) {
            PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW,
            PlaybackException.ERROR_CODE_IO_UNSPECIFIED,
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT,
            PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS,
            PlaybackException.ERROR_CODE_DECODING_FAILED -> true
            else -> false
        }

    private fun registerForwardLegTraceListener() {
        val player = exoPlayer ?: return
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(@Player.State playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    ForwardLegTrace.mark(ForwardLegTrace.Phase.STATE_READY)
                }
            }
        }
        forwardLegTraceListener = listener
        player.addListener(listener)
        // Covers a handed-off player that is already READY, since that state change happened
        // before this listener existed.
        if (player.playbackState == Player.STATE_READY) {
            ForwardLegTrace.mark(ForwardLegTrace.Phase.STATE_READY)
        }
    }

    private fun registerSnowplowPostImpressionListener() {
        val listener = object : Player.Listener {
            override fun onMediaItemTransition(
                mediaItem: MediaItem?,
                @Player.MediaItemTransitionReason reason: Int
            ) {
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT) return
                exoPlayer?.let { currentIndex = it.currentMediaItemIndex }
                resetSnowplowPostImpressionDwell()
            }
        }
        snowplowPostImpressionListener = listener
        exoPlayer?.addListener(listener)
    }

    private fun resetSnowplowPostImpressionDwell() {
        postImpressionDwell.reset()
    }

    /**
     * Every dwell tick: records watch progress while active and playing, and fires an impression
     * event when the dwell tracker reports one.
     */
    private suspend fun runSnowplowPostImpressionDwellLoop() {
        while (true) {
            delay(postImpressionDwell.tickMs)
            // Without a player the loop just waits for the next tick; it never exits.
            val player = exoPlayer ?: continue
            if (isActive.value && player.isPlaying) {
                val postId = creatorVideos.getOrNull(currentIndex)?.post?.id
                if (postId != null) {
                    // Clamped into Int range: negatives become 0 and positions beyond about 24.8
                    // days become Int.MAX_VALUE.
                    val position =
                        player.currentPosition.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
                    PostEngagementTracker.recordVideoWatch(postId, position)
                }
            }
            // The tracker decides when dwell is long enough; the index is refreshed from the
            // player before the impression event reads it.
            if (postImpressionDwell.tick(isActive.value, player.isPlaying)) {
                currentIndex = player.currentMediaItemIndex
                Eventing.onImpressionEvent(this)
            }
        }
    }

    override fun onImpressionEvent() {
        Eventing.onImpressionEvent(this)
    }

    /** Count of double-tap likes on this player; each new value plays the like animation once. */
    private val mutableDoubleTapLikes = MutableStateFlow(0)
    val doubleTapLikes: StateFlow<Int> = mutableDoubleTapLikes

    /** Step of the landscape seek taps, back to [DEFAULT_SEEK_STEP_MS] after a double tap. */
    var landscapeSeekAmountMs: Long = DEFAULT_SEEK_STEP_MS
        private set

    /** Plays or pauses on a tap; true when the tap started playback. */
    fun handleTapToPlayPause(): Boolean {
        val player = exoPlayer ?: return false
        return if (player.isPlaying) {
            player.pause()
            false
        } else {
            player.play()
            true
        }
    }

    fun playPause() = playOrPause()

    fun seekBackward(amountMs: Long = landscapeSeekAmountMs) {
        exoPlayer?.let { it.seekTo((it.currentPosition - amountMs).coerceAtLeast(0L)) }
    }

    /** Seeks ahead, stopping at the end of the video when its duration is known. */
    fun seekForward(amountMs: Long = landscapeSeekAmountMs) {
        exoPlayer?.let { player ->
            val target = player.currentPosition + amountMs
            val duration = player.duration
            player.seekTo(if (duration > 0) target.coerceAtMost(duration) else target)
        }
    }

    fun resetLandscapeSeekAmount() {
        landscapeSeekAmountMs = DEFAULT_SEEK_STEP_MS
    }

    fun playDoubleTapLikeAnimation() {
        mutableDoubleTapLikes.value += 1
    }

    /**
     * A tap on the inline player opens the post full bleed. The playing player is offered for
     * handoff under [url] (when the handoff flag is on) and its position saved, so full bleed
     * continues where the inline player was.
     */
    fun openFullBleed(url: String, item: CreatorVideoVM, host: Int, alwaysShowSingleLtk: Boolean) {
        val player = exoPlayer
        if (player != null && url.isNotBlank() && IsFeatureFlag.videoStartupInlineHandoff()) {
            ActiveInlinePlayerRegistry.register(url, player, this)
        }
        VideoPositionSync.save(url, player?.currentPosition ?: 0L)
        val event = LtkSelectedEvent(
            item.post.toLegacyLtkWithPublisher(),
            sourceIndex = host,
            alwaysShowSingleLtk = alwaysShowSingleLtk
        )
        event.sourcePostV3 = item.post
        MainBus.sBus.post(event)
    }

    /** The inline view of [url] left composition: its player is no longer offered for handoff. */
    fun onInlinePlayerDisposed(url: String) {
        exoPlayer?.let { ActiveInlinePlayerRegistry.unregister(url, it) }
    }

    fun onDisposeInlineVideoPlayer(subtitlesVM: SubtitlesVM) {
        subtitlesVM.stopLoadingSubtitles(exoPlayer)
    }

    companion object {
        const val DEFAULT_SEEK_STEP_MS = 5_000L
        const val BRAND_REPOST_VIDEO_ASPECT_RATIO = 0.5755258f
        const val DEFAULT_ASPECT_RATIO = 0.5625f
        const val EMBEDDED_VIDEO_ASPECT_RATIO = 0.71428573f
        const val EXPERIMENT_NAME_DAILY_DROP = "DailyDrops"
        const val EXPERIMENT_NAME_POST_CARD = "PostCard"
        const val EXPERIMENT_NAME_POST_VIEW = "PostView"
        const val EXPERIMENT_NAME_VERTICAL_VIDEO_FEED = "VerticalVideoFeed"
        private const val IN_VISIBLE_REGION_FALSE_DEBOUNCE_MS = 50L
        const val MAX_PLAYER_ERROR_RETRIES = 3
        private const val UNKNOWN = "<unknown>"
        private const val VIDEO_PLAYER_NAME = "LTKAndroidVideoPlayer"

        /**
         * Applies the caps for [newSpeed] to [player]. Returns `false` without touching the player
         * when the flag is off or the speed hasn't changed since [lastAppliedSpeed].
         */
        internal fun applyLiveOverlayPure(
            player: Player,
            newSpeed: NetworkSpeed,
            lastAppliedSpeed: NetworkSpeed,
            bufferProfile: BufferProfile,
            isFlagOn: Boolean
        ): Boolean {
            // Returns false without writing, so the caller keeps its last applied speed.
            if (!isFlagOn) return false
            if (newSpeed == lastAppliedSpeed) return false
            // On SLOW the caps come from the profile's slow overlay and lowest bitrate is forced;
            // any other speed restores the profile caps with bitrate uncapped and the force flag
            // cleared, undoing an earlier SLOW.
            val forceLowest = newSpeed == NetworkSpeed.SLOW
            val maxVideoWidth: Int
            val maxVideoHeight: Int
            val maxVideoBitrate: Int
            if (forceLowest) {
                val overlay = bufferProfile.applyOnSlow()
                maxVideoWidth = overlay.maxVideoWidth
                maxVideoHeight = overlay.maxVideoHeight
                // A null overlay bitrate maps to Int.MAX_VALUE so setMaxVideoBitrate always
                // overwrites any earlier cap instead of leaving it in place.
                maxVideoBitrate = overlay.maxVideoBitrate ?: Int.MAX_VALUE
            } else {
                maxVideoWidth = bufferProfile.maxVideoWidth
                maxVideoHeight = bufferProfile.maxVideoHeight
                maxVideoBitrate = Int.MAX_VALUE
            }
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                .setMaxVideoSize(maxVideoWidth, maxVideoHeight)
                .setMaxVideoBitrate(maxVideoBitrate)
                .setForceLowestBitrate(forceLowest)
                .build()
            Timber.d(
                "ANDROID-1547: video: live-overlay applied on %s cap=%dx%d bitrate=%s forceLowest=%s",
                newSpeed.name,
                maxVideoWidth,
                maxVideoHeight,
                if (maxVideoBitrate == Int.MAX_VALUE) "uncapped" else maxVideoBitrate.toString(),
                forceLowest
            )
            return true
        }
    }
}
