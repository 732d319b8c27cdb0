/*
 * Reports a failed like to runWhenDone as false with a null Like; the coroutine scope goes unused.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import com.cyrorio.liketoknowit.likes.model.Like
import kotlinx.coroutines.CoroutineScope

internal class LikeSimilarPostFailureAction(
    private val runWhenDone: (Boolean, Like?) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runWhenDone(false, null)
    }
}
