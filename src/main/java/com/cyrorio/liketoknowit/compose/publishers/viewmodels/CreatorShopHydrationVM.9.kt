package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.publisher_flow.createpost.Post
import java.util.concurrent.atomic.AtomicLong
import models.socialproof.PostStat
import org.koin.core.component.KoinComponent

// Loads the creator shop's recent posts and recent videos from the network, then merges
// the results and stats into state.
class CreatorShopHydrationVM : KoinComponent {

    // ── Observable state ─────────────────────────────────────────────────────

    private val creatorId = mutableStateOf<String?>(null)
    /** Fetches started under an older generation drop their results. */
    private val feedFetchGeneration = AtomicLong(0L)

    private val recentPosts = mutableStateOf<PostsResponse?>(null)
    private val recentVideos = mutableStateOf<PostsResponse?>(null)

    // ── Shared snapshot lists (mutated, not reassigned) ──────────────────────

    private val recentPostsList = mutableStateListOf<Post>()
    private val recentVideosList = mutableStateListOf<Post>()
    private val recentPostsStats = mutableStateListOf<PostStat>()

    // ── Callbacks ────────────────────────────────────────────────────────────

    private val onLikedPostsResolved: (List<String>) -> Unit = {}
    private val onNoVideoForBrandResolved: (Boolean) -> Unit = {}

}
