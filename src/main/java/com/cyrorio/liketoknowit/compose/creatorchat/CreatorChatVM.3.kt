/*
 * Holds chat state for one profile: a Compose-observable message list, a main-thread coroutine
 * scope, paging fields and a fixed set of post includes, with the posts API resolved through Koin.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import api.posts.Posts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

// Profile/creator ID for chat
class CreatorChatVM(private val profileId: String) : KoinComponent {

    /**
     * Resolved when the VM is constructed, so a Posts binding must already be registered in Koin.
     */
    private val postsApi: Posts = get()

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others.
     */
    private val vmScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Compose readers of this list recompose when items are added or removed.
     */
    private val messages: SnapshotStateList<ChatMessage> = mutableStateListOf()

    private var hasMorePages: Boolean = true

    private var nextToken: String? = null

    /**
     * Built once per instance and never changed.
     */
    private val communityPostIncludes: List<Posts.Companion.Includes> =
        listOf(
            Posts.Companion.Includes.comments,
            Posts.Companion.Includes.likes,
            Posts.Companion.Includes.video_reactions
        )
    private var communityFeedWireIndex: Int = 0

}
