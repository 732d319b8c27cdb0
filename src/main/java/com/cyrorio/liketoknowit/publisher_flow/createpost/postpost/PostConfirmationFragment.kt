/*
 * Shows upload progress and then the finished-post screen once a post has been sent. setObservers
 * subscribes to the shared UploadFileRequestBodyViewModel streams. Upload progress fills the first
 * quarter of the animation, progressComplete plays it on to the end, and an error stops it and may
 * show a dialog. Completion needs both the end of the animation and uploadVerifiedComplete, or a
 * timeout in place of either; then doneWithAnimation picks one of three end layouts. Every exit
 * goes through leave, which reports to dialogDismissedDelegate with finishActivity and the chosen
 * share target.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.postpost

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.KotlinExtensions.startActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions.startTransaction
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.app.UploadEntity
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.databinding.PubDualFragmentPostProgressLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.InfluencerActivity
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooserFragment
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.DraftStatus
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.Progress
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadFileRequestBodyViewModel
import com.cyrorio.liketoknowit.publisher_flow.scheduling.SchedulingFragment
import com.cyrorio.liketoknowit.utilities.TimeConverter
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.time.LocalDateTime
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Constructor values live only in fields, so a non-null lifeCycleDelegate is required: without it
 * setObservers returns at once and onCreate removes the fragment.
 */
class PostConfirmationFragment(
    private val lifeCycleDelegate: LifeCycleDelegate? = null,
    private val dialogDismissedDelegate: DialogDismissedDelegate? = null,
    private val isUpdating: Boolean = false,
    private val isFutureSchedule: Boolean = false,
    private val scheduledDate: LocalDateTime = LocalDateTime.now()) : BaseFragment() , LoadingDelegate {
    /**
     * Injected lazily through Koin; it supplies the video location, the caption, the share target
     * and the draft dirty flag.
     */
    private val draftDataViewModel: DraftDataViewModel by inject()

    override var trackingName: String = TRACKING_NAME
    /**
     * Set only by the upload error stream; every animation step checks it, so an error ends the
     * coroutine and no completion layout is shown.
     */
    private var stopAnimation: Boolean = false
    /**
     * onCreateView inflates through view binding instead of using this value.
     */
    override val layoutResourceId: Int = 0

    /**
     * ltkPosted and animationFinished are the two completion conditions; whichever becomes true
     * second calls doneWithAnimation directly, while the first arms a timed fallback.
     */
    private var ltkPosted: Boolean = false
    private var animationFinished: Boolean = false

    /**
     * lateinit, so it is read only in processShare, after a share button has assigned it.
     */
    private lateinit var mShareTarget: ShareTarget

    private lateinit var binding: PubDualFragmentPostProgressLayoutBinding
    private var editType: InfluencerActivity.Companion.EditType? = null

    /**
     * Passed to the delegate in dismiss: true for Done, back press and the error dialog, false for
     * a share button.
     */
    private var finishActivity: Boolean = false
    /**
     * doneWithAnimation is reachable from a direct call and from up to two delayed fallbacks; this
     * flag lets only the first call build the end layout.
     */
    private var isInDoneWithAnimation: Boolean = false
    private var isVideo = false
    /**
     * Holds the Rx error subscription; tearDown replaces it because a disposed CompositeDisposable
     * would also dispose anything added to it later.
     */
    var disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fills editType and trackingName from the arguments; onActivityCreated later reports that
        // trackingName.
        handleArguments()
        super.onCreate(savedInstanceState)
        // A fragment the system recreates has no delegates to report to and no post to confirm,
        // so it is removed rather than shown.
        if (lifeCycleDelegate == null) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
        // Back press runs doneAction, the same path as tapping the right text, and the callback is
        // tied to this fragment's lifecycle.
        activity?.onBackPressedDispatcher?.addCallback(this,
            object : OnBackPressedCallback(true /* enabled by default */) {
                override fun handleOnBackPressed() {
                    doneAction()
                }
            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ViewTracking.setCurrentView(trackingName)
        Eventing.logTrackingEvent(trackingName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PubDualFragmentPostProgressLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A trimmed video location other than EMPTY_URI marks a video post, and doneWithAnimation
        // uses this to choose the end layout.
        isVideo = draftDataViewModel.localTrimmedVideoLocation != MediaChooserFragment.EMPTY_URI
        setAnimation()
        setObservers()
        setListeners()
        // The result is set to OK as soon as the view exists, before the upload has finished.
        requireActivity().setResult(Activity.RESULT_OK)
    }

    override fun onDestroyView() {
        // Disposes the error subscription so an error emitted after the view is gone does not
        // reach this binding.
        tearDown()
        super.onDestroyView()
    }

    /**
     * Reads only "EDIT_TYPE"; SCHEDULED and POST get their own tracking names and every other edit
     * type keeps TRACKING_NAME.
     */
    private fun handleArguments() {
        arguments?.let { bundle ->
            if (bundle.containsKey("EDIT_TYPE")) {
                val editTypeSerializable = bundle.getSerializable("EDIT_TYPE") as InfluencerActivity.Companion.EditType
                editType = editTypeSerializable
                trackingName = when (editTypeSerializable) {
                    InfluencerActivity.Companion.EditType.SCHEDULED -> EDIT_SCHEDULED_TRACKING_NAME
                    InfluencerActivity.Companion.EditType.POST -> EDIT_POST_TRACKING_NAME
                    else -> TRACKING_NAME
                }
            }
        }
    }

    /**
     * The locals below are captured by all the observers and by the animation coroutine, so
     * maxProgress is a single high-water mark for the whole animation.
     */
    private fun setObservers() {
        val lifeCycleDelegate = lifeCycleDelegate ?: return
        binding.progressText.setText(getString(R.string.uploading_media))
        val updatingText = if (editType != null) getString(R.string.saving_changes) else getString(R.string.posting_to_ltk)
        var progressCompleteHandled = false
        var slice: Long = 0
        var maxProgress = 0F
        UploadFileRequestBodyViewModel.uploadProgress.observe(
                lifeCycleDelegate.viewOrLifeCycleOwner,
                Observer<Progress> { progress ->
                    val currentProgress = (progress.progressStateFlow.value.floatValue / 100F) /*media progress*/ / 4F
                    // Progress only moves forward, so a lower report arriving later leaves the
                    // animation where it is.
                    if (currentProgress > maxProgress) {
                        Timber.d("uploadProgress: upload progress=${progress.progressStateFlow.value.floatValue}")
                        maxProgress = currentProgress
                        binding.animation.progress = maxProgress
                    }
                })
        // Each emission carries a DraftStatus first. tearDown disposes this same subscription, so
        // only the first error is handled.
        UploadFileRequestBodyViewModel.uploadErrorAction
                .subscribeBy(
                        onNext = { pair ->
                            val draftStatus = pair.first
                            stopAnimation = true
                            tearDown()
                            if (draftStatus != DraftStatus.NONE) {
                                try {
                                    // The latest activity is preferred as the dialog context.
                                    // requireContext throws once the fragment is detached, and the
                                    // catch below absorbs that.
                                    val activity = RsApplication.appBase.latestActivity as? FragmentActivity
                                    val context: Context = activity ?: requireContext()
                                    val result = {
                                        finishActivity = true
                                        leave()
                                    }
                                    val okbutton = context.getString(R.string.ok)
                                    // SAVED gets the saved-in-drafts message, and any other status
                                    // besides NONE gets the generic problem message.
                                    val notsavedmessage = if (draftStatus == DraftStatus.SAVED) R.string.upload_failed_post_saved_in_drafts else R.string.there_was_a_problem_saving_your_post
                                    // The dialog has a single OK button, which leaves with
                                    // finishActivity true.
                                    YesNoMaybeDialog(context, runOnRight = result, message = context.getString(notsavedmessage), rightButtonText = okbutton, highlightButton = HighlightButton.RIGHT)
                                } catch (e: Exception) {
                                    // Cannot show the failure dialog
                                    Timber.e(e, "Unable to show 'post failed, saved in drafts' dialog")
                                }
                            }
                        },
                        onError = {
                            tearDown()
                        }
                )
                .addTo(disposables)
        UploadFileRequestBodyViewModel.uploadFinished.observe(
            lifeCycleDelegate.viewOrLifeCycleOwner,
            Observer<UploadEntity> { }
        )
        UploadFileRequestBodyViewModel.progressComplete.observe(
                lifeCycleDelegate.viewOrLifeCycleOwner,
                Observer<UploadEntity> {
                    // Only the first emission for this set of observers is handled, so a repeated
                    // completion cannot start a second animation coroutine.
                    if (progressCompleteHandled) {
                        return@Observer
                    }
                    progressCompleteHandled = true
                    if (!stopAnimation) {
                        // The text changes unless this is a new post scheduled for the future;
                        // editing a scheduled post still shows it.
                        if (!isFutureSchedule || editType == InfluencerActivity.Companion.EditType.SCHEDULED) {
                            binding.progressText.setText(updatingText)
                        }

                        // Converts the mark reached by the upload to a percent; a finished upload
                        // at 0.25 gives 25.
                        val startValue = (maxProgress * 100).toInt()
                        // At exactly 50 the slice division below would divide by zero, so nothing
                        // more is animated.
                        if (startValue == 50) {
                            return@Observer
                        }
                        if (slice == 0.toLong()) {
                            // Spreads about two seconds over the steps up to 50; with startValue
                            // 25, slice is 2000 / 25 = 80 ms per step.
                            slice = (2000 /*show posting is 2 seconds*/ / (50 - startValue)).toLong()
                        }
                        Timber.d("uploadProgress: ltk slice=$slice, start=$startValue")
                        // Runs in the fragment's own lifecycleScope, so it is cancelled when the
                        // fragment is destroyed.
                        lifecycleScope.launch {
                            // ltk progress animation
                            for (progressValue in startValue until 51) {
                                if (stopAnimation) {
                                    return@launch
                                }
                                val setTo = progressValue.toFloat() / 100F
                                if (setTo > maxProgress) {
                                    maxProgress = setTo
                                    Timber.d("uploadProgress: ltk progress=$maxProgress")
                                    delay(slice)
                                    binding.animation.progress = setTo
                                }
                            }

                            // ok-circle progress animation
                            for (progressValue in 51 until 101) {
                                if (stopAnimation) {
                                    return@launch
                                }
                                val setTo = progressValue.toFloat() / 100F
                                if (setTo > maxProgress) {
                                    maxProgress = setTo
                                    Timber.d("uploadProgress: ok-circle progress=$maxProgress")
                                    delay(50) // to ensure the animation is visible...
                                    binding.animation.progress = setTo
                                }
                            }
                            if (stopAnimation) {
                                return@launch
                            }
                            // After a short pause the animation counts as finished. If
                            // verification has already arrived the screen completes now; otherwise
                            // it completes after three more seconds regardless.
                            delay(500)
                            animationFinished = true
                            if (ltkPosted) {
                                doneWithAnimation()
                            } else {
                                // This fallback runs in the delegate owner's scope rather than the
                                // fragment's.
                                lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope.launch {
                                    delay(3000)
                                    doneWithAnimation()
                                }
                            }
                        }
                    }
                })
        UploadFileRequestBodyViewModel.uploadVerifiedComplete.observe(
                lifeCycleDelegate.viewOrLifeCycleOwner,
                Observer<UploadEntity> {
                    // If the animation is already done, the screen completes now; otherwise a
                    // 5-second fallback completes it. For example, verification at 1 s starts a
                    // fallback due at 6 s, and an animation ending near 5.5 s finishes first, so
                    // the flag makes the fallback a no-op.
                    ltkPosted = true
                    if (animationFinished) {
                        doneWithAnimation()
                    } else {
                        lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope.launch {
                            delay(5000)
                            doneWithAnimation()
                        }
                    }
                })
    }

    private fun setAnimation() {
        // Loads the animation from the named JSON asset; its progress is later driven by hand from
        // 0 to 1.
        binding.animation.setAnimation("posting_to_ltk_black.json")
    }

    private fun setListeners() {
        binding.rightText.setOnClickListener { doneAction() }
        // Each share button logs its target, stores it and leaves with finishActivity false.
        binding.instagramButton.setOnClickListener { EventTrackingManager.publisherFlowLogEventWithPage("/publish/post-confirmation/share-target", "INSTAGRAM"); mShareTarget = ShareTarget.INSTAGRAM; processShare() }
        binding.pinterestButton.setOnClickListener { EventTrackingManager.publisherFlowLogEventWithPage("/publish/post-confirmation/share-target", "PINTEREST"); mShareTarget = ShareTarget.PINTEREST; processShare() }
        binding.facebookButton.setOnClickListener { EventTrackingManager.publisherFlowLogEventWithPage("/publish/post-confirmation/share-target", "FACEBOOK"); mShareTarget = ShareTarget.FACEBOOK; processShare() }
        binding.xButton.setOnClickListener { EventTrackingManager.publisherFlowLogEventWithPage("/publish/post-confirmation/share-target", "X"); mShareTarget = ShareTarget.X; processShare() }
        binding.snapchatButton.setOnClickListener { EventTrackingManager.publisherFlowLogEventWithPage("/publish/post-confirmation/share-target", "SNAPCHAT"); mShareTarget = ShareTarget.SNAPCHAT; processShare() }
        // Clears the draft dirty flag before finishing the activity; the video end layout replaces
        // this listener with goToFeed.
        binding.goToFeed.setOnClickListener {
            draftDataViewModel.setDataDirty(false)
            activity?.finish()
        }
    }

    private fun doneAction() {
        Eventing.logEventAction("/publish/post-confirmation/done")
        finishActivity = true
        leave()
    }

    /**
     * Stores the target on the shared view model, where it can be read once dismissal is reported.
     */
    private fun processShare() {
        finishActivity = false
        draftDataViewModel.shareTarget = mShareTarget
        leave()
    }

    /**
     * Leaving only reports to the delegate; nothing happens if dialogDismissedDelegate is null.
     */
    private fun leave() {
        dismiss()
    }

    /**
     * Three end layouts. A future schedule that is an update or an image post shows the scheduled
     * time. A new video post shows the video layout, with the scheduled wording if it is for the
     * future. Every other case copies the caption and shows the share options, for example an
     * image posted now or an updated video that is not scheduled.
     */
    private fun doneWithAnimation() {
        if (isInDoneWithAnimation) {
            return
        }
        isInDoneWithAnimation = true
        if ((isUpdating && isFutureSchedule) || (!isVideo && isFutureSchedule)) {
            lifecycleScope.launch(Dispatchers.Main) {
                binding.scrollview.setVisibility(View.GONE)
                binding.headings.setVisibility(View.VISIBLE)
                binding.headerSeparator.setVisibility(View.VISIBLE)

                binding.scheduledFinishedGoToFeedLayout.setVisibility(View.VISIBLE)
                binding.centerText.text = getString(R.string.schedule_confirmation)
                // Built as short month name, day and year, then the "at" string and a 12-hour time
                // converted from LocalTime.toString().
                binding.scheduledSuccessTime.text = "${scheduledDate.toLocalDate().month.getDisplayName(TextStyle.SHORT, Locale.getDefault())} ${scheduledDate.dayOfMonth}, ${scheduledDate.year} ${getString(R.string.at)} ${TimeConverter.getTime12HourFormat(scheduledDate.toLocalTime().toString())}"

                binding.goToScheduledPost.setOnClickListener {
                    // Adds the scheduling list over fragment_container; executePendingTransactions
                    // runs the transaction at once instead of waiting for it.
                    val scheduledFragment = SchedulingFragment.newInstance(null, false, false)
                    requireActivity().supportFragmentManager.startTransaction { transaction ->
                        transaction.add(R.id.fragment_container, scheduledFragment, getString(R.string.scheduling_list_fragment_tag))
                    }
                    requireActivity().supportFragmentManager.executePendingTransactions()
                }
            }
        } else if (isVideo && !isUpdating) {
            lifecycleScope.launch(Dispatchers.Main) {
                if (isFutureSchedule) {
                    binding.info.text = getString(R.string.your_post_has_been_scheduled_It_may_take)
                }
                binding.progressText.visibility = View.GONE
                binding.animation.visibility = View.GONE
                binding.headings.visibility = View.VISIBLE
                binding.headerSeparator.visibility = View.VISIBLE

                binding.centerText.text = getString(R.string.woo_hoo)
                binding.videoFinishedGoToFeedLayout.visibility = View.VISIBLE
                binding.leftText.text = ""
                binding.rightText.text = ""
                // Input is blocked so further taps are ignored while the home screen starts.
                binding.goToFeed.setOnClickListener {
                    binding.blockAllInput.visibility = View.VISIBLE
                    goToFeed()
                }
            }
        } else {
            // Read outside the coroutine, so a detached fragment throws here before the caption is
            // copied.
            val context: Context = requireContext()
            draftDataViewModel.copyCaptionToClipboard(context)

            lifecycleScope.launch(Dispatchers.Main) {
                binding.progressText.text =
                        if (editType != null) {
                            // A POST edit gets the "all set" text, and every other edit type keeps
                            // the posting text.
                            when (editType) {
                                InfluencerActivity.Companion.EditType.POST -> getString(R.string.youre_all_set)
                                else -> getString(R.string.posting_to_ltk)
                            } ?: getString(R.string.posting_to_ltk)
                        } else {
                            getString(R.string.posting_to_ltk)
                        }
                binding.headings.visibility = View.VISIBLE
                binding.headerSeparator.visibility = View.VISIBLE

                binding.imageFinishedShareLayout.visibility = View.VISIBLE
            }
        }
    }

    private fun goToFeed() {
        val intent = Intent(activity, HomeActivity::class.java)
        // The flags start HomeActivity in a fresh task with the rest of the back stack cleared,
        // and the extra selects its favorites tab.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("SELECTED_TAB_POSITION", HomeActivity.FAVORITES_FRAGMENT)
        intent.startActivity(requireActivity())
    }

    fun dismiss() {
        // Only reports dismissal; the delegate decides whether to remove this fragment and whether
        // to finish the activity.
        dialogDismissedDelegate?.dialogDismissed(this, finishActivity)
    }

    /**
     * Maps the delegate's refreshing state onto the spinner methods at the end of this class.
     */
    override fun onRefreshingStateChanged(isRefreshing: Boolean) {
        if (isRefreshing) {
            showLoadingSpinner()
        } else {
            hideLoadingSpinner()
        }
    }

    /**
     * Disposes current subscriptions and starts a fresh container so a later addTo call is not
     * disposed on arrival.
     */
    private fun tearDown() {
        disposables.dispose()
        disposables = CompositeDisposable()
    }

    companion object {
        /**
         * Page names sent to ViewTracking and Eventing; handleArguments picks which one applies.
         */
        const val TRACKING_NAME = "/page/publish/post-confirmation"
        const val EDIT_DRAFT_TRACKING_NAME = "/page/publish/edit-draft-confirmation"
        const val EDIT_SCHEDULED_TRACKING_NAME = "/page/publish/edit-scheduled-confirmation"
        const val EDIT_POST_TRACKING_NAME = "/page/publish/edit-post-confirmation"

        fun newInstance(
                lifeCycleDelegate: LifeCycleDelegate,
                dialogDismissedDelegate: DialogDismissedDelegate,
                isUpdating: Boolean,
                isFutureSchedule: Boolean,
                scheduledDate: LocalDateTime): PostConfirmationFragment {
            val args = Bundle()
            // The constructor values are held only in fields (a recreated fragment removes
            // itself), and the arguments bundle starts out empty.
            val fragment = PostConfirmationFragment(lifeCycleDelegate, dialogDismissedDelegate, isUpdating, isFutureSchedule, scheduledDate)
            fragment.arguments = args
            return fragment
        }
    }

    override fun showLoadingSpinner() {

    }

    override fun hideLoadingSpinner() {

    }
}
