/*
 * Holds per-comment like flags and counts in Compose-observable maps keyed by string id, alongside
 * a plain map of id lists and a nullable string token.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import api.comments.ReactionsApi
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent

class CreatorChatVM(
    private val reactionsApi: ReactionsApi,
    private val vmScope: CoroutineScope,
) : KoinComponent {
    private var nextToken: String? = null
    /**
     * A plain map, so Compose readers are not recomposed when it changes.
     */
    private val allCommentIdsMap: MutableMap<String, List<String>> = mutableMapOf()
    /**
     * Writing an entry here recomposes any composable that reads it.
     */
    val commentLikesMap: SnapshotStateMap<String, Boolean> = mutableStateMapOf()
    val commentLikeCountsMap: SnapshotStateMap<String, Int> = mutableStateMapOf()

    companion object
}
