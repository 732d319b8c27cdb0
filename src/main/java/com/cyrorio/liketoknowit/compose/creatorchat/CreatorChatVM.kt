package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf

import api.comments.ReactionsApi
import api.posts.Posts

import com.cyrorio.liketoknowit.compose.comments.CommentWithAuthor
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy

import common.format
import common.api.Api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString

import models.CommentAuthor
import models.Profile
import models.SingleProfileDelta

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * View model for the creator chat thread.
 * Manages the chat message list.
 */
class CreatorChatVM(
    val profileId: String,
    val displayName: String,
    initialAvatarUrl: String? = null
) : KoinComponent {

    companion object {
        /**
         * With 15 attempts and a 2000 ms delay, polling lasts at most about 30 seconds.
         */
        private const val COMMUNITY_CHAT_MEDIA_POLL_ATTEMPTS = 15
        private const val COMMUNITY_CHAT_MEDIA_POLL_DELAY_MS = 2000L
        private const val ENTITY_TYPE_COMMENT = "comment"
    }

    private val api: Api by inject()

    // Includes requested with community posts
    private val communityPostIncludes = listOf(
        Posts.Companion.Includes.PROFILES,
        Posts.Companion.Includes.MEDIA_OBJECTS,
        Posts.Companion.Includes.COMMENT_COUNTS
    )
    /**
     * Reading api here resolves the Koin injection at construction, so Api must be registered
     * before this class is created.
     */
    private val postsApi = api.posts
    private val commentsApi = api.commentsApi
    internal val reactionsApi = ReactionsApi()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others launched in
     * vmScope.
     */
    private val vmJob = SupervisorJob()
    /**
     * Work runs on Dispatchers.IO, so any Compose state written from here must be switched to the
     * main thread first.
     */
    private val vmScope = CoroutineScope(vmJob + Dispatchers.IO)

    // Chat messages list - observable state
    val messages = mutableStateListOf<ChatMessage>()
    private var nextToken: String? = null
    private var hasMorePages = true
    private var communityFeedWireIndex = 0

    // Comments cache and per-entry loading flags
    val commentsMap = mutableStateMapOf<String, List<CommentWithAuthor>>()
    val commentLoadingMap = mutableStateMapOf<String, Boolean>()

    // Comment author cache
    private val commentAuthorsMap = mutableMapOf<String, CommentAuthor>()

    // Full comment id list per post
    private val allCommentIdsMap = mutableMapOf<String, List<String>>()

    // Comment likes cache - keyed by comment ID
    // Tracks which comments the user has liked and their like counts
    val commentLikesMap = mutableStateMapOf<String, Boolean>()
    val commentLikeCountsMap = mutableStateMapOf<String, Int>()

    // Loading state - starts as true
    var isLoading by mutableStateOf(true)
    var isLoadingMore by mutableStateOf(false)

    // Error state for failed API calls
    var hasError by mutableStateOf(false)
    var errorMessage by mutableStateOf<String?>(null)

    // Creator's avatar URL for profile icon - start with passed-in avatar
    var avatarUrl by mutableStateOf<String?>(initialAvatarUrl)

    // Full profile object
    var profile by mutableStateOf<Profile?>(null)

    // Legacy profile object
    var profileLegacy by mutableStateOf<ProfileLegacy?>(null)

    var isInitialCreatorChatRevealComplete by mutableStateOf(false)

    /**
     * Runs after the property initializers above, so api and vmScope already exist when
     * loadProfile launches.
     */
    init {
        // Load profile
        loadProfile()
    }

    /**
     * Once vmJob is cancelled, coroutines launched in vmScope are cancelled at once, so this
     * instance should not be reused.
     */
    fun dispose() {
        vmJob.cancel()
    }

    private fun loadProfile() {
        vmScope.launch {
            try {
                val profileJson = api.profile.fetchProfileById(profileId, false)
                val singleProfileDelta = format.decodeFromString<SingleProfileDelta>(profileJson)

                // Main.immediate skips the extra dispatch when the caller is already on the main
                // thread.
                withContext(Dispatchers.Main.immediate) {
                    applyProfileDelta(singleProfileDelta)
                }
            } catch (e: Exception) {
                // Failures are only logged; hasError and errorMessage stay unchanged.
                Timber.e(e, "Failed to load profile for chat")
            }
        }
    }
}
