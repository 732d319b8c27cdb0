/*
 * Lets the user pick a cover frame from a video: the video named by the URI argument plays in a
 * pooled player, a thumbnail timeline drives seeks on that player, and the frame at the chosen
 * spot is saved to the media store and returned as a fragment result. One of two layouts is
 * inflated depending on ABTest.isCreatorWeb(), and the view getters route to whichever binding
 * exists. Startup runs onViewCreated, then showVideoUri, which calls startVideo to attach a player
 * and then shows the timeline; once the timeline is shown, setListeners waits for loading to stop
 * and calls setOnStart. The loading indicator is hidden once both the player surface and the
 * timeline report ready. Leaving pops the back stack to the create post or trimmer entry.
 */
package com.cyrorio.liketoknowit.publisher_flow.thumby

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.viewpager.widget.ViewPager

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.compose.video.playerpool.PlayerPool
import com.cyrorio.liketoknowit.databinding.PubThumbyFragmentLayoutBinding
import com.cyrorio.liketoknowit.databinding.PubThumbyFragmentLayoutCreatorWebBinding
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooserFragment
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.interfaces.IViewPager
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.media.GetThumbnails
import com.cyrorio.liketoknowit.publisher_flow.media.MediaStoreUtilities
import com.cyrorio.liketoknowit.publisher_flow.thumby.listener.SeekListener
import com.cyrorio.liketoknowit.publisher_flow.thumby.util.ThumbyUtils
import com.cyrorio.liketoknowit.video.MuxStatsSdkMedia3ExoPlayer
import com.cyrorio.liketoknowit.video.VideoManager

import common.extensions.KotlinExtensions.nullIfBlank

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import models.MediaObject
import models.VideoAt
import models.flows.video.viewmodels.CreatorVideoVM

import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent

import timber.log.Timber

class ThumbyFragment : BaseFragment(), IViewPager, KoinComponent {
    private val draftDataViewModel: DraftDataViewModel by inject()
    private val videoManager: VideoManager by inject()
    private val playerPool: PlayerPool by inject()

    private lateinit var binding: PubThumbyFragmentLayoutBinding
    private lateinit var creatorWebBinding: PubThumbyFragmentLayoutCreatorWebBinding
    private var muxPlayer: MuxStatsSdkMedia3ExoPlayer? = null

    /**
     * Guards the one-time part of setOnStart; leave clears it so the next entry registers the
     * event listener again.
     */
    private var hasSetOnStart = false
    /**
     * Never reassigned in this class, so layoutResourceId reports 0; the views come from view
     * binding in onCreateView.
     */
    private var mLayoutResourceId: Int = 0
    private val mTrackingName = "video-cover"

    /**
     * isPlayerReady and isTimelineReady are set by the surface size listener and the timeline
     * ready listener, and leave clears both; checkIfAllIsReady needs both true.
     */
    private var isPlayerReady = false
    private var isTimelineReady = false

    /**
     * Blocks repeated Next taps until leave resets it.
     */
    private var isProcessingNext = false

    /**
     * Neither listenersSet nor playerInitialized is reset in leave, so what they guard happens
     * once per fragment instance.
     */
    private var listenersSet = false
    private var playerInitialized = false

    override var viewPager: ViewPager? = null

    override val layoutResourceId: Int?
        get() {
        return mLayoutResourceId
    }

    override val trackingName: String
        get() {
        return mTrackingName
    }

    /**
     * Only the binding matching the flag is inflated, so reading these getters with the other flag
     * value would hit an uninitialized lateinit and throw UninitializedPropertyAccessException.
     */
    val videoView: PlayerView
        get() = if (ABTest.isCreatorWeb()) {
            creatorWebBinding.videoView
        } else {
            binding.videoView
        }

    val timelineView: ThumbnailTimeline
        get() = if (ABTest.isCreatorWeb()) {
            creatorWebBinding.timelineView
        } else {
            binding.timelineView
        }

    /**
     * Passed to showTimeline; the standard layout has no placeholder, so it gets null.
     */
    val timelinePlaceholder: ComposeView?
        get() = if (ABTest.isCreatorWeb()) {
            creatorWebBinding.timelinePlaceholder
        } else {
            null
        }

    val thumbyLayout: ConstraintLayout
        get() = if (ABTest.isCreatorWeb()) {
            creatorWebBinding.thumbyLayout
        } else {
            binding.thumbyLayout
        }

    /**
     * Stays Uri.EMPTY until showVideoUri runs; the player, the frame grab and the fragment result
     * all read it.
     */
    var videoUri: Uri = Uri.EMPTY

    /**
     * Called from both readiness callbacks, so whichever of the two arrives second hides the
     * loader.
     */
    fun checkIfAllIsReady() {
        if (isPlayerReady && isTimelineReady) {
            Timber.d("infiniteLoader: checkIfAllIsReady()-->hideLoading()")
            hideLoading()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered with this fragment as lifecycle owner, so it is dropped when the fragment is
        // destroyed; back calls leave with toPost false, so the destination comes from
        // BACK_TO_POST_ARG.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                leave()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Only one of the two lateinit bindings is ever set, matching the flag read here.
        if (ABTest.isCreatorWeb()) {
            creatorWebBinding = PubThumbyFragmentLayoutCreatorWebBinding.inflate(inflater, container, false)
            return creatorWebBinding.root
        } else {
            binding = PubThumbyFragmentLayoutBinding.inflate(inflater, container, false)
            return binding.root
        }
    }

    private var justDidOnViewCreated = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before anything else so the onResume that follows view creation skips its re-seek,
        // since showVideoUri already sets the position.
        justDidOnViewCreated = true
        super.onViewCreated(view, savedInstanceState)
        Timber.d("infiniteLoader: onViewCreated()-->showLoading()")
        showLoading()
        setToolbar()
        setObservers()

        // Null arguments make showVideoUri read the URI and the start position from the fragment
        // arguments.
        lifecycleScope.launch(Dispatchers.Main) {
            showVideoUri(null, null) { }
        }
    }

    private fun setObservers() {
        timelineView.setIsReadyListener {
            Timber.d("loading: thumbnail timeline is ready")
            isTimelineReady = true
            checkIfAllIsReady()
        }
    }

    private fun setToolbar() {
        // The creator web layout gets no toolbar setup here; only the standard layout has the Next
        // menu.
        if (!ABTest.isCreatorWeb()) {
            val innerToolbarInclude = binding.toolbarInclude
            innerToolbarInclude.toolbarTitleField.text = getString(R.string.cover)

            innerToolbarInclude.toolbar.inflateMenu(R.menu.pub_menu_generic_next)
            innerToolbarInclude.toolbar.setOnMenuItemClickListener(::onMenuItemClicked)
            innerToolbarInclude.toolbar.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
            innerToolbarInclude.toolbar.setNavigationOnClickListener {
                leave(false)
            }

            binding.root.findViewById<TextView>(R.id.action_next)?.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.runway_text_link_default)
            )
        }
    }

    /**
     * Removes any throttled seek still posted on videoView before the view is torn down.
     */
    override fun onDestroyView() {
        pendingSeek?.let { videoView.removeCallbacks(it) }
        pendingSeek = null
        muxPlayer?.muxMedia3?.release()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        // Re-syncs the player to the timeline position when returning to this screen; in the
        // standard layout this only happens when the video manager reports this fragment as the
        // visible component.
        if (
            !justDidOnViewCreated &&
            (ABTest.isCreatorWeb() || videoManager.getVisibleComponent() == this)
        ) {
            timelineView.videoSeekToCurrent()
        }
        justDidOnViewCreated = false
        super.onResume()
    }

    fun onMenuItemClicked(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Home leaves with toPost false; Next runs finishWithData at most once until leave clears
        // isProcessingNext.
        if (itemId == android.R.id.home) {
            leave(false)
            return true
        }
        if (itemId == R.id.action_next) {
            if (isProcessingNext) {
                return true
            }
            isProcessingNext = true
            Timber.d("next: thumby isProcessingNext")

            finishWithData()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun startVideo() {
        // only attach a player when the active layout is inflated and has none yet
        val canUseCreatorWebView = ABTest.isCreatorWeb() &&
            ::creatorWebBinding.isInitialized &&
            creatorWebBinding.videoView.player == null
        // When the first check fails, creator web always returns here; the standard layout
        // continues only if its binding is inflated and its view has no player yet.
        if (!canUseCreatorWebView) {
            if (ABTest.isCreatorWeb() || !::binding.isInitialized || binding.videoView.player != null) {
                return
            }
        }

        // repeatMode 2 matches Player.REPEAT_MODE_ALL in Media3; the pool callback is ignored.
        muxPlayer = playerPool.get(
            videoAt = VideoAt(videoIndex = 0, creatorIndex = 0),
            video = CreatorVideoVM(
                mediaObject = MediaObject(mediaCdnUrl = videoUri.toString())
            ),
            repeatMode = 2,
            isHlsVideo = false
        ) { _, _ -> }

        // preload setting
        muxPlayer?.player?.playWhenReady = false

        if (ABTest.isCreatorWeb()) {
            creatorWebBinding.videoView.player = muxPlayer?.player
        } else {
            binding.videoView.player = muxPlayer?.player
        }
    }

    /**
     * An explicit URI overrides the argument; a missing argument parses to a blank URI, and then
     * nothing starts, runWhenDone is not called and the loader stays up.
     */
    fun showVideoUri(useThisUri: Uri? = null, useThisPos: Float? = null, runWhenDone: () -> Unit) {
        videoUri = useThisUri ?: Uri.parse(arguments?.getString(URI_ARG) ?: "")

        if (videoUri.toString().isNotBlank()) {
            startVideo()

            timelineView.seekListener = seekListener
            // Start position comes from useThisPos, else THUMBNAIL_POSITION_ARG as a float, which
            // getLong returns as 0 when the key is absent, else 0 if there are no arguments.
            timelineView.currentSeekPosition =
                useThisPos ?: arguments?.getLong(THUMBNAIL_POSITION_ARG)?.toFloat() ?: 0f
            timelineView.showTimeline(videoUri, timelinePlaceholder) {
                // Loading listeners are added only when a player is attached, and only once per
                // instance.
                if (videoView.player != null && !listenersSet) {
                    setListeners()
                }
                runWhenDone()
            }
        }
    }

    /**
     * Runs every time the player stops loading; the creator web re-seek and loader hiding repeat
     * each time, the rest only once per entry.
     */
    private fun setOnStart() {
        if (ABTest.isCreatorWeb()) {
            timelineView.videoSeekToCurrent()

            Timber.d("infiniteLoader: setOnStart()-->hideLoading()")
            hideLoading()
        }

        if (!hasSetOnStart) {
            hasSetOnStart = true
            setEventListener()

            if (!playerInitialized) {
                // Seeks to 1 ms, once per fragment instance because playerInitialized is never
                // cleared.
                videoView.player?.seekTo(1)
                playerInitialized = true
            }
        }
    }

    private fun setEventListener() {
        videoView.player
            ?.addListener(
                object : Player.Listener {
                    override fun onSurfaceSizeChanged(width: Int, height: Int) {
                        // A non-zero width means the surface has been sized, which counts as the
                        // player being ready.
                        if (width != 0) {
                            Timber.d("loading: thumbnail player is ready")
                            isPlayerReady = true
                            checkIfAllIsReady()
                        }
                        super.onSurfaceSizeChanged(width, height)
                    }

                    override fun onRenderedFirstFrame() {
                        // In creator web, a rendered frame hides the loader unless the timeline
                        // placeholder is still showing.
                        if (ABTest.isCreatorWeb() && timelinePlaceholder?.visibility != View.VISIBLE) {
                            Timber.d("infiniteLoader: onRenderedFirstFrame()-->hideLoading()")
                            hideLoading()
                        }
                        super.onRenderedFirstFrame()
                    }
                }
            )
    }

    private fun setListeners() {
        if (listenersSet) {
            return
        }
        listenersSet = true

        videoView.player
            ?.addListener(
                object : Player.Listener {
                    override fun onIsLoadingChanged(isLoading: Boolean) {
                        if (!isLoading) {
                            Timber.d("infiniteLoader: onIsLoadingChanged(NOT loading)-->setOnStart(hide loading?)")
                            setOnStart()
                        }
                        super.onIsLoadingChanged(isLoading)
                    }
                }
            )
    }

    /**
     * Set false by tabbedToNoChange so that the next executed seek skips the loader, then restored
     * to true after that seek.
     */
    private var showLoader = true
    private var pendingSeek: Runnable? = null
    /**
     * Turns timeline percentages into player seeks, at most one per second; for example, 30% at
     * 1000 ms runs and sets nextSeekMs to 2000, 40% at 1300 ms is posted with 700 ms delay, 45% at
     * 1500 ms cancels that and posts with 500 ms, so 45% runs at 2000 ms.
     */
    val seekListener: SeekListener =
        object : SeekListener {

            var nextSeekMs: Long = 0
            var lastSeekPercentage = -1F
            override fun onVideoSeeked(percentage: Float) {
                // Every call first drops the pending seek, so a repeat of the last executed
                // percentage also cancels a newer pending one.
                pendingSeek?.let { videoView.removeCallbacks(it) }
                pendingSeek = null
                // skip repeated seeks to the same position
                if (percentage == lastSeekPercentage) {
                    return
                }

                // Seeks are throttled to one per second. A changed percentage that arrives inside
                // the window is played once the window ends.
                if (System.currentTimeMillis() >= nextSeekMs) {
                    lastSeekPercentage = percentage
                    nextSeekMs = System.currentTimeMillis() + 1000

                    Timber.d("user selected the thumbnail at $percentage% of the selected video ")
                    // Only a position above zero counts as a chosen cover.
                    hasUserSelectedCover = percentage > 0.0

                    // stay 50 ms before the end of the video
                    videoTrimDuration =
                        (((videoView.player?.duration ?: 0) - 50)
                            .coerceAtLeast(0))

                    if (ABTest.isCreatorWeb() && showLoader && timelinePlaceholder?.visibility != View.VISIBLE) {
                        Timber.d("infiniteLoader: onVideoSeeked($percentage)-->showLoading()")
                        showLoading()
                    }
                    showLoader = true
                    videoView.player?.seekTo(
                        (percentage * videoTrimDuration / 100.0).toLong()
                    )
                } else {
                    pendingSeek = Runnable { onVideoSeeked(percentage) }.also {
                        videoView.postDelayed(it, nextSeekMs - System.currentTimeMillis())
                    }
                }
            }
        }

    /**
     * Read through selectedVideoTrimDuration; stays 0 until the first executed seek and changes
     * only on executed seeks.
     */
    private var videoTrimDuration : Long = 0

    val selectedVideoTrimDuration: Long
        get() = videoTrimDuration

    /**
     * Clears the readiness flags so the next entry shows the loader until both become ready again.
     */
    private fun leave(toPost: Boolean = false) {
        // reset tracking values next time in
        isPlayerReady = false
        isTimelineReady = false
        isProcessingNext = false
        hasSetOnStart = false

        videoView.player?.clearMediaItems()

        // toPost true always returns to create post; otherwise BACK_TO_POST_ARG decides, and a
        // missing argument also means create post.
        backOut(toPost || (arguments?.getBoolean(BACK_TO_POST_ARG) ?: true))
    }

    private fun backOut(backToPost: Boolean) {
        // With flags 0 this pops entries above the tagged one but keeps the tagged entry itself on
        // top.
        requireActivity().supportFragmentManager.popBackStack(
            getString(
                if (backToPost) {
                    R.string.create_post_fragment_tag
                } else {
                    R.string.trimmer_fragment_tag
                }
            ),
            0
        )
    }

    override fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        super.onNetworkStateChanged(isConnected) {
            Timber.d("(+): onNetworkChanged() isConnected: $isConnected")
            // Losing the connection clears the draft's hero image and both video locations before
            // returning to create post.
            if (!isConnected) {
                draftDataViewModel.localHeroImageLocation = MediaChooserFragment.EMPTY_URI
                draftDataViewModel.localTrimmedVideoLocation = MediaChooserFragment.EMPTY_URI
                draftDataViewModel.localUntrimmedVideoLocation = MediaChooserFragment.EMPTY_URI
                backOut(true)
            }
        }
    }

    private var hasUserSelectedCover = false

    fun tabbedToNoChange() {
        showLoader = false
    }

    fun hasUserSelectedCover(): Boolean {
        return hasUserSelectedCover
    }

    /**
     * A non-blank URI short-circuits: runAlways gets it and no frame is grabbed, no result is set
     * and nothing is left. Otherwise the current frame is saved and runOnOk sets the result and
     * leaves. Each branch here ends by passing runAlways a URI or null.
     */
    fun finishWithData(
        useThisUriIfNotNull: String? = null,
        runAlways: ((useThisUri: String?) -> Unit)? = null,
    ) {
        val nonBlankUri = useThisUriIfNotNull?.nullIfBlank()
        if (nonBlankUri != null) {
            runAlways?.invoke(nonBlankUri)
            return
        }

        if (isAdded) {
            getThumbnailBitmap { bm ->
                if (!isAdded) {
                    runAlways?.invoke(null)
                    return@getThumbnailBitmap
                }

                // The bitmap is passed on before the null check, so a null result is passed too.
                ThumbyUtils.setBitmap(bm)

                val mContext = context ?: run {
                    runAlways?.invoke(null)
                    return@getThumbnailBitmap
                }

                if (bm != null) {
                    MediaStoreUtilities.insertImage(
                        getString(R.string.cover),
                        bm,
                        mContext,
                        { uri ->
                            runOnOk(uri)
                            runAlways?.invoke(uri)
                        }, {
                            // if not creator web
                            if (!ABTest.isCreatorWeb()) {
                                leave(true)
                            }
                            runAlways?.invoke(null)
                        }
                    )
                } else {
                    if(!ABTest.isCreatorWeb()) {
                        leave(true)
                    }
                    runAlways?.invoke(null)
                }
            }
        } else {
            runAlways?.invoke(null)
        }
    }

    /**
     * Grabs the frame at the timeline's current progress through GetThumbnails using the
     * activity's lifecycleScope, and hands the first bitmap of the result, or null, to
     * runWhenDone.
     */
    private fun getThumbnailBitmap(runWhenDone: (bm: Bitmap?) -> Unit) {
        if (!isAdded) {
            runWhenDone(null)
            return
        }

        val mContext = context ?: run {
            runWhenDone(null)
            return
        }
        // Needs the context to be a BaseActivity for its lifecycleScope; any other context yields
        // null.
        val mActivity = mContext as? BaseActivity ?: run {
            runWhenDone(null)
            return
        }

        val duration = videoView.player?.duration ?: 0L
        // For example, an 8000 ms video at progress 25 gives 2000 ms; at progress 100 the time
        // equals the duration and is pulled back to 7950 ms.
        var theTimeInMsOfTheCurrentProgress = (duration * timelineView.currentProgress / 100).toLong()
        if (theTimeInMsOfTheCurrentProgress == duration) {
            theTimeInMsOfTheCurrentProgress = (duration - 50).coerceAtLeast(0)
        }

        GetThumbnails(
            mContext,
            mActivity.lifecycleScope,
            videoUri,
            0,
            0,
            false,
            null,
            { true },
            null,
            { bms -> runWhenDone(bms.getOrNull(0)) },
            { runWhenDone(null) }
        ).grabAFrame(theTimeInMsOfTheCurrentProgress)
    }

    /**
     * Publishes the saved cover URI and the video URI under THUMBNAIL_RESULT_KEY, then leaves
     * toward create post.
     */
    private fun runOnOk(uriString: String) {
        setFragmentResult(
            THUMBNAIL_RESULT_KEY,
            bundleOf(
                THUMBNAIL_URI_KEY to Uri.parse(uriString),
                TRIMMED_VIDEO_URI_KEY to videoUri
            )
        )

        leave(true)
    }

    companion object {
        const val BACK_TO_POST_ARG = "BACK_TO_POST_ARG"
        const val THUMBNAIL_POSITION_ARG =
            "org.buffer.android.thumby.EXTRA_THUMBNAIL_POSITION"
        const val URI_ARG = "org.buffer.android.thumby.EXTRA_URI"

        const val THUMBNAIL_RESULT_KEY = "THUMBNAIL_RESULT_KEY"
        const val THUMBNAIL_URI_KEY = "THUMBNAIL_URI_KEY"
        const val TRIMMED_VIDEO_URI_KEY = "TRIMMED_VIDEO_URI_KEY"

        /**
         * thumbnailPosition becomes the timeline's starting currentSeekPosition, and backToPost
         * picks where leave returns when not sent to create post explicitly.
         */
        fun newInstance(
            uri: Uri,
            thumbnailPosition: Long = 0,
            backToPost: Boolean
        ): ThumbyFragment {
            val args = bundleOf(
                URI_ARG to uri.toString(),
                THUMBNAIL_POSITION_ARG to thumbnailPosition,
                BACK_TO_POST_ARG to backToPost
            )
            args.putString(URI_ARG, uri.toString())
            args.putLong(THUMBNAIL_POSITION_ARG, thumbnailPosition)
            val fragment = ThumbyFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
