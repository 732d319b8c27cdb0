/*
 * Runs a video trim screen: it loads the chosen video into a K4LVideoTrimmer, lets the user pick a
 * range, and passes the trimmed result on. ABTest.isCreatorWeb() decides which layout binding is
 * inflated, and trimmerView reads from that one. onViewCreated hides the timeline, configures the
 * trimmer and queues loading of the URI; the trimmer's ready listener then reveals the timeline
 * and enables controls. Next calls onSaveClicked, and the trimmer answers through getTrimmedVideo,
 * which either emits a TrimmedVideoEvent or opens ThumbyFragment. Back, cancel, going offline and
 * load errors all go through leave(), which pops the back stack and may reopen the media chooser.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.trimmer

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.KotlinExtensions.startTransaction
import com.cyrorio.liketoknowit.compose.animations.shimmerBrush
import com.cyrorio.liketoknowit.databinding.PubFragmentVideoTrimBinding
import com.cyrorio.liketoknowit.databinding.PubFragmentVideoTrimCreatorWebBinding
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.createpost.bottomsheets.VideoConfirmationBSFragment
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooser
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooserFragment
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.TrimmerCoverViewPager
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.StopEditingVideoEvent
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.TrimmedVideoEvent
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.interfaces.IViewPager
import com.cyrorio.liketoknowit.publisher_flow.thumby.ThumbyFragment
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.K4LVideoTrimmer
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.interfaces.OnK4LVideoListener
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.interfaces.OnTrimVideoListener
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.video.MuxStatsSdkMedia3ExoPlayer
import kotlin.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Receives the trimmer's callbacks itself, so the trimmer view is handed `this` in initVideoEdit.
 */
class TrimmerFragment : BaseFragment(),
    OnTrimVideoListener,
    OnK4LVideoListener,
    IViewPager {

    companion object {

        private const val URI_ARG = "URI_ARG"
        private const val BACK_TO_CHOOSER_ARG = "BACK_TO_CHOOSER_ARG"
        const val VIDEO_RESULT_KEY = "VIDEO_RESULT_KEY"
        const val VIDEO_URI_KEY = "VIDEO_URI_KEY"

        /**
         * backToChooser is read in leave(); only an explicit false stops the media chooser from
         * reopening after this screen closes.
         */
        fun newInstance(uri: Uri, backToChooser: Boolean) =
            TrimmerFragment().apply {
                arguments = bundleOf(
                    URI_ARG to uri,
                    BACK_TO_CHOOSER_ARG to backToChooser
                )
            }
    }

    private lateinit var binding: PubFragmentVideoTrimBinding
    private lateinit var creatorWebBinding: PubFragmentVideoTrimCreatorWebBinding
    override var viewPager: ViewPager? = null
    /**
     * Starts as the URI argument, then is replaced by the trimmed output URI in getTrimmedVideo,
     * so callThumby forwards the trimmed file.
     */
    var videoUri: Uri = Uri.EMPTY
    private var muxPlayer: MuxStatsSdkMedia3ExoPlayer? = null
    /**
     * Set true when Next starts and cleared by leave() and callThumby, so repeated Next taps while
     * a trim is running are ignored.
     */
    private var isProcessingNext = false
    /**
     * Nullable LiveData that drives the Next button state; its initial false makes the first
     * observation disable the button.
     */
    private val termsButtonClick = MutableLiveData<Boolean?>(false)

    private var mLayoutResourceId: Int = 0
    /**
     * Always returns 0 here, because mLayoutResourceId is not assigned in this class.
     */
    override val layoutResourceId: Int?
        get() {
        return mLayoutResourceId
    }

    private val mTrackingName = "video-trim"
    override val trackingName: String
        get() {
        return mTrackingName
    }

    /**
     * Set true in onViewCreated and false again in onResume, so it is true only between view
     * creation and the next resume.
     */
    private var justDidOnViewCreated = false

    /**
     * Only one of the two lateinit bindings is inflated, so reading the other one throws; the
     * catch turns that, or any other failure, into null. Every caller therefore uses safe calls.
     */
    val trimmerView: K4LVideoTrimmer?
        get() {
            return try {
                if (ABTest.isCreatorWeb()) {
                    creatorWebBinding.trimmerView
                } else {
                    binding.trimmerView
                }
            } catch (_: Exception) {
                null
            }
        }

    /**
     * Returns both seekbar thumb positions. For example, thumbs at 10f and 80f give (10f, 80f).
     * Any thumb count other than two gives (-1f, -1f), and an exception gives null.
     */
    val thumbPositions: Pair<Float, Float>? get() {
        return try {
            val thumbs = trimmerView?.rangeSeekbarView?.thumbs
            if (thumbs != null && thumbs.size == 2) {
                Pair(thumbs[0].pos, thumbs[1].pos)
            } else {
                Pair(-1f, -1f)
            }
        } catch (_: Exception) {
            null
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is tied to this fragment's lifecycle and enabled from the start, so system
        // back is handled by cancelAction for as long as the fragment is active.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    cancelAction()
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only one binding is initialized, and the same flag must be checked wherever a binding is
        // used, or a lateinit access will throw.
        return if (ABTest.isCreatorWeb()) {
            creatorWebBinding = PubFragmentVideoTrimCreatorWebBinding.inflate(
                inflater,
                container,
                false
            )
            creatorWebBinding.root
        } else {
            binding = PubFragmentVideoTrimBinding.inflate(inflater, container, false)
            binding.root
        }
    }

    /**
     * Set true once setup in onViewCreated has finished; this class never reads it.
     */
    private var isInstantiated = false
    /**
     * Hides the timeline and shows loading before initVideoEdit runs, so nothing can be trimmed
     * until the trimmer's ready listener fires.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        justDidOnViewCreated = true
        super.onViewCreated(view, savedInstanceState)
        showTimeline(false)
        showLoading()
        initToolbar()
        initVideoEdit()
        initCheckbox()
        isInstantiated = true
    }

    private fun initCheckbox() {
        // In creator web any checkbox click posts true, so Next stays enabled from then on. In the
        // legacy layout the button follows the checked state. postValue delivers on the main
        // thread later, not inline.
        termsButtonClick.observe(lifeCycleOwner) {
            if (termsButtonClick.value == true) {
                enableNextButton()
            } else {
                disableNextButton()
            }
        }
        // If the layout has no checkbox_terms view, no listener is attached and Next stays
        // disabled from the initial false value.
        val checkbox = view?.findViewById<CheckBox>(R.id.checkbox_terms)
        checkbox?.setOnClickListener {
            onTermsClick(it as CheckBox)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Releases the Mux media3 monitoring, if a player is held, before the fragment is
        // destroyed.
        muxPlayer?.muxMedia3?.release()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        justDidOnViewCreated = false
        super.onResume()
    }

    override fun initToolbar() {
        // The creator-web layout gets no toolbar setup here. Only the legacy toolbar gets a title,
        // a back arrow routed to cancelAction, and the Next menu.
        if (!ABTest.isCreatorWeb()) {
            binding.toolbarInclude.apply {
                toolbarTitleField.text = getString(R.string.trim)
                toolbarLogoView.visibility = View.GONE
                toolbar.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
                toolbar.setNavigationOnClickListener {
                    cancelAction()
                }
                toolbar.menu?.clear()
                toolbar.inflateMenu(R.menu.pub_menu_generic_next)
                toolbar.setOnMenuItemClickListener { item ->
                    onMenuItemClicked(item)
                }
            }
        }
    }

    /**
     * Clears the Next guard and destroys the trimmer before leaving. Flags of 0 pop everything
     * above the tagged entry but keep that entry. An IllegalStateException from the fragment
     * manager is logged, and the chooser check still runs. For example, leave(false) never reopens
     * the chooser, and leave() reopens it unless BACK_TO_CHOOSER_ARG was false.
     */
    private fun leave(showChooser: Boolean = true) {
        isProcessingNext = false
        val trimmerView = trimmerView
        trimmerView?.destroy()
        try {
            if (!isDetached) {
                val tag = if (ABTest.isCreatorWeb()) {
                    getString(R.string.creator_webview_tag)
                } else {
                    getString(R.string.create_post_fragment_tag)
                }
                requireActivity().supportFragmentManager.popBackStack(tag, 0)
                Timber.d("chooser: TrimmerFragment: showChooser.onNext()")
            }
        } catch (e: IllegalStateException) {
            Timber.e("Unable to pop backstack: ${e.message}")
        }
        if (showChooser && arguments?.getBoolean(BACK_TO_CHOOSER_ARG, true) != false) {
            MediaChooser.showMediaChooser()
        }
    }

    /**
     * The incoming staggerRun is not forwarded; the base class gets its own lambda instead, which
     * on disconnect leaves without reopening the chooser.
     */
    override fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        super.onNetworkStateChanged(isConnected) {
            Timber.d("(+): onNetworkChanged() isConnected: $isConnected")
            if (!isConnected) {
                leave(false)
            }
        }
    }

    /**
     * skipMenuItemCheck lets a caller start the save without a menu item. It always returns true,
     * so the toolbar treats every click as consumed, including ignored repeats.
     */
    private fun onMenuItemClicked(item: MenuItem?, skipMenuItemCheck: Boolean = false): Boolean {
        if (skipMenuItemCheck || item?.itemId == R.id.action_next) {
            if (isProcessingNext) {
                return true
            }
            isProcessingNext = true
            Timber.d("next: trimmer isProcessingNext")
            val trimmerView = trimmerView
            // The save result does not come back through this empty lambda. It arrives later
            // through the OnTrimVideoListener callback getTrimmedVideo.
            trimmerView?.onSaveClicked { }
        }
        return true
    }

    private fun onTermsClick(checkBox: CheckBox) {
        if (ABTest.isCreatorWeb()) {
            termsButtonClick.postValue(true)
        } else {
            if (checkBox.isChecked) {
                termsButtonClick.postValue(true)
            } else {
                termsButtonClick.postValue(false)
            }
        }
    }

    private fun enableNextButton() {
        // Looks up action_next as a TextView in this fragment's view; if none is found, nothing
        // changes.
        val actionNext = view?.findViewById<TextView>(R.id.action_next)
        actionNext?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.runway_text_link_default
            )
        )
        actionNext?.isEnabled = true
    }

    private fun disableNextButton() {
        val actionNext = view?.findViewById<TextView>(R.id.action_next)
        actionNext?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.runway_text_color_text_weak
            )
        )
        actionNext?.isEnabled = false
    }

    /**
     * INVISIBLE keeps each control's space in the layout, so the screen does not shift when the
     * timeline appears.
     */
    private fun showTimeline(show: Boolean) {
        trimmerView?.playPosition?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        trimmerView?.trimStartTrimEnd?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        trimmerView?.trimLength?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        trimmerView?.timelineView?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        trimmerView?.handlerTopView?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        trimmerView?.videoProcessingIndicator?.visibility =
            if (show) View.VISIBLE else View.INVISIBLE
        trimmerView?.rangeSeekbarView?.visibility = if (show) View.VISIBLE else View.INVISIBLE
        // In creator web the placeholder has the opposite visibility and shows a shimmer box while
        // the timeline is hidden. The legacy layout removes it completely.
        if (ABTest.isCreatorWeb()) {
            trimmerView?.timelinePlaceholder?.visibility =
                if (show) View.INVISIBLE else View.VISIBLE
            trimmerView?.timelinePlaceholder?.setContent {
                if (!show) {
                    Box(modifier = Modifier
                        .fillMaxSize()
                        .background(brush = shimmerBrush()))
                }
            }
        } else {
            trimmerView?.timelinePlaceholder?.visibility = View.GONE
        }
    }

    private fun initVideoEdit(useThisUri: Uri? = null) {
        // The URI comes from the explicit parameter first, then from the URI_ARG argument, and
        // finally from MediaChooserFragment.EMPTY_URI.
        videoUri = useThisUri ?: (arguments?.get(URI_ARG) as Uri? ?: MediaChooserFragment.EMPTY_URI)
        // Fires once the trimmer is ready, and only then are loading hidden, the timeline shown
        // and controls enabled; until then they stay disabled by the next line.
        trimmerView?.setIsAllReadyListener {
            hideLoading()
            showTimeline(true)
            enableControls()
        }
        trimmerView?.setAreControlsEnabled(false)

        // The maximum allowed length is 180 in creator web and 120 otherwise, with a minimum of 3
        // in both, in the trimmer's own units.
        trimmerView?.setMaxDuration(if (ABTest.isCreatorWeb()) 180 else 120)
        trimmerView?.setMinDuration(3)
        trimmerView?.setOnTrimVideoListener(this)
        trimmerView?.setOnK4LVideoListener(this)
        // If the fragment has no context, an empty destination path is passed.
        trimmerView?.setDestinationPath(context?.let { KotlinExtensions.getCacheDirectory(it) } ?: "")
        // Launching on Main queues setVideoUri instead of running it inline, so the video loads
        // after onViewCreated has returned.
        lifecycleScope.launch(context = Dispatchers.Main) {
            setVideoUri()
        }
    }

    private fun enableControls() {
        trimmerView?.setAreControlsEnabled(true)
    }

    /**
     * Maps the two exceptions showVideoUri can raise to two dialogs. An IllegalArgumentException
     * asks for another video and shows the exception message when there is one. An
     * IllegalStateException reports that the video could not be located.
     */
    private fun setVideoUri() {
        Timber.d("backgrounding: fragment: start\u00f8 setVideoUri()")
        try {
            trimmerView?.showVideoUri(videoUri)
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "Error setting trimmer source for '$videoUri'")
            if (ABTest.isCreatorWeb()) {
                Timber.d("Show choose another video bottom sheet")
                // Both buttons post StopEditingVideoEvent(true) on the bus, so the creator-web
                // host reacts the same way whichever button is pressed.
                val confirmationFragment = VideoConfirmationBSFragment.newInstance(
                    headerTextRecId = R.string.please_choose_another_video,
                    descriptionTextString = e.message ?: getString(R.string.this_video_could_not_be_used),
                    actionButtonTextResId = R.string.ok,
                    onConfirmButtonClick = {
                        Timber.d("ok button clicked - start the media chooser again, to choose a new image/video")
                        MainBus.sBus.post(StopEditingVideoEvent(true))
                    },
                    onCloseButtonClick = {
                        Timber.d("close button clicked - start the media chooser again, to choose a new image/video")
                        MainBus.sBus.post(StopEditingVideoEvent(true))
                    }
                )
                val fragmentTag = getString(R.string.video_confirmation_bottom_sheet_tag)
                activity?.supportFragmentManager?.let {
                    confirmationFragment.show(it, fragmentTag)
                }
            } else {
                Timber.d("show the legacy dialog")
                // Choosing OK calls leave(), which pops back to the create-post tag and may reopen
                // the chooser.
                YesNoMaybeDialog(
                    requireContext(),
                    runOnRight = {
                        leave()
                    },
                    title = getString(R.string.please_choose_another_video),
                    message = e.message ?: getString(R.string.this_video_could_not_be_used),
                    rightButtonText = requireContext().getString(R.string.ok),
                    highlightButton = HighlightButton.RIGHT
                )
            }
        } catch (e: IllegalStateException) {
            if (ABTest.isCreatorWeb()) {
                Timber.d("Show problem locating video bottom sheet")
                // Here the header is -1, and only closing the sheet reopens the media chooser; no
                // confirm action is given.
                val confirmationFragment = VideoConfirmationBSFragment.newInstance(
                    headerTextRecId = -1,
                    descriptionTextResId = R.string.there_was_a_problem_locating_your_video,
                    actionButtonTextResId = R.string.ok,
                    onCloseButtonClick = {
                        MediaChooser.showMediaChooser()
                    }
                )
                val fragmentTag = getString(R.string.video_confirmation_bottom_sheet_tag)
                activity?.supportFragmentManager?.let {
                    confirmationFragment.show(it, fragmentTag)
                }
            } else {
                Timber.d("show the legacy dialog")
                YesNoMaybeDialog(
                    requireContext(),
                    runOnRight = { MediaChooser.showMediaChooser() },
                    message = requireContext()
                        .getString(R.string.there_was_a_problem_locating_your_video),
                    rightButtonText = requireContext().getString(R.string.ok),
                    highlightButton = HighlightButton.RIGHT,
                )
            }
        }
        Timber.d("backgrounding: fragment: end setVideoUri()")
    }

    /**
     * A null URI is ignored entirely. Otherwise the trimmed URI replaces videoUri and is paired
     * with the current thumb positions.
     */
    override fun getTrimmedVideo(uri: Uri?, runWhenDone: ((event: TrimmedVideoEvent) -> Unit)?) {
        uri?.let { uri ->
            videoUri = uri
            val event = TrimmedVideoEvent(
                uri,
                thumbPositions
            )
            lifecycleScope.launch {
                if (ABTest.isCreatorWeb()) {
                    // invoke returns Unit, which is never null, so the event is posted to MainBus
                    // only when no runWhenDone was supplied.
                    runWhenDone?.invoke(event) ?: MainBus.sBus.post(event)
                } else {
                    // Waits one second on the lifecycle scope before opening Thumby; if the view
                    // lifecycle ends first, the coroutine is cancelled and Thumby is never opened.
                    delay(1000)
                    callThumby()
                }
            }
        }
    }

    /**
     * Publishes the fragment result before destroying the trimmer and adding ThumbyFragment. add,
     * rather than replace, keeps this fragment under Thumby in the back stack.
     * executePendingTransactions commits synchronously before the Next guard is cleared.
     */
    fun callThumby() {
        saveVideo(videoUri)
        trimmerView?.destroy()
        val thumbyFragment = ThumbyFragment.newInstance(
            uri = videoUri,
            thumbnailPosition = 0L,
            backToPost = false
        )
        val fragmentTag = getString(R.string.thumby_fragment_tag)
        requireActivity().supportFragmentManager.startTransaction {
            add(R.id.fragment_container, thumbyFragment, fragmentTag)
            addToBackStack(fragmentTag)
        }
        requireActivity().supportFragmentManager.executePendingTransactions()
        isProcessingNext = false
    }

    private fun saveVideo(uri: Uri) {
        // Any listener registered for VIDEO_RESULT_KEY on this fragment's result manager receives
        // the URI under VIDEO_URI_KEY.
        setFragmentResult(VIDEO_RESULT_KEY, bundleOf(VIDEO_URI_KEY to uri))
    }

    override fun onTrimStarted() {
    }

    /**
     * Shared by the back press callback and the toolbar arrow, so both leave and, by default,
     * reopen the chooser.
     */
    override fun cancelAction() {
        leave()
    }

    /**
     * Shows the invalid-media dialog. Creator web asks the host to stop editing via the bus, while
     * legacy cancels the trimmer itself and then leaves.
     */
    override fun onError(message: String?) {
        TrimmerCoverViewPager.invalidImageOrVideoDialog(requireContext(), {
            if (ABTest.isCreatorWeb()) {
                MainBus.sBus.post(StopEditingVideoEvent(true))
            } else {
                trimmerView?.onCancelClicked()
                leave()
            }
        })
    }

    override fun onVideoPrepared() {
    }

    override fun getResult(uri: Uri?) {
    }
}
