/*
 * Polls the in-process posts every 10 seconds, keeps a persisted map of posts still pending, and
 * shows the completion dialog when posts drop out of the fetched list. startPolling starts one
 * chain. fetchPosts uses the view model's cached list or refetches it, showData tracks repeats and
 * publishes counts, and processPostsStatus diffs the list against the pending map, then either
 * schedules the next fetch or tears down. Timers and LTK lookups share one CompositeDisposable
 * that tearDown and clear dispose and replace. Polling ends when nothing is pending or the same
 * posts repeat for 180 checks.
 */
package com.cyrorio.liketoknowit.publisher_flow.polling

import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.discover.api.LtksFetcher
import com.cyrorio.liketoknowit.publisher_flow.postsinprocess.PostsInProcessViewModel
import com.cyrorio.liketoknowit.utilities.GsonRs
import common.CoroutineScope.ioScope
import common.CoroutineScope.mainScope
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import models.PostV3
import models.PostsV3Response
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber.Forest.d
import timber.log.Timber.Forest.e
import java.util.concurrent.TimeUnit

/**
 * Delay between the end of one status check and the next fetch.
 */
private const val FETCH_INTERVAL_SECONDS = 10L
/**
 * At 10 s apart, 180 unchanged checks take roughly 30 minutes or more; reaching it stops polling.
 */
private const val TOO_MANY_ENDLESS_LOOPS = 180

class VideoPollingManager(
        private val videoPollingDialog: VideoPollingDialog,
        private val ltksFetcher: LtksFetcher
): KoinComponent {

    private val postsInProcessViewModel: PostsInProcessViewModel by inject()

    /**
     * Consecutive checks whose ids matched endlessLoopData, forced past the limit when every post
     * is stuck.
     */
    private var endlessLoopCount = 0
    private var endlessLoopData: List<PostV3> = listOf()
    /**
     * Guards startPolling so only one fetch chain runs; cleared only by tearDown or clear.
     */
    private var pollingInProgress = false
    private var disposables = CompositeDisposable()

    /**
     * When a post with one of these ids leaves the fetched list, no completion dialog is shown for
     * it.
     */
    var manuallyDeletedIds: MutableList<String> = mutableListOf()

    /**
     * Local tracking of LTKs being processed, keyed by post id.
     */
    private val _pendingPosts: MutableMap<String?, PostV3> = mutableMapOf()
    val pendingPosts: Map<String?, PostV3>
        get() = _pendingPosts

    fun markPostAsDeleted(id: String) {
        manuallyDeletedIds.add(id)
        AppConfig.addToPIPDeleted(setOf(id))
    }

    /**
     * Rebuilds the map from stored JSON blobs; blobs that fail to parse are dropped, and for
     * duplicate ids the later one wins.
     */
    init {
        (AppConfig.getPendingPosts()
                ?.mapNotNull { blob ->
                    try {
                        GsonRs.getGsonRs().fromJson(blob, PostV3::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
                ?: listOf()
        ).associateBy {
            it.id
        }.run {
            _pendingPosts.putAll(this)
        }
    }

    /**
     * Clears only the in-memory map; the stored blobs stay until the next persist, and the count
     * is reset to zero posts and zero deletions.
     */
    fun clear() {
        // This disposes any scheduled timer, so a fetch queued on it will not run.
        disposables.dispose()
        disposables = CompositeDisposable()
        _pendingPosts.clear()
        pollingInProgress = false
        mainScope.launch {
            d("updatepip: clear() numberOfPosts.emit(0)")
            postsInProcessViewModel.emitNumberOfPosts(Pair(0, 0))
        }
    }

    fun startPolling(context: Context) {
        if (!pollingInProgress) {
            pollingInProgress = true
            resetEndlessLoop()
            ioScope.launch {
                fetchPosts(context)
            }
        } else {
            d("poll: Polling already in progress")
        }
    }

    /**
     * Fetch posts, either from API or from cache if possible.
     */
    internal suspend fun fetchPosts(context: Context): Any {
        // While elapsedRealtime is before postV3ResponseExpiresAt, the view model's list is reused
        // without a network call; either way processing runs on the main scope.
        return withContext(Dispatchers.IO) {
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime < postsInProcessViewModel.postV3ResponseExpiresAt) {
                // Switch to UI thread to process posts
                mainScope.launch {
                    processPosts(context)
                }
            } else {

                // Fetch with callback
                postsInProcessViewModel.fetchPostsInProcess(runWhenDone = {
                    // Switch to UI thread to process posts
                    mainScope.launch {
                        // Process with the new posts
                        processPosts(context)
                    }
                })
            }
        }
    }

    internal fun processPosts(context: Context) {
        processPosts(postsInProcessViewModel.uiPostItems.value, context)
    }

    private fun processPosts(posts: SnapshotStateList<PostV3>, context: Context) {
        showData(context, posts)
    }

    private fun showData(context: Context, posts: SnapshotStateList<PostV3>) {
        // Wait to see if data changes
        if (posts.isEmpty()) {
            resetEndlessLoop()
        } else {
            checkForEndlessLoop(posts)
        }
        // Check if remote or local status has changed
        processPostsStatus(context, posts)

        // Drop posts queued for deletion
        val toBeDeleted = removeToBeDeletedPosts(posts)

        // Switch to main thread to update UI
        mainScope.launch {
            emitPostSize(posts, toBeDeleted)
        }
    }

    private fun removeToBeDeletedPosts(posts: MutableList<PostV3>): Int =
        postsInProcessViewModel.removeToBeDeletedPosts(posts)

    private fun emitPostSize(posts: SnapshotStateList<PostV3>, toBeDeleted: Int): Int {
        postsInProcessViewModel.emitNumberOfPosts(
            Pair(posts.size, toBeDeleted)
        )
        return toBeDeleted
    }

    private fun checkForEndlessLoop(posts: List<PostV3>) {
        if (areTheyTheSame(posts)) {
            if (areTheyAllStuck(posts)) {
                // If they're stuck, you can force an endless loop
                d("endlessPoll: they're all stuck, setting as endless")
                // 181 is already past the 180 limit, so the very next status check tears down.
                endlessLoopCount = 181
            } else {
                endlessLoopCount++
                d("endlessPoll: count=$endlessLoopCount")
            }
        } else {
            // Changed ids become the new baseline and the count restarts at zero.
            resetEndlessLoop(posts)
            d("endlessPoll: data has changed, resetting")
        }
    }

    private fun resetEndlessLoop(setToThis: List<PostV3>? = null) {
        endlessLoopCount = 0
        endlessLoopData = setToThis ?: listOf()
    }

    private fun areTheyTheSame(posts: List<PostV3>?): Boolean = posts?.let {
        // Both lists must be non-empty and of equal size, with ids matching pairwise ignoring
        // case; [A, B] against [B, A] is not the same.
        if (it.size == endlessLoopData.size &&
            it.isNotEmpty() && endlessLoopData.isNotEmpty()) {
            for ((left, right) in it.zip(endlessLoopData)) {
                if (!left.id.equals(right.id, true)) {
                    return false
                }
            }
            true
        } else {
            false
        }
    } ?: false

    private fun areTheyAllStuck(posts: List<PostV3>): Boolean {
        val stuckPosts: List<String?> = postsInProcessViewModel.getStuckPosts(posts)
        return posts?.let { it.size == stuckPosts.size } ?: false
    }

    private fun scheduleNextFetch(context: Context, secDelay: Long = FETCH_INTERVAL_SECONDS) {
        d("poll: Fetch scheduled")
        // The timer fires on the main thread, then hops to ioScope; because it sits in
        // disposables, tearDown or clear cancels a wait still pending.
        Single.timer(secDelay, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onSuccess = {
                            ioScope.launch {
                                fetchPosts(context)
                            }
                        },
                        onError = {
                            tearDown()
                        }
                ).addTo(disposables)
    }

    private fun processPostsStatus(context: Context, data: List<PostV3>) {
        d("pippoll: Check for completed posts")
        // Computed before removeCompletedPosts and addNewPosts change the map, so it compares
        // against the map as it stood before this check.
        val pendingAndJsonPostsAreTheSame = arePendingAndJsonPostsTheSame(data)
        // If the data is the fetched list has new data sets
        val hasNewData = !pendingAndJsonPostsAreTheSame

        // Remove posts from pending that are no longer in the fetched data set
        val postsRemoved = removeCompletedPosts(data.toMutableList())

        // Add new posts to the PDL
        val newPostsFound = addNewPosts(data)

        // There are no posts on the server or pending in PDL
        val allPendingPostsCompletedOrEmpty = pendingPosts.isEmpty() && data.isEmpty()

        // We have no posts from the server yet but we have pending posts
        val stillProcessing = data.isEmpty() && !pendingPosts.isEmpty()

        // shouldScheduleFetch is true only when the map or the list is non-empty, which makes this
        // false; so each check ends in exactly one of tearDown or scheduleNextFetch.
        val shouldStopPolling = pendingAndJsonPostsAreTheSame &&
                postsRemoved.isEmpty() &&
                !newPostsFound &&
                allPendingPostsCompletedOrEmpty &&
                !stillProcessing

        // Example: pending {A}, fetched [A, B]: not the same, nothing removed, B is new, the map
        // becomes {A, B}, so a fetch is scheduled. Pending {A}, fetched []: A is completed, the
        // map empties, polling tears down and A gets the dialog.
        val shouldScheduleFetch =
                !allPendingPostsCompletedOrEmpty && (newPostsFound || !pendingAndJsonPostsAreTheSame || stillProcessing || !pendingPosts.isEmpty())

        // Endless loop limit is 180 polls
        val endlessLoopDetected = endlessLoopCount >= TOO_MANY_ENDLESS_LOOPS

        d(
                """
            pippoll:
            ${System.lineSeparator()}
            Polling Check Results:
            New data found: ${hasNewData}
            Posts comnpleted: ${postsRemoved.size}
            New posts found: $newPostsFound
            All pending posts completed or empty: $allPendingPostsCompletedOrEmpty
            Still processing: $stillProcessing
            Should Stop polling: $shouldStopPolling
            Should Schedule Fetch: $shouldScheduleFetch
            Endless loop detected: $endlessLoopDetected
        """.trimIndent()
        )

        // Tear down and clean up if nothing left to do
        if (!shouldScheduleFetch || shouldStopPolling || allPendingPostsCompletedOrEmpty || endlessLoopDetected) {
            tearDown()
        }

        // Display messages or errors if there are completed posts
        if (postsRemoved.isNotEmpty()) {
            // Runs after tearDown, so the LTK lookup joins the fresh CompositeDisposable and is
            // not disposed with the old one.
            displayMessageToUser(postsRemoved)
        }

        // If the remote state of feed or the local state of PDL has changed
        if (shouldScheduleFetch && !endlessLoopDetected) {
            scheduleNextFetch(context)
        }
    }

    /**
     * Every fetched post overwrites its pending entry so the latest status is kept; the result is
     * true if any fetched id was not yet pending.
     */
    private fun addNewPosts(data: List<PostV3>): Boolean {
        var newPostFound = false
        synchronized(_pendingPosts) {
            for (it in data) {
                val key = it.id
                if (!newPostFound) {
                    newPostFound = _pendingPosts[it.id] == null
                }
                _pendingPosts[key] = it
            }
        }
        val posts = PostsV3Response(
            _pendingPosts.values.toMutableList()
        )

        // Written before the deletion filter below, so posts queued for deletion are still stored
        // here.
        AppConfig.setPendingPosts(_pendingPosts.values.map { post ->
            GsonRs.getGsonRs().toJson(post)
        }.toSet())

        d("fetchpip: updatepip: fetchPostsInProcess(): calling addNewPosts()")
        // The values are copied into a new list stored back into posts; the view model works on
        // that copy and mergePosts rebuilds the map from what remains.
        removeToBeDeletedPosts(posts.posts?.toMutableList()?.also { posts.posts = it } ?: mutableListOf())
        mergePosts(posts, _pendingPosts)
        d("poll: New posts found: $newPostFound")
        return newPostFound
    }
    
    fun mergePosts(posts: PostsV3Response, to: MutableMap<String?, PostV3>) {
        // A null list leaves the target untouched; otherwise the target is replaced, not merged,
        // keyed by id with later duplicates winning.
        posts.posts?.associateBy { it.id }?.run {
            to.clear()
            to.putAll(this)
        }
    }

    private fun removeCompletedPosts(data: List<PostV3>): List<PostV3> {
        d("poll: Checking for posts in removed")
        return synchronized(_pendingPosts) {
            // Pending posts that are no longer in the fetched data are treated as completed
            val dataIds = data.map { it.id }.toSet()
            // Example: pending {A, B, C}, fetched [B], manually deleted [C]: A and C leave the
            // map, only A is returned, and C is dropped from manuallyDeletedIds.
            val updated: Map<String?, PostV3> = _pendingPosts.filter { !dataIds.contains(it.key) }
            val removed: MutableList<PostV3> = mutableListOf()
            for(post: PostV3 in updated.values) {
                removed.add(post)
                _pendingPosts.remove(post.id)
            }
            // Skip posts the user deleted manually, then forget those ids
            val removedIds = removed.map { it.id }
            val removedFiltered = removedIds.filter { !manuallyDeletedIds.contains(it) }

            manuallyDeletedIds.removeIf(removedIds::contains)

            // Keep the removed posts whose IDs are in the removedFiltered list
            val filteredRemoved = removed.filter { it.id in removedFiltered }

            persistPendingPosts()
            filteredRemoved
        }
    }
    
    private fun persistPendingPosts() {
        AppConfig.setPendingPosts(_pendingPosts.values.map { post ->
            GsonRs.getGsonRs().toJson(post)
        }.toSet())
    }

    fun arePendingAndJsonPostsTheSame(data: List<PostV3>): Boolean {
        if (pendingPosts.values.size == data.size &&
            (data.isNotEmpty() || _pendingPosts.isEmpty()) &&
            (_pendingPosts.isNotEmpty() || data.isEmpty())
        ) {
            // Pairs the fetched list with the map's values in insertion order and compares them
            // with equals, so the same posts in another order count as different; two empty
            // collections count as the same.
            for ((left, right) in data.zip(pendingPosts.values)) {
                if (left != right) {
                    return false
                }
            }
            return true
        }
        return false
    }

    private fun displayMessageToUser(posts: List<PostV3>) {
        d("poll: Display message for ${posts.size} post(s)")
        if (posts.isEmpty()) {
            return
        }
        d("poll: Fetching LtksWithPublishers")
        fetchLtksWithPublisher(
                posts.mapNotNull { it.id })
    }

    private fun fetchLtksWithPublisher(ltkIds: List<String>) {
        ltksFetcher.fetchLtkWithPublisher(ltkIds)
                .subscribeBy(
                        onSuccess = { ltksWithPublisher ->
                            videoPollingDialog.showMessage(
                                    ltksWithPublisher.list.take(2)
                            )
                        },
                        onError = {
                            e(it)
                        }
                ).addTo(disposables)
    }

    private fun tearDown() {
        d("poll: Teardown")
        // Disposing cancels a pending timer and any LTK lookup; a disposed composite would dispose
        // anything added later, so a fresh one replaces it.
        disposables.dispose()
        disposables = CompositeDisposable()
        pollingInProgress = false
        resetEndlessLoop()
    }
}
