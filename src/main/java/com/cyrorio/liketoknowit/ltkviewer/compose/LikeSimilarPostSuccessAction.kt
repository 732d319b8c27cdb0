/*
 * Marks the post as liked locally and reports success with the new Like to runWhenDone.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.likes.model.Like
import kotlinx.coroutines.CoroutineScope

internal class LikeSimilarPostSuccessAction(
    private val lwp: LtkWithPublisher,
    private val runWhenDone: (Boolean, Like?) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val like = Like(lwp.ltk)
        // Assigned before the callback, so runWhenDone already sees the post holding its Like.
        lwp.like = like
        runWhenDone(true, like)
    }
}
