/*
 * Tracks a publisher's posts that are still pending content validation, along with the live upload
 * and failed-upload lists that a Compose screen observes. fetchPostsInProcess pulls up to 50
 * pending posts for the current profile and drops ids recorded as deleted in AppConfig. It then
 * marks stuck posts, fills blank hero images through LtksRepository, merges the result into
 * uiPostItems in place and rebuilds itemViewModels. Upload callbacks change the uploading and
 * failed SnapshotStateLists, and most of them end in updateUploading, which re-fetches on the main
 * scope. Store and WorkManager lookups run on ioScope, and the resulting list changes are posted
 * back to mainScope.
 */
package com.cyrorio.liketoknowit.publisher_flow.postsinprocess

import android.net.Uri
import android.os.SystemClock
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import api.posts.Posts
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.UploadEntity
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.api.LtksFetcher
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.Progress
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadFileRequestBodyViewModel
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadId
import com.cyrorio.liketoknowit.publisher_flow.upload.MediaUploadManager
import com.cyrorio.liketoknowit.publisher_flow.upload.PendingUploadStore
import com.cyrorio.liketoknowit.startup.ActiveUploadsStartup
import com.cyrorio.liketoknowit.utilities.ResourceManager
import common.CoroutineScope
import common.extensions.KotlinExtensions.nullIfBlank
import common.extensions.KotlinExtensions.nullIfEmpty
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import models.PostV3
import models.PostsV3Response
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class PostsInProcessViewModel: KoinComponent {
    /**
     * Elapsed-realtime millis five seconds after the most recent fetch returned; it is set only in
     * fetchPostsInProcess.
     */
    var postV3ResponseExpiresAt = 0L
    var showContent = false
    private val ltksRepository: LtksRepository by inject()
    private val ltksFetcher: LtksFetcher by inject()
    private val resourceManager: ResourceManager by inject()
    var showCancelDialogFor = mutableStateOf<Pair<PostsInProcessItemViewModel, Int>?>(null)
    /**
     * Rebuilt by allocateItemViewModels with one entry per uiPostItems element, in the same order.
     */
    val itemViewModels = mutableListOf<PostsInProcessItemViewModel>()
    /**
     * Starts true and is set false when a fetch returns or when no profile is configured.
     */
    val isRefreshingState = MutableStateFlow(true)
    var disposables = CompositeDisposable()

    /**
     * First is the post count after removals and second is how many were removed; only
     * removeToBeDeletedPosts emits, and only when it removed something.
     */
    val _numberOfPostsAndRemoved = MutableStateFlow(Pair(0, 0))
    val numberOfPostsAndRemoved: SharedFlow<Pair<Int, Int>> = _numberOfPostsAndRemoved.asStateFlow()

    /**
     * Never reset, so only the first fakeUpload call on an instance does anything.
     */
    private var isFakeUploading = false
    private val uploadEntity = UploadEntity(
            Uri.EMPTY, Uri.EMPTY, UploadId("", 0L, 0L), "")
    @Suppress("unused")
    fun fakeUpload() {
        if (isFakeUploading) return
        isFakeUploading = true
        val duration = 20000L
        val progress = Progress(uploadEntity, MutableStateFlow(mutableFloatStateOf(0f)))
        val timeEnd = SystemClock.elapsedRealtime() + duration
        uploading.value.add(progress)
        UploadFileRequestBodyViewModel.uploadStarted.postValue(uploadEntity)
        CoroutineScope.ioScope.launch {
            while (SystemClock.elapsedRealtime() < timeEnd) {
                delay(1000)
                // With 1 s ticks over 20 s there are about 20 steps of 5, ending near 100.
                progress.progressStateFlow.value.floatValue = progress.progressStateFlow.value.floatValue + 5f
                UploadFileRequestBodyViewModel.uploadProgress.postValue(progress)
            }
            UploadFileRequestBodyViewModel.uploadFinished.postValue(uploadEntity)
        }
    }

    @Stable
    var skeletonDraftIds : MutableList<String> = mutableListOf()

    @Stable
    var postsV3Response = PostsV3Response()

    /**
     * Ids of posts whose hero-image lookup already ran and still came back blank;
     * resolveNoHeroImages skips them, and an id leaves the set once uiPostItems supplies a hero
     * image for it.
     */
    @Stable
    val doNotRetryFetchHeroImage = mutableSetOf<String>()

    @Stable val uiPostItems = MutableStateFlow(SnapshotStateList<PostV3>())

    /**
     * Filled from getStuckPosts and replaced only when a fetch finds at least one stuck post;
     * cleared when a fetch returns no posts or no profile is set.
     */
    @Stable private val _stuck = mutableListOf<String?>()
    fun isStuck(id: String?): Boolean {
        return if (id != null) {
            _stuck.contains(id)
        } else {
            false
        }
    }

    /**
     * Negative counts are ignored. Since the target is a StateFlow, emitting a Pair equal to the
     * current one does not notify collectors again.
     */
    fun emitNumberOfPosts(numberOfPostsAndRemoved: Pair<Int, Int>) {
        Timber.d("fetchpip: updatepip: emitNumberOfPosts($numberOfPostsAndRemoved)" )
        if (numberOfPostsAndRemoved.first >= 0) {
            CoroutineScope.mainScope.launch {
                _numberOfPostsAndRemoved.emit(numberOfPostsAndRemoved)
            }
        }
    }

    fun uploadStarted(entity: UploadEntity) {
        Timber.d("uploadpip: uploadStarted ${entity.uploadId.id}, size = ${uploading.value.size}")
        // No duplicate check here: a second start with the same key adds another entry, and
        // uploadEnded later removes all of them.
        this.uploading.value.add(Progress(entity, MutableStateFlow(mutableFloatStateOf(0f))))
        Timber.d("uploadpip: uploadStarted size now ${uploading.value.size}")
        updateUploading()
    }
    fun uploadEnded(uploadId: UploadId) {
        Timber.d("uploadpip: uploadEnded ${uploadId.id}, size = ${uploading.value.size}")
        // Matching goes through areKeysEqual, so every entry with the same id and timestamp is
        // removed.
        this.uploading.value.removeIf { areKeysEqual(it.entity.uploadId, uploadId) }
        Timber.d("uploadpip: uploadEnded size now ${uploading.value.size}")
        updateUploading()
    }

    /** Moves the upload to the failed list; retryable is read from the pending store when available. */
    fun uploadFailed(entity: UploadEntity) {
        Timber.tag("upload84").d("uploadFailed ${entity.uploadId.id}")
        CoroutineScope.ioScope.launch {
            // Falls back to retryable when the store has no entry, or no retryable value, for this
            // work name.
            val retryable = PendingUploadStore
                    .get(resourceManager.application(), MediaUploadManager.workName(entity.uploadId))
                    ?.retryable ?: true
            CoroutineScope.mainScope.launch {
                uploading.value.removeIf { areKeysEqual(it.entity.uploadId, entity.uploadId) }
                // Keeps at most one failed entry per upload key.
                if (failed.value.none { areKeysEqual(it.entity.uploadId, entity.uploadId) }) {
                    failed.value.add(FailedUpload(entity, retryable))
                }
                updateUploading()
            }
        }
    }

    /**
     * Rebuilds the failed list from the [PendingUploadStore] entries whose work is no longer
     * active. Entries whose work is still active (or unknown) are not shown as failed; they are
     * handed to the global upload observer instead, if it is initialized.
     */
    fun syncFailedFromStore() {
        CoroutineScope.ioScope.launch {
            val context = resourceManager.application()
            val observer = if (ActiveUploadsStartup.isInitialized()) {
                ActiveUploadsStartup.globalUploadRequestObserver
            } else null

            val rebuilt = mutableListOf<FailedUpload>()
            PendingUploadStore.all(context).forEach { pending ->
                if (MediaUploadManager.isWorkActive(context, pending.uploadId) != false) {
                    // The observer receives filePath as the source, whereas failed entries built
                    // below use srcUri.
                    observer?.track(
                            MediaUploadManager.workName(pending.uploadId),
                            Uri.parse(pending.filePath),
                            Uri.parse(pending.destUri),
                            pending.uploadId,
                            pending.postId,
                    )
                    return@forEach
                }
                rebuilt.add(FailedUpload(
                        UploadEntity(
                                Uri.parse(pending.srcUri),
                                Uri.parse(pending.destUri),
                                pending.uploadId,
                                pending.postId,
                        ),
                        pending.retryable,
                ))
            }
            CoroutineScope.mainScope.launch {
                // Runs on the main scope, and it replaces every failed entry, including ones added
                // earlier by uploadFailed.
                failed.value.clear()
                rebuilt.forEach { failed.value.add(it) }
            }
        }
    }

    /**
     * Re-enqueue a retryable failed upload. When it was enqueued, the entry drops out of [failed].
     */
    fun retryFailed(item: FailedUpload) {
        // Non-retryable items are ignored; the UI must use dismissFailed for them.
        if (!item.retryable) return
        CoroutineScope.ioScope.launch {
            val enqueued = MediaUploadManager.retry(resourceManager.application(), item.entity.uploadId)
            Timber.tag("upload84").d("retryFailed ${item.entity.uploadId.id} enqueued=$enqueued")
            // When retry does not enqueue, the item stays in the failed list.
            if (enqueued) {
                CoroutineScope.mainScope.launch {
                    failed.value.removeIf { areKeysEqual(it.entity.uploadId, item.entity.uploadId) }
                    updateUploading()
                }
            }
        }
    }

    /**
     * Dismiss a failed upload via [MediaUploadManager.dismiss] and remove it from the failed list.
     */
    fun dismissFailed(item: FailedUpload) {
        CoroutineScope.ioScope.launch {
            MediaUploadManager.dismiss(resourceManager.application(), item.entity.uploadId)
            CoroutineScope.mainScope.launch {
                failed.value.removeIf { areKeysEqual(it.entity.uploadId, item.entity.uploadId) }
                updateUploading()
            }
        }
    }
    /**
     * Both lists are mutated in place and the flow value is never reassigned, so observers react
     * through the SnapshotStateList's own state.
     */
    @Stable val uploading = MutableStateFlow(SnapshotStateList<Progress>())
    @Stable val failed = MutableStateFlow(SnapshotStateList<FailedUpload>())

    /**
     * Copies the incoming float into the existing entry's state. When the key is missing it calls
     * uploadStarted and then recurses once with addToUploadsIfMissing = false, so a new key leads
     * to two re-fetch launches.
     */
    fun uploadProgress(progress: Progress, addToUploadsIfMissing: Boolean = true) {
        Timber.d("uploadpip: uploadProgress i: ${progress.entity.uploadId.imageTimestamp}, " +
                "t: ${progress.entity.uploadId.timestamp}, ${progress.entity.uploadId.id}" +
                " @ ${progress.progressStateFlow.value.floatValue}%")
        uploading.value.firstOrNull {
            areKeysEqual(it.entity.uploadId, progress.entity.uploadId)
        }?.let {
            Timber.d("uploadpip: uploadProgress FOUND, imageTimestamp: ${it.entity.uploadId.imageTimestamp}")
            it.progressStateFlow.value.floatValue = progress.progressStateFlow.value.floatValue
            updateUploading()
        } ?: run {
            if (addToUploadsIfMissing) {
                Timber.d("uploadpip: uploadProgress not found, adding")
                uploadStarted(progress.entity)
                uploadProgress(progress, false)
            }
        }
    }
    internal fun areKeysEqual(item1: UploadId, item2: UploadId): Boolean {
        // Keys match on id (via eq) and timestamp; imageTimestamp is ignored. Same id with
        // timestamps 5 and 6 gives false.
        return ((item1.id.eq(item2.id)) && (item1.timestamp == item2.timestamp))
    }

    /**
     * Rebuilds the failed list from the upload store, then re-fetches the in-process posts.
     */
    suspend fun refresh() {
        // syncFailedFromStore only launches its work, so the fetch can finish before the failed
        // list is rebuilt.
        syncFailedFromStore()
        fetchPostsInProcess()
    }

    suspend fun fetchPostsInProcess(runWhenDone: (PostsV3Response) -> Unit = {}) {
        val currentProfileId = PublisherFlowConfig.currentProfileId
        // With no profile, every list is cleared, the UI is emptied and runWhenDone receives an
        // empty response.
        if (currentProfileId.isNullOrBlank()) {
            isRefreshingState.value = false
            postsV3Response = PostsV3Response()
            _stuck.clear()
            updateUi(PostsV3Response())
            runWhenDone(postsV3Response)
            return
        }
        val posts = ltksFetcher.getPostsFromV3PostsApi(
            includes = listOf(
                Posts.Companion.Includes.PROFILES,
                Posts.Companion.Includes.PRODUCTS,
                Posts.Companion.Includes.MEDIA_OBJECTS,
                Posts.Companion.Includes.PRODUCT_MEDIA_OBJECTS,
            ),
            profiles = listOf(currentProfileId),
            limit = 50,
            state = "publish_pending_content_validation",
        )
        isRefreshingState.value = false
        // A null fetch result is stored as an empty response so callers never see null.
        this@PostsInProcessViewModel.postsV3Response = posts ?: PostsV3Response()
        // 5 * 1000 = 5000 ms after now.
        postV3ResponseExpiresAt = SystemClock.elapsedRealtime() + 5 * 1000
        if (posts == null || posts.posts?.nullIfEmpty() == null) {
            _stuck.clear()
            updateUi(PostsV3Response())
            Timber.e("pip: updatepip: No posts in process")
        } else {
            // An empty stuck result leaves the previous _stuck ids in place.
            getStuckPosts(posts.posts).nullIfEmpty()?.let {
                _stuck.clear()
                _stuck.addAll(it)
            }

            Timber.d("fetchpip: updatepip: fetchPostsInProcess(): calling removeDeletedAndPostNumberOfPosts()")
            // toMutableList copies the list, and the copy is written back into posts.posts, so the
            // removals carry into mergePosts, the hero-image lookup and runWhenDone.
            removeToBeDeletedPosts(posts.posts?.toMutableList()?.also { posts.posts = it })
            // uiPostItems gets the filtered posts now, and updateUi merges them again after the
            // hero images are resolved.
            mergePosts(PostsV3Response(posts = posts.posts), uiPostItems)
            resolveNoHeroImages(posts) {
                Timber.d("fetchpip: updatepip: fetchPostsInProcess(): posts: ${posts.posts?.size}")
                updateUi(posts)
            }
        }
        // May run before the hero-image network callback; later hero-image updates are written
        // into this same response object.
        runWhenDone(postsV3Response)
    }

    /**
     * Reuses hero images already present in uiPostItems, then asks LtksRepository only for posts
     * that are still blank and not in the skip set. runWhenDone runs once: synchronously when
     * nothing needs fetching, otherwise from the success or error callback.
     */
    fun resolveNoHeroImages(postList: PostsV3Response, runWhenDone: (PostsV3Response) -> Unit) {
        val disposable = CompositeDisposable()
        postList.posts?.forEach { post ->
            if (post.heroImage.isNullOrBlank()) {
                // Locks on the flow object while reading uiPostItems.
                synchronized(uiPostItems) {
                    uiPostItems.value.find { it.id == post.id }?.heroImage?.nullIfBlank()?.let {
                        post.heroImage = it
                        doNotRetryFetchHeroImage.remove(post.id)
                    }
                }
            }
        }
        postList.posts?.filter {
            it.heroImage.isNullOrBlank() &&
                    !doNotRetryFetchHeroImage.contains(it.id)
        }?.nullIfEmpty()?.let {
            Timber.d(
                "pipHeroImages: before: doNotRetryFetchHeroImage: ${doNotRetryFetchHeroImage.size}"
            )
            // After success or error, ids that are still blank go into doNotRetryFetchHeroImage.
            // For example, with 3 blank posts of which the response fills 2, one id is added and
            // is not requested again.
            ltksRepository.fetchLtksRx(it.map { it.id }.toTypedArray(), "").subscribeBy(
                onError = { error -> Timber.e("error : ${error.message}")
                    skipNextFetch(it)
                    runWhenDone(postList)
                },
                onSuccess = { response ->
                    response.ltksWithPublisher?.forEach { result ->
                        it.find { it.id == result.ltk.id }?.heroImage = result.ltk.heroImage
                    }
                    skipNextFetch(it)
                    Timber.d(
                        "pipHeroImages: after: doNotRetryFetchHeroImage: ${doNotRetryFetchHeroImage.size}"
                    )
                    runWhenDone(postList)
                }
            ).addTo(disposable)
        } ?: runWhenDone(postList)
    }

    /**
     * Returns whether the set changed; callers ignore this.
     */
    private fun skipNextFetch(it: List<PostV3>): Boolean {
        return doNotRetryFetchHeroImage.addAll(
            it.filter { it.heroImage.isNullOrBlank() }.mapNotNull { it.id }
        )
    }

    /**
     * Removes the first post matching each id in AppConfig's deleted set and returns the number
     * removed. With 10 posts and 2 matching ids, it returns 2 and later emits (8, 2) on the main
     * scope; with no matches nothing is emitted. Null or empty input returns 0.
     */
    fun removeToBeDeletedPosts(posts: MutableList<PostV3>?): Int {
        if (posts != null && posts.nullIfEmpty() != null) {
            val originalSize = posts.size
            val removed = mutableListOf<String?>()
            AppConfig.getPIPDeleted().forEach { id ->
                posts.find {
                    it.id.eq(id)
                }?.let { post ->
                    removed.add(post.id)
                    posts.remove(post)
                }
            }
            CoroutineScope.mainScope.launch {
                val numberOfPosts = max(0, originalSize - removed.size)
                if (removed.isNotEmpty()) {
                    Timber.d(
                        "updatepip: removeDeletedAndPostNumberOfPosts() numberOfPosts.emit($numberOfPosts)"
                    )
                    emitNumberOfPosts(Pair(numberOfPosts, removed.size))
                }
            }
            return removed.size
        }
        return 0
    }

    fun getStuckPosts(posts: List<PostV3>?): List<String?> {
        val stuck = mutableListOf<String?>()
        posts?.forEach { post ->
            val createdAt = post.updatedAt ?: post.createdAt
            createdAt?.getLocalDateTime()?.let { postCreatedAt ->
                addIfStuck(postCreatedAt.plusDays(1), post,
                    postCreatedAt.plusWeeks(1), stuck)
            }
        }
        return stuck
    }

    private fun addIfStuck(
        isStuckAfter: LocalDateTime, post: PostV3, needsToBeDeleted: LocalDateTime,
        stuck: MutableList<String?>
    ) {
        // A post counts as stuck once now is later than one day after its timestamp, and until
        // one week after it. From one week on, its id goes to AppConfig.PIPDeleted instead, and
        // removeToBeDeletedPosts drops it from later fetches.
        val now = LocalDateTime.now()
        // Stuck means now is after timestamp + 1 day and before timestamp + 1 week. At or after
        // one week, the id goes to AppConfig's deleted set; before one day, nothing happens.
        if (now.isAfter(isStuckAfter)) {
            if (now.isBefore(needsToBeDeleted)) {
                stuck.add(post.id)
            } else {
                // One week later
                post.id.nullIfBlank()?.let {
                    AppConfig.addToPIPDeleted(
                        setOf(it)
                    )
                }
            }
        }
    }

    /**
     * LocalDateTime.parse keeps the string's local fields and drops its offset. The device's
     * current offset is then added, so 12:00 read on a device at +02:00 becomes 14:00 whatever
     * offset the string carried.
     */
    private fun String.getLocalDateTime(): LocalDateTime {
        val defaultTimeZoneOffset = ZoneId.systemDefault().rules.getOffset(Instant.now())
        return LocalDateTime.parse(
            this, DateTimeFormatter.ISO_OFFSET_DATE_TIME
        ).plusSeconds(defaultTimeZoneOffset.totalSeconds.toLong())
    }

    /**
     * Every upload event funnels here, so each one triggers a full re-fetch of the pending posts.
     */
    internal fun updateUploading() {
        Timber.d("fetchpip: updatepip: updateUploading()")
        CoroutineScope.mainScope.launch {
            fetchPostsInProcess()
        }
    }

    private fun updateUi(posts: PostsV3Response) {
        // Appends matching media objects to each post; this runs once per fetched response.
        attachMediaObjects(posts)
        // The result is discarded; the call matters only because addIfStuck records week-old posts
        // as deleted.
        getStuckPosts(posts.posts)
        mergePosts(posts, uiPostItems)
        allocateItemViewModels(posts)
        Timber.d("updatepip: updateUi(), showContent: ${uiPostItems.value.isNotEmpty()}")
    }

    // If posts.size > existing.size then add new items in place and copy over any existing
    // If posts.size < existing.size then copy over new items and delete existing after posts.size items
    fun mergePosts(posts: PostsV3Response, to: MutableStateFlow<SnapshotStateList<PostV3>>) {
        val newPosts = posts.posts
        val newSize = newPosts?.size ?: 0
        if (newSize > to.value.size) {
            // Copy over existing
            val toTempSize = to.value.size
            (0 until toTempSize).forEach { index ->
                newPosts?.getOrNull(index)?.let { to.value[index].copyFrom(it) }
            }
            // Add new items to end of ui items flow
            (toTempSize until newSize).forEach {
                // A null element in the new list is appended as a blank PostV3.
                to.value.add(newPosts?.getOrNull(it) ?: PostV3())
            }
        } else if (newSize == 0) {
            to.value.clear()
        } else {
            // Copy over new items and delete existing after newSize to clear to the same size
            (0 until newSize).forEach { index ->
                newPosts?.getOrNull(index)?.let { to.value[index].copyFrom(it) }
            }
            to.value.removeRange(newSize, to.value.size)
        }
    }

    private fun allocateItemViewModels(posts: PostsV3Response) {
        itemViewModels.clear()
        // Every item view model receives the full response along with its own post.
        itemViewModels.addAll(uiPostItems.value.map { PostsInProcessItemViewModel(it, posts) })
    }

    private fun attachMediaObjects(posts: PostsV3Response) {
        posts.posts?.forEach { post ->
            post.mediaObjects.addAll(posts.mediaObjects?.filter {
                // Picks response media objects whose id appears in the post's mediaObjectIds; a
                // null id list matches none.
                post.mediaObjectIds?.contains(it.id) ?: false }?.toList() ?: listOf())
        }
    }

    fun tearDown() {
        disposables.dispose()
        // A fresh CompositeDisposable is assigned so the instance can subscribe again after
        // teardown, since a disposed one rejects additions.
        disposables = CompositeDisposable()
    }
}
