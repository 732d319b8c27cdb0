/*
 * Shows the uploads and posts still being processed: a Compose screen is driven by
 * PostsInProcessViewModel, the list is refetched every five seconds while the view lives, and
 * video polling is started. The shared upload events on UploadFileRequestBodyViewModel are passed
 * on to the view model as start, progress, end and failure. Each shown upload gets a deadline in
 * removeAfterThisTime, and progress pushes that deadline forward. A repeating ten-second timer
 * ends the upload once its deadline has passed, which clears indicators that stop reporting. Rx
 * subscriptions share one CompositeDisposable, which is cleared in onDestroy.
 */
package com.cyrorio.liketoknowit.publisher_flow.postsinprocess

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fullstory.FS
import com.cyrorio.liketoknowit.app.UploadEntity
import com.cyrorio.liketoknowit.databinding.PostsInProcessFragmentBinding
import com.cyrorio.liketoknowit.publisher_flow.createpost.delegates.BackPressDelegate
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.ltk.LtkSaveViewModel
import com.cyrorio.liketoknowit.publisher_flow.ltk.UploadIndicatorType
import com.cyrorio.liketoknowit.publisher_flow.polling.VideoPollingManager
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.Progress
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadFileRequestBodyViewModel
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadId
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycle
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import timber.log.Timber
import java.io.File
import java.util.concurrent.TimeUnit

class PostsInProcessFragment : Fragment(), BackPressDelegate {
    private lateinit var binding: PostsInProcessFragmentBinding

    /**
     * Milliseconds between refetches in startFetchLoop.
     */
    private val FETCH_DATA_INTERVAL = 5000L

    /**
     * Milliseconds that touch adds to an upload's deadline; also the period of each
     * startRemoveTimer check.
     */
    private val TEN_SECONDS = 10_000L
    private val postsViewModel by inject<PostsInProcessViewModel>()
    private val videoPollingManager by inject<VideoPollingManager>()
    private lateinit var lifeCycleDelegate: LifeCycle
    /**
     * Holds the remove timers and the uploadErrorAction subscription; tearDown replaces it, so it
     * is a var.
     */
    private var disposables = CompositeDisposable()
    /**
     * onViewCreated sets this so the onResume that follows skips its own fetch; onResume then
     * resets it, so later resumes do fetch.
     */
    private var fetchingFromViewCreated = false

    // for 'stuck' upload indicators
    private val removeAfterThisTime = mutableMapOf<UploadId, Long>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = PostsInProcessFragmentBinding.inflate(inflater, container, false)
        // Must be built before onViewCreated runs setObservers, which observes through its
        // viewOrLifeCycleOwner.
        lifeCycleDelegate = LifeCycle(this, binding.root)

        return binding.root
    }

    override fun pressBack() {
        leave()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        FS.addClass(view, "ActiveUploadsScreen")
        FS.unmask(view)

        setObservers()

        binding.composeView.setContent {
            PostsInProcessScreen(
                postsViewModel,
                { pressBack() }
            )
        }

        fetchingFromViewCreated = true
        // Uploads already listed in the view model get a fresh deadline and timer, so one that
        // went quiet while this screen was away is still ended about ten seconds later.
        checkCurrentUploaded()
        startVideoPollingManager()
        startFetchLoop()
    }

    private fun startVideoPollingManager() {
        videoPollingManager.startPolling(requireContext())
    }

    private fun startFetchLoop() {
        // Runs in the view's lifecycle scope, so the loop is cancelled with the view; the first
        // fetch comes one interval after the view is created.
        viewLifecycleOwner.lifecycleScope.launch {
            if (isDetached) return@launch
            delay(FETCH_DATA_INTERVAL)
            while (true) {
                // amIVisible always returns true, so a fetch happens every interval.
                if (amIVisible()) {
                    Timber.d("fetchpip: updatepip: fetchPostsInProcess()")
                    postsViewModel.fetchPostsInProcess()
                }
                if (isDetached) return@launch
                delay(FETCH_DATA_INTERVAL)
            }
        }
    }

    private fun amIVisible(): Boolean {
        Timber.d("compNav: amIVisible()")
        return true
    }

    private fun checkCurrentUploaded() {
        postsViewModel.uploading.value.forEach {
            touch(it.entity)
            startRemoveTimer(it.entity)
        }
    }

    /**
     * Does nothing when the fragment has no activity.
     */
    private fun leave() {
        activity?.supportFragmentManager?.popBackStackImmediate()
    }

    private fun setObservers() {
        postsViewModel.isRefreshingState.value = true
        lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope.launch {
            postsViewModel.numberOfPostsAndRemoved.collect {
                val numberOfPosts = it.first
                val postRemoved = it.second
                // Refetches when the reported count differs from the list size, unless the size
                // equals count plus removed. With count 3, removed 1: size 4 gives no fetch (4 ==
                // 3 + 1), while size 2 fetches. With a null count, removed 1 and size 1, there is
                // no fetch.
                if (
                    (numberOfPosts == null || postsViewModel.uiPostItems.value.size != numberOfPosts) &&
                    postsViewModel.uiPostItems.value.size != (numberOfPosts ?: 0) + postRemoved
                ) {
                    Timber.d("fetchpip: updatepip: number of posts != items in adapter")
                    postsViewModel.fetchPostsInProcess()
                }
            }
        }

        UploadFileRequestBodyViewModel.uploadStarted.observe(lifeCycleDelegate.viewOrLifeCycleOwner) {
            // Only upload ids that pass the approved-video-extension check start an indicator.
            if (DraftDataViewModel.isApprovedVideoExtension(it.uploadId.id, requireContext())) {
                started(it)
            }
        }

        // Errors on this stream are ignored, and so are pairs whose entity is null.
        UploadFileRequestBodyViewModel.uploadErrorAction
            .subscribeBy(
                onError = {},
                onNext = {
                    it.second?.let { entity -> ended(entity) }
                }
            )
            .addTo(disposables)

        UploadFileRequestBodyViewModel.uploadStartedTimedOut.observe(lifeCycleDelegate.viewOrLifeCycleOwner) {
            ended(it)
        }
        UploadFileRequestBodyViewModel.uploadFinished.observe(lifeCycleDelegate.viewOrLifeCycleOwner) {
            ended(it)
        }
        UploadFileRequestBodyViewModel.uploadError.observe(lifeCycleDelegate.viewOrLifeCycleOwner) {
            failedUpload(it)
        }
        UploadFileRequestBodyViewModel.uploadProgress.observe(lifeCycleDelegate.viewOrLifeCycleOwner) {
            progress(it)
            // At 99 percent or more the upload is ended right after its progress is passed on,
            // without waiting for uploadFinished.
            if (it.progressStateFlow.value.floatValue >= 99f) ended(it.entity)
        }
    }

    private fun progress(progress: Progress) {
        Timber.d("uploadpip: pip progress: ${progress.entity.uploadId.id}")
        // Without the indicator's temp file, nothing can be shown, so the upload is ended.
        if (getTempFile(progress.entity) == null) {
            Timber.d("uploadpip: pip progress: no file, ending")
            ended(progress.entity)
            return
        }

        Timber.d("uploadpip: pip progress: showing progress")

        // A timer starts only when no deadline exists, so repeated progress events never stack
        // timers; touch just extends the deadline.
        if (removeAfterThisTime[progress.entity.uploadId] == null) startRemoveTimer(progress.entity)
        touch(progress.entity)
        postsViewModel.uploadProgress(progress)
    }

    private fun started(entity: UploadEntity) {
        Timber.d("uploadpip: pip started: ${entity.uploadId.id}")
        if (getTempFile(entity) == null) {
            Timber.d("uploadpip: pip started: no file, ending")
            ended(entity)
            return
        }

        // A start event for an id that already has a deadline is ignored, so the view model gets
        // uploadStarted once per tracked upload.
        if (removeAfterThisTime[entity.uploadId] == null) {
            Timber.d("uploadpip: pip started: no file, starting")
            touch(entity)
            startRemoveTimer(entity)
            postsViewModel.uploadStarted(entity)
        }
    }

    private fun ended(entity: UploadEntity) {
        remove(entity)
        postsViewModel.uploadEnded(entity.uploadId)
    }

    private fun failedUpload(entity: UploadEntity) {
        remove(entity)
        postsViewModel.uploadFailed(entity)
    }

    /**
     * Only the deadline is dropped; a timer still pending for the id treats the missing deadline
     * as ended when it fires.
     */
    private fun remove(entity: UploadEntity) {
        removeAfterThisTime.remove(entity.uploadId)
    }

    private fun touch(entity: UploadEntity) {
        // elapsedRealtime keeps counting through deep sleep. Example: a touch at 50,000 ms sets
        // the deadline to 60,000 ms.
        removeAfterThisTime[entity.uploadId] = SystemClock.elapsedRealtime() + TEN_SECONDS
    }

    private fun startRemoveTimer(entity: UploadEntity) {
        // Single.timer waits on the computation scheduler; the result is delivered on the main
        // thread, so the deadline map is read and written only there. An error also leads to the
        // check.
        Single.timer(TEN_SECONDS, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = { removeIf(entity) },
                onError = { removeIf(entity) }
            ).addTo(disposables)
    }

    private fun getTempFile(entity: UploadEntity): File? {
        Timber.d("uploadpip: pip getTempFile uploadId.id: ${entity.uploadId.id}")
        // Video ids use timestamp with the VIDEO type, and all others use imageTimestamp with
        // IMAGE; both must match how the temp filename was built when saving.
        val type = if (DraftDataViewModel.isApprovedVideoType(entity.uploadId.id)) {
            UploadIndicatorType.VIDEO
        } else {
            UploadIndicatorType.IMAGE
        }

        val timestamp = if (DraftDataViewModel.isApprovedVideoType(entity.uploadId.id)) {
            entity.uploadId.timestamp
        } else {
            entity.uploadId.imageTimestamp
        }

        val filename = LtkSaveViewModel.getUploadIndicatorTempFilename(timestamp, type)
        // A path that is missing or is a directory yields null.
        val file = File(context?.cacheDir, filename)

        Timber.d("uploadpip: pip getTempFile isFile: ${file.isFile}: ${file.absolutePath}")
        if (file.isFile) {
            return file
        }
        return null
    }

    private fun removeIf(entity: UploadEntity) {
        val removeAfter = removeAfterThisTime[entity.uploadId]
        // A missing deadline or one already passed ends the upload; otherwise the check re-arms.
        // Example: deadline 60,000 ms, so a check at 58,000 re-arms and the next one at 68,000
        // ends it.
        if (removeAfter == null || SystemClock.elapsedRealtime() > removeAfter) {
            ended(entity)
        } else {
            startRemoveTimer(entity)
        }
    }

    override fun onResume() {
        super.onResume()

        if (!fetchingFromViewCreated) {
            Timber.d("updatepip: onResume()")
            // Fetches on later resumes, such as returning to this screen, since the view stays
            // alive.
            viewLifecycleOwner.lifecycleScope.launch {
                postsViewModel.fetchPostsInProcess()
            }
        }
        fetchingFromViewCreated = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown happens in onDestroy rather than onDestroyView, so Rx timers can fire between
        // the two.
        postsViewModel.tearDown()
        tearDown()
    }

    private fun tearDown() {
        // Disposes pending remove timers and the uploadErrorAction subscription.
        disposables.clear()
        disposables = CompositeDisposable()
    }

    companion object
}
