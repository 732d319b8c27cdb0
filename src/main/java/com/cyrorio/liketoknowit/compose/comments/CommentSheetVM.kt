/*
 * Holds the comments for one post's comment sheet, loads them page by page from CommentsApi, and
 * publishes them as a CommentSheetState through a StateFlow. Every change to the cached comment
 * list and author map runs under one mutex and ends in emitStateAfterMutation, which hides blocked
 * authors, pushes the top-level count to the count store and callback, and rebuilds the reply
 * trees. Posting and deleting change the list first and call the network on the IO dispatcher
 * afterwards, then confirm, refresh or roll back. A blocked-profiles observer started at
 * construction re-emits state whenever blocks change. Call clear when done so the coroutine scope
 * is cancelled.
 */
package com.cyrorio.liketoknowit.compose.comments

import android.content.Context

import api.comments.CommentCountStore
import api.comments.CommentsApi
import api.comments.PostCommentResult

import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.comments.block.CommentBlockedProfilesStore
import com.cyrorio.liketoknowit.compose.comments.report.CommentReportReason
import com.cyrorio.liketoknowit.compose.comments.report.CommentReportType
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig

import common.api.Api

import models.Comment
import models.CommentAuthor

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * ViewModel-like class for the Compose bottom sheet comments feature.
 * Does NOT extend AndroidViewModel.
 * Takes postId and currentUserId as constructor params.
 */
class CommentSheetVM(
    internal val postId: String,
    private val currentUserId: String,
    private val onCommentCountChanged: ((Int) -> Unit)? = null,
    /** When null, uses Koin [CommentCountStore]. */
    private val commentCountStoreOverride: CommentCountStore? = null,
) : KoinComponent {

    /**
     * Resolved lazily through Koin, but the next property reads it during construction, so Api
     * must be registered before this class is created.
     */
    private val api: Api by inject()

    /**
     * Captured once at construction, so every call in this class goes to the same CommentsApi
     * instance.
     */
    internal val commentsApi: CommentsApi = api.commentsApi

    private val injectedCommentCountStore: CommentCountStore by inject()

    /**
     * The elvis short-circuits, so the injected store is only resolved from Koin when no override
     * was passed; the getter re-checks on each access.
     */
    private val commentCountStore: CommentCountStore
        get() = commentCountStoreOverride ?: injectedCommentCountStore

    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Main.immediate runs
     * state updates on the main thread without a redispatch when already there.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Serializes mutations to [allComments]/[authorMap] and [emitStateAfterMutation].
     * Handlers update the list inside [Mutex.withLock] before [emitStateAfterMutation]
     * from the same task so snapshots include blocked-profile filtering where applicable.
     */
    private val mutationMutex = Mutex()

    // --- State ---
    private val _state = MutableStateFlow(CommentSheetState())
    /**
     * Read-only view of the sheet state; every write goes through _state.update so concurrent
     * updates are applied atomically.
     */
    val state: StateFlow<CommentSheetState> = _state.asStateFlow()

    // --- Scroll-to-comment one-shot events ---
    private val _scrollToCommentEvents = Channel<String>(Channel.BUFFERED)
    /**
     * The buffered channel lets trySend deliver without suspending, and receiveAsFlow hands each
     * comment id to a single collector only once.
     */
    val scrollToCommentEvents: Flow<String> = _scrollToCommentEvents.receiveAsFlow()

    // --- Pagination ---
    private var nextCursor: String? = null

    // --- Author map: commenter_user_id → CommentAuthor ---
    private val authorMap = mutableMapOf<String, CommentAuthor>()

    // --- Cached flat comment list (from all loaded pages) ---
    private val allComments = mutableListOf<CommentWithAuthor>()

    /**
     * The observer only starts for a non-blank user, because blocks are stored per current user.
     */
    init {
        // Observe blocked-profile changes.
        // Filter out comments whose authorUserId is in the blocked set.
        if (currentUserId.isNotBlank()) {
            scope.launch {
                // The emitted value is ignored; emitStateAfterMutation re-reads the store when
                // filtering, so each change just triggers a re-emit under the lock.
                CommentBlockedProfilesStore.observe(currentUserId).collect {
                    mutationMutex.withLock { emitStateAfterMutation() }
                }
            }
        }
    }

    // --- Public API ---

    fun loadComments() {
        // Because the scope uses Main.immediate, a call from the main thread sets isLoading before
        // launch returns, so a second call made right after it stops here.
        if (_state.value.isLoading) return
        scope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            // A null response is the only failure signal this method reacts to.
            val response = withContext(Dispatchers.IO) {
                commentsApi.fetchComments(postId)
            }
            // A successful first page replaces both the author map and the list entirely,
            // discarding any earlier pages and optimistic rows.
            mutationMutex.withLock {
                if (response != null) {
                    authorMap.clear()
                    response.commenters?.forEach { author ->
                        author.id?.takeIf { it.isNotBlank() }?.let { authorMap[it] = author }
                    }
                    allComments.clear()
                    // Dedup still runs after the clear, so repeated ids inside one page are kept
                    // once.
                    addCommentsDedup(response.comments.orEmpty())
                    // A null or blank cursor makes hasMorePages false in the next emission.
                    nextCursor = response.meta?.next
                    emitStateAfterMutation(isLoading = false, error = null)
                } else {
                    // On failure the existing comments stay visible and only the loading flag and
                    // error change.
                    _state.update {
                        it.copy(isLoading = false, error = CommentError.Generic(null))
                    }
                }
            }
        }
    }

    fun loadNextPage() {
        if (_state.value.isLoading) return
        scope.launch {
            // The cursor is read under the lock; with no usable cursor the launch returns before
            // touching isLoading.
            val cursor = mutationMutex.withLock {
                nextCursor?.takeIf { it.isNotBlank() }
            } ?: return@launch
            _state.update { it.copy(isLoading = true, error = null) }
            val response = withContext(Dispatchers.IO) {
                commentsApi.fetchComments(postId, cursor)
            }
            mutationMutex.withLock {
                if (response != null) {
                    // Authors are merged, not cleared, so authors from earlier pages stay
                    // resolvable.
                    response.commenters?.forEach { author ->
                        author.id?.takeIf { it.isNotBlank() }?.let { authorMap[it] = author }
                    }
                    // Comments already loaded from earlier pages or a refresh are skipped by id.
                    addCommentsDedup(response.comments.orEmpty())
                    nextCursor = response.meta?.next
                    emitStateAfterMutation(isLoading = false)
                } else {
                    // Clearing the cursor stops further paging until loadComments or a refresh
                    // sets a new one.
                    nextCursor = null
                    _state.update {
                        it.copy(
                            isLoading = false,
                            hasMorePages = false,
                            error = CommentError.Generic(null)
                        )
                    }
                }
            }
        }
    }

    /**
     * Caller must hold mutationMutex. Example: existing ids {a, b} and incoming [b, c, c, null-id]
     * appends c once plus the null-id comment, since comments without a usable id are never
     * deduplicated. Authors come from authorMap at insert time, so callers fill the map before
     * calling this.
     */
    private fun addCommentsDedup(incoming: List<Comment>) {
        if (incoming.isEmpty()) return
        val knownIds = allComments.mapNotNull { row -> row.comment.id?.takeIf { it.isNotBlank() } }.toHashSet()
        incoming.forEach { comment ->
            val id = comment.id
            if (id != null && id.isNotBlank() && !knownIds.add(id)) return@forEach
            val author = comment.commenterId?.let { authorMap[it] }
            allComments.add(CommentWithAuthor(comment = comment, author = author))
        }
    }

    /**
     * Called on each edit; it only stores the text, and submitComment reads it later.
     */
    fun updateInputText(text: String) {
        _state.update { it.copy(inputText = text) }
    }

    /**
     * Passing null goes back to posting a top-level comment.
     */
    fun setReplyTarget(target: CommentWithAuthor?) {
        _state.update { it.copy(replyTarget = target) }
    }

    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    fun clearToast() {
        _state.update { it.copy(toast = null) }
    }

    fun submitComment() {
        scope.launch {
            // The text is read when the coroutine starts, not when the send button was built.
            val content = _state.value.inputText.trim()
            if (content.isBlank()) return@launch

            val replyTarget = _state.value.replyTarget
            // Replies are flattened to the top-level comment, so the optimistic row and the post
            // use the same parent.
            val parentId = resolveParentId(replyTarget)
            val optimisticId = "optimistic_${System.currentTimeMillis()}"

            // createdAt is null because the server has not assigned a time yet; the row is
            // replaced or dropped once the server responds.
            val optimisticComment = Comment(
                id = optimisticId,
                postId = postId,
                comment = content,
                commenterId = currentUserId,
                parentCommentId = parentId,
                createdAt = null
            )
            // May be null, in which case the row is shown without author details until the server
            // data arrives.
            val optimisticAuthor = resolveOptimisticAuthor()
            val optimisticCommentWith = CommentWithAuthor(optimisticComment, optimisticAuthor)

            mutationMutex.withLock {
                // A reply goes after the last row that is its parent or a sibling reply. Example:
                // list [P, r1, Q] with a reply to P inserts at index 2, between r1 and Q; if no
                // such row exists it is appended.
                if (parentId != null) {
                    val insertIdx = allComments.indexOfLast {
                        it.comment.id == parentId || it.comment.parentCommentId == parentId
                    }
                    if (insertIdx >= 0) {
                        allComments.add(insertIdx + 1, optimisticCommentWith)
                    } else {
                        allComments.add(optimisticCommentWith)
                    }
                } else {
                    // New top-level comments go to the top of the list.
                    allComments.add(0, optimisticCommentWith)
                }

                // The input and reply target are cleared in the same emission that shows the new
                // row, so the UI never shows both.
                emitStateAfterMutation(error = null, inputText = "", replyTargetOverride = null)
            }
            // Sent after the emission so the collector can find the optimistic row when it
            // scrolls.
            _scrollToCommentEvents.trySend(optimisticId)
            PostEngagementTracker.recordComment(postId)

            val postResult = withContext(Dispatchers.IO) {
                commentsApi.postComment(postId, content, parentId)
            }

            // Each result either keeps the comment and refreshes, or removes the optimistic row
            // and restores the input.
            when (postResult) {
                is PostCommentResult.AcceptPendingRefresh -> {
                    // The server accepted the post but did not return it, so a refresh replaces
                    // the optimistic row without showing an error.
                    refreshFromServer(dropOptimisticId = optimisticId, showErrorIfFailed = false)
                }
                is PostCommentResult.Failure -> {
                    // Status 0 or 2xx means the post may have been stored; for example 201
                    // refreshes and shows an error only if the refresh fails, while 400 rolls back
                    // right away.
                    val refreshForFuzzyMatch =
                        postResult.httpStatus == 0 || postResult.httpStatus in 200..299
                    if (refreshForFuzzyMatch) {
                        refreshFromServer(dropOptimisticId = optimisticId, showErrorIfFailed = true)
                    } else {
                        // Rollback removes the optimistic row and puts the text and reply target
                        // back so the user can retry.
                        mutationMutex.withLock {
                            allComments.removeAll { it.comment.id == optimisticId }
                            val restoredError = CommentPostErrorMapper.commentErrorFromHttpPostFailure(
                                postResult.httpStatus,
                                postResult.body,
                            )
                            emitStateAfterMutation(
                                error = restoredError,
                                inputText = content,
                                replyTargetOverride = replyTarget,
                            )
                        }
                    }
                }
                is PostCommentResult.Success -> {
                    // The optimistic row is swapped in place for the server copy so the list does
                    // not jump before the refresh.
                    val scrollTargetId: String? = mutationMutex.withLock {
                        val responseData = postResult.response
                        responseData.commenters?.forEach { author ->
                            author.id?.takeIf { it.isNotBlank() }?.let { authorMap[it] = author }
                        }

                        // Only the first returned comment is used; without one the optimistic row
                        // stays until the refresh drops it.
                        val returnedComment = responseData.comments?.firstOrNull()
                        val emittedId = returnedComment?.id?.takeIf { it.isNotBlank() }
                        if (returnedComment != null) {
                            val index = allComments.indexOfFirst { it.comment.id == optimisticId }
                            if (index >= 0) {
                                val resolvedAuthor =
                                    returnedComment.commenterId?.let { authorMap[it] }
                                allComments[index] =
                                    CommentWithAuthor(returnedComment, resolvedAuthor)
                            }
                        }
                        emitStateAfterMutation()
                        emittedId
                    }
                    // Runs after the lock is released, because refreshFromServer takes the same
                    // mutex and a Mutex is not reentrant.
                    refreshFromServer(dropOptimisticId = optimisticId, showErrorIfFailed = false)
                    // The second scroll event targets the server id, which replaces the optimistic
                    // id after the refresh.
                    scrollTargetId?.let { _scrollToCommentEvents.trySend(it) }
                }
            }
        }
    }

    /**
     * Refetches the full comment list from the API and merges it into [allComments],
     * dropping any optimistic comment identified by [dropOptimisticId].
     * The optimistic row is only dropped once the server has responded.
     */
    private suspend fun refreshFromServer(dropOptimisticId: String?, showErrorIfFailed: Boolean) {
        // Only the first page is fetched; no cursor is passed.
        val response = withContext(Dispatchers.IO) {
            commentsApi.fetchComments(postId)
        }
        mutationMutex.withLock {
            if (response != null) {
                response.commenters?.forEach { author ->
                    author.id?.takeIf { it.isNotBlank() }?.let { authorMap[it] = author }
                }
                // Ids in the fetch decide which local rows are replaced by server copies.
                val fetchedIds = response.comments.orEmpty()
                    .mapNotNull { it.id?.takeIf { s -> s.isNotBlank() } }
                    .toHashSet()
                // Example: local [X pending, A, B] and fetch [B, A]: A and B are removed, re-added
                // as B, A, then ordered as serverOrdered [B, A] plus remaining [X], giving [B, A,
                // X].
                allComments.removeAll { row ->
                    val id = row.comment.id
                    id == dropOptimisticId || (id != null && id in fetchedIds)
                }
                addCommentsDedup(response.comments.orEmpty())
                // Reorder to server order then append anything not in the fetch
                // (e.g. pending comments the API hasn't returned yet)
                val serverOrdered = response.comments.orEmpty().mapNotNull { serverComment ->
                    allComments.firstOrNull { it.comment.id == serverComment.id }
                }
                val remaining = allComments.filter { row ->
                    val id = row.comment.id
                    (id == null || id !in fetchedIds) && id != dropOptimisticId
                }
                val reordered = serverOrdered + remaining
                allComments.clear()
                allComments.addAll(reordered)
                // After a refresh, the next page request continues after the first page; rows from
                // later pages stay and repeats are skipped by dedup.
                nextCursor = response.meta?.next
                // The current loading flag is passed through so a refresh during a page load does
                // not clear it.
                emitStateAfterMutation(isLoading = _state.value.isLoading, error = null)
            } else if (showErrorIfFailed) {
                if (dropOptimisticId != null) allComments.removeAll { it.comment.id == dropOptimisticId }
                emitStateAfterMutation(error = CommentError.Generic(null))
            }
        }
    }

    fun deleteComment(commentId: String) {
        scope.launch {
            val toRemove = mutationMutex.withLock {
                // The set covers the comment and all its descendants, and rows whose parent is in
                // the set are removed too.
                val threadIds = collectThreadCommentIds(commentId)
                val toRemove = allComments
                    .mapIndexedNotNull { index, row ->
                        val id = row.comment.id
                        val parentId = row.comment.parentCommentId
                        val match =
                            (id != null && id in threadIds) ||
                                (parentId != null && parentId.isNotBlank() && parentId in threadIds)
                        if (match) IndexedValue(index, row) else null
                    }
                // Nothing matched, so no API call is made; returning from the inline lambda still
                // releases the lock.
                if (toRemove.isEmpty()) return@launch

                // Removing from the highest index first keeps the stored indices of the earlier
                // rows valid.
                for (indexedRow in toRemove.asReversed()) {
                    allComments.removeAt(indexedRow.index)
                }
                emitStateAfterMutation(error = null)
                toRemove
            }

            // Call API
            val deleteResult = withContext(Dispatchers.IO) {
                commentsApi.deleteComment(postId, commentId)
            }

            // A null result is treated as failure, and the removed rows are put back.
            if (deleteResult == null) {
                // Re-insert removed comment(s) by their original indices
                mutationMutex.withLock {
                    // Ascending order rebuilds the original positions; coerceIn handles a list
                    // that shrank while the call was running. Example: rows removed from indices 2
                    // and 3 of five go back at 2 then 3.
                    toRemove.sortedBy { it.index }.forEach { row ->
                        allComments.add((row.index).coerceIn(0, allComments.size), row.value)
                    }
                    emitStateAfterMutation(error = CommentError.Generic(null))
                }
            }
        }
    }

    /**
     * Only opens the report sheet; nothing is sent until submitReport.
     */
    fun openReport(target: CommentWithAuthor, type: CommentReportType) {
        _state.update { it.copy(activeAction = CommentAction.Report(target, type)) }
    }

    fun openBlock(target: CommentWithAuthor) {
        _state.update { it.copy(activeAction = CommentAction.Block(target)) }
    }

    fun dismissAction() {
        _state.update { it.copy(activeAction = null) }
    }

    fun submitReport(
        context: Context,
        target: CommentWithAuthor,
        reason: CommentReportReason,
        type: CommentReportType,
        otherText: String
    ) {
        // Without a comment id there is nothing to report, so the error toast shows without a
        // network call.
        val id = target.comment.id
        if (id == null) {
            _state.update { it.copy(activeAction = null, toast = CommentToast.ReportError) }
            return
        }
        // OTHER uses the user's trimmed text; every other reason sends its localized label, so the
        // wire text follows the device language.
        val reasonString = when (reason) {
            CommentReportReason.OTHER -> otherText.trim()
            else -> context.getString(reason.labelRes)
        }
        val wireString = "Shopper: $reasonString"

        // The sheet is closed before the network call, and the result is shown as a toast.
        scope.launch {
            _state.update { it.copy(activeAction = null) }
            val success = withContext(Dispatchers.IO) {
                submitReportSuccess(id, wireString, type)
            }
            if (success) {
                _state.update { it.copy(toast = CommentToast.ReportSuccess) }
                val commenterId = target.comment.commenterId
                // The tracking event depends on whether a comment or a profile was reported.
                when (type) {
                    CommentReportType.COMMENT ->
                        EventTrackingManager.commentFlag(postId, id, commenterId)
                    CommentReportType.PROFILE ->
                        EventTrackingManager.shopperProfileReported(postId, id, commenterId)
                }
            } else {
                _state.update { it.copy(toast = CommentToast.ReportError) }
            }
        }
    }

    fun confirmBlock(target: CommentWithAuthor) {
        // Block uses the client-side store + optimistic UI only.
        val targetUserId = target.comment.commenterId
        // Both ids must be non-blank because the block store is keyed by the current user;
        // otherwise only the sheet is closed.
        if (!targetUserId.isNullOrBlank() && currentUserId.isNotBlank()) {
            CommentBlockedProfilesStore.block(currentUserId, targetUserId)
            // Track the block after the optimistic store update (fire-and-forget)
            EventTrackingManager.shopperProfileBlocked(postId, target.comment.id, currentUserId)
            _state.update { it.copy(activeAction = null, toast = CommentToast.BlockInProgress) }

            // Optimistic recompute — store observer will also handle this
            scope.launch {
                // The observer started at construction also re-emits; both paths take the mutex,
                // so the emissions run one after the other.
                recomputeState()
            }
        } else {
            _state.update { it.copy(activeAction = null) }
        }
    }

    /**
     * Only a failure changes state; a successful flag leaves the sheet as it is.
     */
    fun reportComment(commentId: String, reason: String = "inappropriate") {
        scope.launch {
            val success = withContext(Dispatchers.IO) {
                commentsApi.flagComment(commentId, reason)
            }
            if (!success) {
                _state.update { it.copy(error = CommentError.Generic(null)) }
            }
        }
    }

    /**
     * A null commenter id never counts as the current user's.
     */
    fun isOwnComment(commenterId: String?): Boolean {
        if (commenterId == null) return false
        return commenterId == currentUserId
    }

    /**
     * A comment counts as the creator's only when both ids are present and equal.
     */
    fun isCreatorComment(commentWithAuthor: CommentWithAuthor): Boolean {
        val profileId = commentWithAuthor.comment.profileId
        val commenterId = commentWithAuthor.comment.commenterId
        if (profileId.isNullOrBlank() || commenterId.isNullOrBlank()) return false
        return profileId == commenterId
    }

    /**
     * Cancelling is final: later launches on this scope do not run and the blocked-profile
     * observer stops.
     */
    fun clear() {
        scope.cancel()
    }

    // --- Internal: state recomputation ---

    internal suspend fun recomputeState() {
        // Re-emits from the current list without changing it, keeping the current loading flag.
        mutationMutex.withLock {
            emitStateAfterMutation(isLoading = _state.value.isLoading)
        }
    }

    /**
     * Updates store, callbacks, and [_state] from [allComments]. Caller must hold [mutationMutex].
     * Pass the same [isLoading] as before when recomputing only (e.g. [recomputeState]).
     */
    private fun emitStateAfterMutation(
        isLoading: Boolean = false,
        error: CommentError? = _state.value.error,
        inputText: String = _state.value.inputText,
        replyTargetOverride: CommentWithAuthor? = _state.value.replyTarget,
    ) {
        // toList takes a snapshot so the built trees do not change if allComments is mutated
        // later.
        val effectiveComments = if (currentUserId.isNotBlank()) {
            CommentBlockedProfilesStore.filterComments(currentUserId, allComments)
        } else {
            allComments
        }.toList()

        // Only top-level comments are counted for the badge. Example: 3 roots with 4 replies gives
        // commentCount 3 and totalCommentCount 7.
        val topLevel = effectiveComments.count { it -> it.comment.parentCommentId == null }
        val total = effectiveComments.size

        // A blank post id skips the store, but the callback still receives the count.
        if (postId.isNotBlank()) {
            commentCountStore.set(postId, topLevel)
        }
        onCommentCountChanged?.invoke(topLevel)

        // Defaults read the current state at call time, so omitted fields keep their values;
        // isLoading defaults to false, so an emission that does not pass it clears the loading
        // flag.
        _state.update {
            it.copy(
                trees = buildCommentTrees(effectiveComments),
                isLoading = isLoading,
                hasMorePages = nextCursor != null && nextCursor!!.isNotBlank(),
                commentCount = topLevel,
                totalCommentCount = total,
                inputText = inputText,
                replyTarget = replyTargetOverride,
                error = error
            )
        }
    }

    // --- Internal: submitComment helpers ---

    private fun resolveParentId(replyTarget: CommentWithAuthor?): String? {
        // Example: replying to reply R whose parent is P uses P; replying to top-level P also uses
        // P.
        if (replyTarget == null) return null
        // If replying to a top-level comment: use comment.id as parent
        // If replying to a reply: use replyTarget.parentCommentId (flatten)
        return replyTarget.comment.parentCommentId ?: replyTarget.comment.id
    }

    /**
     * The current user's author from loaded data wins; the profile config is the fallback, and
     * with neither name nor avatar there is no author.
     */
    private fun resolveOptimisticAuthor(): CommentAuthor? {
        if (currentUserId.isBlank()) return null
        val cached = authorMap[currentUserId]
        if (cached != null) return cached

        val displayName = PublisherFlowConfig.currentProfileDisplayName?.takeIf { it.isNotBlank() }
        val avatarUrl = PublisherFlowConfig.currentProfileAvatarUrl?.takeIf { it.isNotBlank() }
        if (displayName == null && avatarUrl == null) return null
        return CommentAuthor(
            id = currentUserId,
            displayName = displayName,
            avatarImage = avatarUrl
        )
    }

    /**
     * Repeats passes until one adds no id, so child order does not matter. Example: rows [C under
     * B, B under A] from root A add B in the first pass, C in the second, and stop after the
     * third. Caller must hold mutationMutex.
     */
    private fun collectThreadCommentIds(rootCommentId: String): Set<String> {
        val threadIds = mutableSetOf(rootCommentId)
        var expanded = true

        while (expanded) {
            expanded = false
            allComments.forEach { row ->
                val parentId = row.comment.parentCommentId
                val childId = row.comment.id
                if (
                    parentId != null &&
                    parentId.isNotBlank() &&
                    parentId in threadIds &&
                    childId != null &&
                    childId.isNotBlank() &&
                    threadIds.add(childId)
                ) {
                    expanded = true
                }
            }
        }

        return threadIds
    }

    /** Exposed for unit tests only. */
    internal suspend fun emitForTest(comments: List<CommentWithAuthor>) {
        // Replaces the list and emits under the same lock the production paths use.
        mutationMutex.withLock {
            allComments.clear()
            allComments.addAll(comments)
            emitStateAfterMutation()
        }
    }

    /**
     * Tree building reads no instance state, so it can be called and tested on its own.
     */
    companion object {

        /**
         * Builds a flat list of comment trees from API response data.
         * Does NOT recursively nest replies-of-replies:
         * - Top-level comments (parentCommentId == null) form root nodes.
         * - Only direct children of a root comment are attached as its replies.
         *
         * Duplicate [Comment.id] values: each id appears at most once. Root rows with the same id are dropped;
         * the first occurrence wins. Replies whose id was already placed (at the root level or in an
         * earlier tree) are omitted.
         */
        fun buildCommentTrees(all: List<CommentWithAuthor>): List<CommentTree> {
            // Build a map: parentCommentId → list of child CommentWithAuthor items
            val byParent = mutableMapOf<String?, MutableList<CommentWithAuthor>>()
            // Rows are grouped by parent id; null groups the top-level comments.
            for (comment in all) {
                val parentKey = comment.comment.parentCommentId
                byParent.getOrPut(parentKey) { mutableListOf() }.add(comment)
            }
            // Top-level comments = those whose parentCommentId is null
            val topLevel = byParent[null].orEmpty()
            // Roots without an id are keyed by hashCode, so they are only deduplicated against
            // rows with the same hash.
            val seenRootKeys = HashSet<Any>()
            val topLevelUnique = ArrayList<CommentWithAuthor>()
            for (c in topLevel) {
                val key: Any = c.comment.id ?: c.hashCode()
                if (seenRootKeys.add(key)) {
                    topLevelUnique.add(c)
                }
            }
            // Root ids seed the seen set, so a reply that shares an id with a root is dropped.
            val rootIds = HashSet<String>()
            for (c in topLevelUnique) {
                c.comment.id?.takeIf { it.isNotBlank() }?.let { rootIds.add(it) }
            }
            // Replies whose parent is not a root, such as replies to replies or orphans, end up in
            // no tree.
            return topLevelUnique.map { topLevelComment ->
                val topLevelId = topLevelComment.comment.id
                val allReplies = topLevelId?.let { byParent[it] }.orEmpty()
                // add returns false for an id already placed. Example: roots A and B with replies
                // [x, B] under A keep only x; replies without an id are always kept.
                val filteredReplies = allReplies.filter { reply ->
                    val rid = reply.comment.id?.takeIf { it.isNotBlank() } ?: return@filter true
                    rootIds.add(rid)
                }
                CommentTree(
                    root = topLevelComment,
                    replies = filteredReplies
                )
            }
        }
    }
}
