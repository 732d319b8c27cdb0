package com.cyrorio.liketoknowit.video.viewmodels

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.lifecycle.ViewModel
import androidx.media3.common.MediaItem
import com.fullstory.FS
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.app.memory.DeviceMemoryTier
import com.cyrorio.liketoknowit.app.memory.MediaMemoryPolicy
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM
import com.cyrorio.liketoknowit.utilities.ResourceManager
import com.cyrorio.liketoknowit.video.VideoPositionSync
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/*
Pool of LTKVideoPlayerVM instances keyed by page index.

Players are evicted when the URL at an index changes, when the pool reaches the
device-tier cap from MediaMemoryPolicy (the player farthest from the requested index
goes first), and, under heap pressure, down to a window around the requested index.
 */
class VideoPlayerPoolViewModel(val screenVideoContent: VideoContent) : ViewModel(),
    KoinComponent, VideoPlayerPoolRegistry.ReleasablePool {

    companion object {
        const val MAX_CONCURRENT_PLAYERS = 5

        // Radius around the requested index kept while the heap is under pressure.
        const val MEMORY_LOW_KEEP_RADIUS = 1

        // Fraction of the max heap in use above which memory counts as low.
        private const val MEMORY_PRESSURE_THRESHOLD = 0.85
    }

    private val viewModelMap: MutableMap<Int, LTKVideoPlayerVM> = mutableMapOf()

    // Committed foreground page, passed to the eviction in [clearInactiveViewModel]
    // so that page is not evicted. Null = not set.
    @Volatile
    private var committedPage: Int? = null

    private val resourceManager: ResourceManager by inject()
    val soundBottomSheetState: SoundBottomSheetVM by inject()
    /**
     * Property initializers run in declaration order. appContext must come before
     * maxConcurrentPlayers, which reads it to find the device tier.
     */
    var appContext = resourceManager.application().applicationContext

    init {
        // Paired with the unregister call in [onCleared].
        VideoPlayerPoolRegistry.register(this)
    }

    /**
     * Fixed when the pool is created. A change in device tier later does not resize the pool.
     */
    private val maxConcurrentPlayers = MediaMemoryPolicy.inlinePlayerPoolCap(
        tier = DeviceMemoryTier.from(
            context = appContext
        ),
    )

    fun setCommittedPage(page: Int) {
        committedPage = page
    }

    /**
     * Callers run this before getOrPut, so a full pool frees a slot before a new player is added.
     */
    private fun evictIfNeeded(requestedIndex: Int) {
        // Under memory pressure, drop every player outside the window around the
        // requested index; otherwise drop the player farthest from it once the cap is hit.
        if (isMemoryLow()) {
            // Everything outside the window is dropped at once, even when the pool is under the
            // cap.
            for (idx in evictablesUnderMemoryPressure(
                requestedIndex = requestedIndex,
                indices = viewModelMap.keys,
                keepRadius = MEMORY_LOW_KEEP_RADIUS,
            )) {
                clearViewModel(idx)
            }
            // When the heap is under pressure, the window alone decides what stays, and the
            // farthest-player rule is skipped.
            return
        }
        // The check is >= because the new player has not been added yet. With cap 3 and keys {0,
        // 2, 5}, a request for 3 evicts 0 (distance 3) before the new entry goes in.
        if (viewModelMap.size >= maxConcurrentPlayers) {
            // mutableMapOf keeps insertion order, and maxByOrNull returns the first maximum. On a
            // tie the earliest inserted key goes. For keys {0, 6} and a request for 3, key 0 is
            // evicted.
            val farest = viewModelMap.keys
                .filter { it != requestedIndex }
                .maxByOrNull { kotlin.math.abs(it - requestedIndex) }
            farest?.let { clearViewModel(it) }
        }
    }

    // Each LTKVideoPlayerVM is tied to the URL it was created with, so a cached entry
    // for an index is only usable while the requested URL matches.
    fun hasPlayerFor(index: Int, url: String): Boolean {
        val vm = viewModelMap[index] ?: return false
        val vmUrl = vm.mediaItems.firstOrNull()?.localConfiguration?.uri?.toString().orEmpty()
        return inlinePlayerIsUsableFor(
            hasLivePlayer = vm.exoPlayer != null,
            currentUrl = vmUrl,
            requestedUrl = url,
        )
    }
    private fun isMemoryLow(): Boolean {
        val runtime = Runtime.getRuntime()
        val used = runtime.totalMemory() - runtime.freeMemory()
        val max = runtime.maxMemory()
        // Uses the share of the max heap in use. For example, 180 MB used of a 200 MB max is 0.9,
        // above 0.85, so memory counts as low.
        return used.toDouble() / max > MEMORY_PRESSURE_THRESHOLD
    }

    private fun evictStalePlayer(index: Int, url: String) {
        val vm = viewModelMap[index] ?: return
        val vmUrl = vm.mediaItems.firstOrNull()?.localConfiguration?.uri?.toString().orEmpty()
        if (vmUrl != url) {
            vm.cleanUp()
            viewModelMap.remove(index)
        }
    }

    // Discards the cached player for `index` and returns a freshly built one for `url`.
    fun rebuildInlinePlayer(index: Int, url: String): LTKVideoPlayerVM {
        // Removing the entry first means the next call finds no cached player and always builds a
        // new one.
        viewModelMap.remove(index)?.cleanUp()
        return getPlayerForInlinePlayer(index, url)
    }

    /** Player for the vertical video feed. */
    fun getPlayerForVerticalFeed(index: Int, url: String): LTKVideoPlayerVM {
        // Stale removal comes first, so an entry for an outdated URL does not count toward the cap
        // or win the farthest-player choice.
        evictStalePlayer(index, url)
        evictIfNeeded(index)
        logPlayerLookup("VVF", index, url)
        // getOrPut builds a player only when none exists for the index. An existing player keeps
        // its original constructor arguments, such as context and role.
        return viewModelMap.getOrPut(index) {
            LTKVideoPlayerVM(
                playList = listOf(MediaItem.fromUri(url)),
                context = RsApplication.appBase.homeActivity ?: appContext,
                tag = "page_$index",
                index = index,
                playerRepeatMode = 1,
                screenVideoContent = screenVideoContent,
                enableLeftAndRightTap = false,
                enableTapToPause = true,
            ).apply {
                videoExperimentName = "VerticalVideoFeed"
            }
        }
    }

    private fun evictStaleHorizontalPlayer(index: Int, urls: List<String>) {
        val vm = viewModelMap[index] ?: return
        // mapNotNull skips items without a local configuration, so the compared list can be
        // shorter than the cached media list.
        val vmUrls = vm.mediaItems.mapNotNull {
            it.localConfiguration?.uri?.toString()
        }
        if (horizontalPlayerIsStale(
                currentUrls = vmUrls,
                requestedUrls = urls,
                hasLivePlayer = vm.exoPlayer != null,
            )
        ) {
            vm.cleanUp()
            viewModelMap.remove(index)
        }
    }

    fun getPlayerForHorizontalFeed(
        index: Int,
        urls: List<String>,
        onNextPage: () -> Unit,
    ): LTKVideoPlayerVM {
        // The same order as the single-URL paths applies: drop a stale entry, make room, then
        // reuse or create.
        evictStaleHorizontalPlayer(index, urls)
        evictIfNeeded(index)
        logPlayerLookup(surface = "HVF", index = index, url = urls.firstOrNull().orEmpty())
        return viewModelMap.getOrPut(index) {
            LTKVideoPlayerVM(
                playList = urls.map { MediaItem.fromUri(it )},
                context = appContext,
                tag = "page_$index",
                index = index,
                playerRepeatMode = 0,
                screenVideoContent = screenVideoContent,
                enableLeftAndRightTap = true,
                enableTapToPause = false,
                onNextPage = onNextPage,
            ).apply {
                videoExperimentName = "DailyDrops"
                isFullScreen = true
            }
        }.apply {    //always update onNextPage
            // A reused player keeps the callback it was built with unless refreshed here.
            this.onNextPage = onNextPage
        }
    }

    fun getPlayerForBrandRepostHorizontalFeed(
        index: Int,
        urls: List<String>,
        onNextPage: () -> Unit,
    ): LTKVideoPlayerVM {
        evictStaleHorizontalPlayer(index, urls)
        evictIfNeeded(index)
        return viewModelMap.getOrPut(index) {
            LTKVideoPlayerVM(
                playList = urls.map { MediaItem.fromUri(it) },
                context = appContext,
                tag = "page_$index",
                index = index,
                playerRepeatMode = 0,
                screenVideoContent = screenVideoContent,
                enableLeftAndRightTap = false,
                enableTapToPause = false,
                onNextPage = onNextPage,
            ).apply {
                videoExperimentName = "DailyDrops"
                // Overrides the default isFullScreen = true, so this player ends up not full
                // screen.
                isFullScreen = false
            }
        }.apply {
            this.onNextPage = onNextPage
        }
    }

    fun getPlayerForInlinePlayer(index: Int, url: String): LTKVideoPlayerVM {
        evictStalePlayer(index, url)
        evictIfNeeded(index)
        logPlayerLookup("INLINE", index, url)
        return viewModelMap.getOrPut(index) {
            LTKVideoPlayerVM(
                playList = listOf(MediaItem.fromUri(url)),
                context = RsApplication.appBase.homeActivity ?: appContext,
                tag = "page_$index",
                index = index,
                playerRepeatMode = 1,
                screenVideoContent = screenVideoContent,
                enableLeftAndRightTap = false,
                enableTapToPause = false,
                bufferProfile = BufferProfile.INLINE,
            ).apply {
                videoExperimentName = "PostCard"
                isFullScreen = false
            }
        }
    }

    fun getPlayerForEmbeddedPlayer(index: Int, url: String): LTKVideoPlayerVM {
        evictStalePlayer(index, url)
        evictIfNeeded(index)
        return viewModelMap.getOrPut(index) {
            LTKVideoPlayerVM(
                playList = listOf(MediaItem.fromUri(url)),
                context = RsApplication.appBase.homeActivity ?: appContext,
                tag = "page_$index",
                 index = index,
                playerRepeatMode = 1,
                screenVideoContent = screenVideoContent,
                enableLeftAndRightTap = false,
                enableTapToPause = true,
                bufferProfile = BufferProfile.INLINE,
            ).apply {
                videoExperimentName = "PostView"
                isFullScreen = false
            }
        }
    }

    fun resetViewModels() {
        // A copy of the values is iterated, so cleanUp runs over a fixed snapshot before the map
        // is cleared.
        viewModelMap.values.toList().forEach { it.cleanUp() }
        viewModelMap.clear()
    }

    override fun releasePlayersKeepingShell() {
        resetViewModels()
    }

    /**
     * Nothing happens for an index with no cached player.
     */
    fun clearViewModel(index: Int) {
        viewModelMap.remove(index)?.cleanUp()
    }

    // Clears every cached player whose index is not among the active pages; the
    // committed page is kept and the refusal is logged.
    fun clearInactiveViewModel(activePages: List<Int>) {
        // Receives committedPage so that this page is kept even when the caller leaves it out of
        // activePages.
        val safeActivePages = safeActivePagesForEviction(activePages, committedPage) { page, active ->
            Timber.e("ANDROID-1336-POOL refusing to evict committedPage=%d; activePages=%s", page, active)
        }
        // The keys are collected into a separate list before removal, so the map is not changed
        // while its key set is being read.
        val toRemove = viewModelMap.keys.filter { it !in safeActivePages }
        toRemove.forEach(::clearViewModel)
    }

    fun printSize() {
        FS.log_d(
            "hello_V1LTKVideoPlayer_view_model_controller",
            "VM size -> ${viewModelMap.size}"
        )
    }
    /**
     * committedPage is set to null before clearing, so the committed page is not kept as a safe
     * page. The list holds only -1, so every player is released except one stored at index -1.
     */
    override fun onCleared() {
        super.onCleared()
        // Counterpart of the [VideoPlayerPoolRegistry.register] call in [init].
        VideoPlayerPoolRegistry.unregister(this)
        committedPage = null
        clearInactiveViewModel(listOf(-1))
    }

    private fun logPlayerLookup(surface: String, index: Int, url: String) {

    }

    /** Media URL of a feed page's first video; the feed that owns this pool sets it. */
    var pageMediaUrl: (Int) -> String? = { null }

    private var hasHandedOutPagePlayer = false

    /** The committed page's player, null before a page is committed or while it has none. */
    val playerView: LTKVideoPlayerVM?
        get() = committedPage?.let { viewModelMap[it] }

    val isLandscapeMode: Boolean
        get() = appContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** True while the committed page's player is set not to play (the user paused it). */
    val isUserPaused: Boolean
        get() = playerView?.exoPlayer?.let { !it.playWhenReady } ?: false

    /** True until the screen's first frame is rendered. */
    val isInitializingFirstPlay: Boolean
        get() = !screenVideoContent.firstFrameRendered.value

    val lastKnownCommittedIndex: Int?
        get() = committedPage

    /** True until the first page player has been handed out by [getPlayerForPage]. */
    val isFirstCompositionAfterPoolReady: Boolean
        get() = !hasHandedOutPagePlayer

    /**
     * Fullscreen for the screen named [appName]: the video's position is kept under [videoUrl] and
     * the app's activity turns to landscape; [exitFullscreenAndResume] turns it back.
     */
    fun navigateToFullscreen(appName: String?, videoId: Any, videoUrl: String, playerPosition: Long) {
        Timber.d("fullscreen for video %s of %s", videoId, appName)
        if (videoUrl.isNotBlank()) VideoPositionSync.save(videoUrl, playerPosition)
        RsApplication.appBase.homeActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    /**
     * The vertical-feed player of [page]: the cached one, or a new one for the page's first video;
     * null while the page has no playable URL.
     */
    fun getPlayerForPage(page: Int): LTKVideoPlayerVM? {
        val url = pageMediaUrl(page)?.takeIf { it.isNotBlank() } ?: return viewModelMap[page]
        return getPlayerForVerticalFeed(page, url).also { hasHandedOutPagePlayer = true }
    }
}
