package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import api.comments.CommentsApi
import api.comments.ReactionsApi
import com.cyrorio.liketoknowit.compose.comments.CommentWithAuthor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import models.CommentAuthor
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

// This file shows part 11 of 12 of the CreatorChatVM class. This part holds the comment loading
// for a post and the polling that waits until the first picture has a CDN url.
// Members used here but declared in other parts of the class:
//   private val api: Api
//   val commentLikesMap: SnapshotStateMap<String, Boolean>
//   val commentLikeCountsMap: SnapshotStateMap<String, Int>
//   private fun refreshCommentLikeStates(postId: String)
class CreatorChatVM : KoinComponent {
    private val commentsApi: CommentsApi = get()
    private val reactionsApi: ReactionsApi = get()

    /**
     * Coroutines started here run on the main thread, so the state maps are written there.
     */
    private val vmScope = CoroutineScope(Dispatchers.Main)

    /** Map of postId -> loaded top-level comments. */
    val commentsMap: SnapshotStateMap<String, List<CommentWithAuthor>> = mutableStateMapOf()

    /** Map of postId -> comment loading state. */
    val commentLoadingMap: SnapshotStateMap<String, Boolean> = mutableStateMapOf()

    /** Cached comment authors by id. */
    private val commentAuthorsMap = mutableMapOf<String, CommentAuthor>()

    /** All comment IDs per post (flat list from API). */
    private val allCommentIdsMap = mutableMapOf<String, List<String>>()

    companion object
}
