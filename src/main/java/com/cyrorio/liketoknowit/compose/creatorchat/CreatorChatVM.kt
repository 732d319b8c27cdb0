/*
 * Drives a creator's community chat screen: it loads the creator's community posts into observable
 * Compose state as chat messages, pages through them, publishes new text or picture messages, and
 * loads comments and comment likes per message. A first-page load tries up to five fetch variants
 * in order, parses each response off the main thread with both a typed decode and a manual JSON
 * pass, and falls back to a broad profile-posts query when that yields nothing. The message list,
 * paging cursor and chosen variant index are shared by loading, paging and publishing, and the
 * list is mirrored into CreatorCommunityChatFeedCache so a new instance can show it at once. The
 * message list is only changed inside main-dispatcher blocks, while coroutines run in vmScope on
 * the IO dispatcher until dispose cancels its job. Publishing goes through a draft, an optional
 * upload, publishing, CDN polling and then a feed reload that makes sure the new post appears.
 */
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
import java.util.concurrent.CancellationException
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import models.PostV3
import models.PostsV3Response
import org.koin.core.component.get
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import models.MediaObject
import common.getFormat
import models.createpost.response.CreatePostResponse
import java.time.Instant
import models.UpdateProfileRequestBody
import models.createpost.request.CommunityChatDraftMedia
import kotlinx.coroutines.delay
import models.ReactionCountsResponse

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
         * A picture publish waits for its CDN URL by polling up to 15 times with a 2000 ms pause
         * before each try, which adds up to at most 30 seconds of pauses plus request time.
         */
        private const val COMMUNITY_CHAT_MEDIA_POLL_ATTEMPTS = 15
        private const val COMMUNITY_CHAT_MEDIA_POLL_DELAY_MS = 2000L
        private const val ENTITY_TYPE_COMMENT = "comment"
    }

    /**
     * Koin resolves this lazily, but postsApi and commentsApi read it in their initializers, so it
     * is in fact resolved while the view model is constructed.
     */
    private val api: Api by inject()

    // Includes requested with community posts
    private val communityPostIncludes = listOf(
        Posts.Companion.Includes.PROFILES,
        Posts.Companion.Includes.MEDIA_OBJECTS,
        Posts.Companion.Includes.COMMENT_COUNTS
    )
    private val postsApi = api.posts
    private val commentsApi = api.commentsApi
    /**
     * A separate ReactionsApi per view model, used for comment like counts and like toggles.
     */
    internal val reactionsApi = ReactionsApi()
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others; cancelling this job in
     * dispose stops every coroutine launched in vmScope, and any later launch in vmScope is
     * cancelled at once.
     */
    private val vmJob = SupervisorJob()
    /**
     * Work launched here starts on the IO dispatcher; the code switches to
     * Dispatchers.Main.immediate for each change to the message list.
     */
    private val vmScope = CoroutineScope(vmJob + Dispatchers.IO)

    // Chat messages list - observable state
    val messages = mutableStateListOf<ChatMessage>()
    /**
     * Cursor for the next feed page; null means no further page is known, and loadMoreMessages
     * does nothing while it is null.
     */
    var nextToken: String? = null
    /**
     * Cleared when the broad fallback finds no cursor; refresh and post-publish reloads set it
     * back to true.
     */
    var hasMorePages = true
    /**
     * Index into communityFeedWireAttempts of the variant that last produced messages on a
     * first-page load, so paging starts from the same request shape. For example, if variant 0
     * fails with a 503 and variant 1 returns posts, later pages start at variant 1.
     */
    private var communityFeedWireIndex = 0

    // Comments cache and per-entry loading flags
    val commentsMap = mutableStateMapOf<String, List<CommentWithAuthor>>()
    /**
     * True while comments for that post id are being fetched, so a second loadCommentsForMessage
     * call for the same post returns early.
     */
    val commentLoadingMap = mutableStateMapOf<String, Boolean>()

    // Comment author cache
    private val commentAuthorsMap = mutableMapOf<String, CommentAuthor>()

    // Full comment id list per post
    private val allCommentIdsMap = mutableMapOf<String, List<String>>()

    // Comment likes cache - keyed by comment ID
    // Tracks which comments the user has liked and their like counts
    val commentLikesMap = mutableStateMapOf<String, Boolean>()
    /**
     * Like counts per comment id, first seeded from each comment's likeCount, then overwritten by
     * reaction counts and adjusted optimistically by toggleCommentLike.
     */
    val commentLikeCountsMap = mutableStateMapOf<String, Int>()

    // Loading state - starts as true
    var isLoading by mutableStateOf(true)
    /**
     * Guards loadMoreMessages against starting a second page fetch while one is running.
     */
    var isLoadingMore by mutableStateOf(false)

    // Error state for failed API calls
    var hasError by mutableStateOf(false)
    /**
     * Set to a fixed user-facing text whenever a load fails, and cleared at the start of each
     * load.
     */
    var errorMessage by mutableStateOf<String?>(null)

    // Creator's avatar URL for profile icon - start with passed-in avatar
    var avatarUrl by mutableStateOf<String?>(initialAvatarUrl)

    // Full profile object
    var profile by mutableStateOf<Profile?>(null)

    // Legacy profile object
    var profileLegacy by mutableStateOf<ProfileLegacy?>(null)

    /**
     * Once true, isInitialCreatorChatRevealContentReady reports ready regardless of the list or
     * loading state; nothing in this class sets it back to false.
     */
    var isInitialCreatorChatRevealComplete by mutableStateOf(false)

    // ── UI state ──────────────────────────────────────────────────
    @set:JvmName("setLoadingState")
    var loading by mutableStateOf(false)

    /**
     * Starts the profile fetch as soon as the view model is constructed, independently of
     * loadMessages.
     */
    init {
        // Load profile
        loadProfile()
    }

    fun dispose() {
        // Cancels every coroutine in vmScope, including in-flight publishes and comment loads, so
        // callbacks such as onSuccess may never run after this.
        vmJob.cancel()
    }

    /**
     * Fetches the creator profile, decodes it as a SingleProfileDelta and applies it on the main
     * dispatcher; failures are only logged, so profile and avatarUrl keep their previous values.
     */
    private fun loadProfile() {
        vmScope.launch {
            try {
                val profileJson = api.profile.fetchProfileById(profileId, false)
                val singleProfileDelta = format.decodeFromString<SingleProfileDelta>(profileJson)

                withContext(Dispatchers.Main.immediate) {
                    applyProfileDelta(singleProfileDelta)
                }
            } catch (e: Exception) {
                Timber.e(e, "Failed to load profile for chat")
            }
        }
    }

    // ── Messages ──────────────────────────────────────────────────
    // Fetches the creator's chat messages, falling back to broad profile posts
    // when the community feed yields nothing, and updates the loading and error state.
    suspend fun loadMessages() {
        // A blank id can't be fetched, so the error state is set directly and no network request
        // is made.
        if (profileId.isBlank()) {
            Timber.w("loadMessages: blank profileId, skipping fetch")
            withContext(Dispatchers.Main.immediate) {
                loading = false
                isLoading = false
                hasError = true
                errorMessage = "Unable to load chat messages"
            }
            return
        }
        withContext(Dispatchers.Main.immediate) {
            // Cached messages are shown only when the list is still empty, so they appear right
            // away while the network load runs; a list that already has messages is never replaced
            // here.
            if (messages.isEmpty()) {
                CreatorCommunityChatFeedCache.get(profileId)?.let { snap ->
                    messages.clear()
                    messages.addAll(snap.messages)
                    nextToken = snap.nextToken
                    hasMorePages = snap.hasMorePages
                    Timber.d(
                        "Creator chat: hydrated %d messages from CreatorCommunityChatFeedCache",
                        snap.messages.size,
                    )
                }
            }
            loading = true
            hasError = false
            errorMessage = null
        }
        try {
            // A null cursor makes every variant request the first page with a forced refresh.
            val hadCommunityBrowse = fetchCommunityFeedWithWireFallbacks(next = null)
            // The broad query runs only when no variant produced messages and no earlier list
            // could be restored.
            if (!hadCommunityBrowse) {
                tryFallbackCommunityFromBroadProfilePosts()
            }
            withContext(Dispatchers.Main.immediate) {
                loading = false
                isLoading = false
            }
        } catch (e: CancellationException) {
            withContext(Dispatchers.Main.immediate) { loading = false }
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Failed to load chat messages")
            withContext(Dispatchers.Main.immediate) {
                loading = false
                isLoading = false
                hasError = true
                errorMessage = "Unable to load chat messages"
            }
        }
    }

    /**
     * Returns at once while a page is loading, when paging has ended or when there is no cursor;
     * the isLoadingMore flag itself is set only once the launched coroutine reaches the main
     * dispatcher.
     */
    fun loadMoreMessages() {
        if (isLoadingMore || !hasMorePages || nextToken == null) return

        vmScope.launch {
            withContext(Dispatchers.Main.immediate) {
                isLoadingMore = true
            }
            try {
                // The cursor is read again inside the coroutine because it can change between the
                // check above and this point, for example when refresh sets it to null.
                val tok = nextToken ?: run {
                    withContext(Dispatchers.Main.immediate) { isLoadingMore = false }
                    return@launch
                }
                val attempts = communityFeedWireAttempts(cursorOrNullForRefresh = tok)
                // coerceIn keeps the stored index within the five variants, indexes 0 through 4.
                val startIdx = communityFeedWireIndex.coerceIn(0, attempts.lastIndex)
                val json = withContext(Dispatchers.IO) {
                    // Try each variant from startIdx on, moving past server errors
                    var lastErr: Exception? = null
                    // lastCode keeps the most recent HTTP status across iterations, so a non-HTTP
                    // failure that follows an earlier 5xx on this page is skipped too, while one
                    // on the first variant tried is rethrown.
                    var lastCode: Int? = null
                    var got: String? = null
                    for (i in startIdx until attempts.size) {
                        try {
                            got = attempts[i]()
                            break
                        } catch (e: Exception) {
                            lastErr = e
                            if (e is retrofit2.HttpException) lastCode = e.code()
                            val code = lastCode ?: -1
                            // A 5xx status moves on to the next variant; any other status, or a
                            // failure with no status yet, is rethrown to the outer catch, which
                            // only logs it and clears isLoadingMore.
                            if (!(code in 500..599) && code != 504) {
                                throw lastErr
                            }
                        }
                    }
                    // If every remaining variant failed with a server error, got is still null and
                    // this throws, which the outer catch handles like any other failure.
                    got!!
                }
                // Appends the page instead of replacing the list; paging never changes
                // communityFeedWireIndex.
                parseAndAddMessages(json, clearExisting = false)
                withContext(Dispatchers.Main.immediate) {
                    isLoadingMore = false
                }
            } catch (e: Exception) {
                Timber.e(e, "Failed to load more chat messages")
                withContext(Dispatchers.Main.immediate) {
                    isLoadingMore = false
                }
            }
        }
    }

    /** Marks the initial creator chat reveal as finished. */
    fun markInitialCreatorChatRevealComplete() {
        isInitialCreatorChatRevealComplete = true
    }

    /**
     * Ready once the initial reveal is complete, messages exist, or loading has finished.
     */
    fun isInitialCreatorChatRevealContentReady(): Boolean {
        // isLoading starts true, so with no reveal flag and an empty list this stays false until
        // loadMessages or a post-publish reload sets isLoading to false.
        if (isInitialCreatorChatRevealComplete) return true
        if (messages.isNotEmpty()) return true
        return !isLoading
    }

    /**
     * Community feed fetch variants, in order: [Posts.fetchCommunityPosts], then the V3 posts API
     * with the `types[]` filter, then with the single `type` filter, then both of those again.
     * A null cursor requests a refresh.
     */
    private fun communityFeedWireAttempts(cursorOrNullForRefresh: String?): List<suspend () -> String> {
        // Only a first-page request (null cursor) forces a refresh, and every variant asks for 20
        // posts of this profile. The list holds lambdas, so nothing is fetched until a caller
        // invokes one; variants 3 and 4 repeat 1 and 2, which gives a server error a second chance
        // in the same pass.
        val forceRefresh = cursorOrNullForRefresh == null
        return listOf(
            { postsApi.fetchCommunityPosts(profileId, 20, next = cursorOrNullForRefresh, forceRefresh = forceRefresh) },
            {
                postsApi.fetchPostsFromV3PostsApi(
                    includes = communityPostIncludes,
                    profiles = listOf(profileId),
                    limit = 20,
                    next = cursorOrNullForRefresh,
                    postTypes = listOf("community"),
                    persistentCacheForceRefresh = forceRefresh
                )
            },
            {
                postsApi.fetchPostsFromV3PostsApi(
                    includes = communityPostIncludes,
                    profiles = listOf(profileId),
                    limit = 20,
                    next = cursorOrNullForRefresh,
                    postTypeSingle = "community",
                    persistentCacheForceRefresh = forceRefresh
                )
            },
            {
                postsApi.fetchPostsFromV3PostsApi(
                    includes = communityPostIncludes,
                    profiles = listOf(profileId),
                    limit = 20,
                    next = cursorOrNullForRefresh,
                    postTypes = listOf("community"),
                    persistentCacheForceRefresh = forceRefresh
                )
            },
            {
                postsApi.fetchPostsFromV3PostsApi(
                    includes = communityPostIncludes,
                    profiles = listOf(profileId),
                    limit = 20,
                    next = cursorOrNullForRefresh,
                    postTypeSingle = "community",
                    persistentCacheForceRefresh = forceRefresh
                )
            }
        )
    }

    /**
     * Returns true when some variant leaves the message list non-empty or when the pre-fetch list
     * is restored; false tells the caller to try the broad profile query. HTTP 5xx errors skip to
     * the next variant, while any other exception from a variant propagates to the caller.
     */
    private suspend fun fetchCommunityFeedWithWireFallbacks(next: String?): Boolean {
        // Only a first-page fetch snapshots the current state so it can be restored on failure.
        val recoverySeed =
            if (next == null) {
                withContext(Dispatchers.Main.immediate) {
                    CommunityFeedRecoverySeed(
                        messagesSnapshot = messages.toList(),
                        nextTok = nextToken,
                        hadMorePages = hasMorePages,
                        wireIdx = communityFeedWireIndex,
                    )
                }
            } else {
                null
            }
        val attempts = communityFeedWireAttempts(next)
        for ((idx, fn) in attempts.withIndex()) {
            val body = try {
                withContext(Dispatchers.IO) { fn() }
            } catch (e: retrofit2.HttpException) {
                if (e.code() !in 500..599) throw e
                Timber.w(e, "Creator chat wire try=%d failed with server error", idx)
                continue
            }
            Timber.d(
                "Creator chat wire try=%d profileId=%s bodyLen=%d",
                idx,
                profileId,
                body.length,
            )
            // Bodies shorter than 160 characters are logged in full; longer ones are logged only
            // by length above.
            if (body.length < 160) {
                Timber.w("Creator chat: short response body (full)=%s", body)
            }
            // On a first-page load the page is merged with clearExisting true, and the list is
            // then checked on the main dispatcher, where mergeParsedMessages ran.
            parseAndAddMessages(body, next == null)
            if (withContext(Dispatchers.Main.immediate) { messages.isNotEmpty() }) {
                // Remembered so that loadMoreMessages starts paging from this variant.
                communityFeedWireIndex = idx
                Timber.i("Creator chat: wire variant %d produced messages", idx)
                return true
            }
        }
        Timber.w("Creator chat: no wire variant returned parseable messages (profileId=%s)", profileId)

        // No variant produced messages: put back the state captured before the fetch
        // so the list isn't left blank.
        if (recoverySeed != null && recoverySeed.messagesSnapshot.isNotEmpty()) {
            // The snapshot can hold cache-hydrated messages from loadMessages, so a cached list
            // survives a network round that parsed nothing; the restored list is written back to
            // the cache and true is returned so the broad fallback is skipped.
            withContext(Dispatchers.Main.immediate) {
                messages.clear()
                messages.addAll(recoverySeed.messagesSnapshot)
                nextToken = recoverySeed.nextTok
                hasMorePages = recoverySeed.hadMorePages
                communityFeedWireIndex = recoverySeed.wireIdx
                persistCommunityFeedCache()
            }
            Timber.w(
                "Creator chat: restored %d messages after empty network parse (process cache)",
                recoverySeed.messagesSnapshot.size,
            )
            return true
        }
        // Also reached when the list was empty before the fetch, since an empty snapshot is not
        // restored.
        return false
    }

    /**
     * Fetches up to 60 posts of the profile without a type filter or cursor and keeps only untyped
     * or community ones. Network and decode failures are only logged and leave the list and error
     * flags as they were, so loadMessages then ends without an error.
     */
    private suspend fun tryFallbackCommunityFromBroadProfilePosts() {
        Timber.w("Creator chat: no messages from typed community feed — trying broad v3/posts for profile")
        val json = try {
            withContext(Dispatchers.IO) {
                postsApi.fetchPostsFromV3PostsApi(
                    profiles = listOf(profileId),
                    includes = listOf(
                        Posts.Companion.Includes.PROFILES,
                        Posts.Companion.Includes.MEDIA_OBJECTS,
                        Posts.Companion.Includes.COMMENT_COUNTS
                    ),
                    limit = 60
                )
            }
        } catch (e: Exception) {
            Timber.e(e, "Creator chat: broad profile posts fallback failed")
            return
        }
        val parsed = try {
            // Decode errors, including throwables that are not exceptions, become null and end the
            // fallback.
            filterBlocked(format.decodeFromString(PostsV3Response.serializer(), json))
        } catch (_: Throwable) {
            null
        }
        val r = parsed
            ?: run {
                Timber.w("Creator chat: fallback decode PostsV3Response failed")
                return
            }
        // posts come before ltks, so distinctBy keeps the posts entry when both hold the same id.
        val paragraphs = (r.posts?.filter { includeInCommunityFallback(it) } ?: emptyList()) +
            (r.ltks?.filter { includeInCommunityFallback(it) } ?: emptyList())
        val merged = paragraphs.distinctBy { it.id }
        if (merged.isEmpty()) {
            Timber.w("Creator chat: broad fetch had zero posts after community fallback filter (posts=${r.posts?.size} ltks=${r.ltks?.size})")
            return
        }
        Timber.d("Creator chat: fallback raw counts posts=%d ltks=%d merged=%d", r.posts?.size ?: 0, r.ltks?.size ?: 0, merged.size)
        // ltks is nulled so the merged, filtered list in posts is the only input to the mapping.
        val rFiltered = r.copy(posts = merged.toMutableList(), ltks = null)
        val built = buildChatMessagesFromPostsV3Response(rFiltered)
        if (built.isEmpty()) {
            Timber.w("Creator chat: fallback mapped zero ChatMessages")
            return
        }
        withContext(Dispatchers.Main.immediate) {
            messages.clear()
            messages.addAll(built.distinctBy { it.id }.sortedBy { it.publishedAt })
            // A blank or missing meta.next ends paging; for example, next set to an empty string
            // gives nextToken null and hasMorePages false.
            nextToken = rFiltered.meta?.next?.takeIf { it.isNotBlank() }
            hasMorePages = nextToken != null
            hasError = false
            errorMessage = null
            persistCommunityFeedCache()
            Timber.i("Creator chat: fallback applied %d messages", messages.size)
        }
    }

    /** Keeps posts whose type is missing, blank or community. */
    private fun includeInCommunityFallback(v: PostV3): Boolean {
        // The type is trimmed and lowercased first, so " Community " is kept, "ltk" is dropped and
        // a null type is kept.
        val t = v.type?.trim()?.lowercase()
        if (t.isNullOrBlank()) return true
        return t == "community"
    }

    /**
     * Collects media from media_objects and then from included, keyed by id; a later entry with
     * the same id overwrites an earlier one, so included wins over media_objects.
     */
    private fun buildMediaObjectsMap(envelope: JsonObject): Map<String, MediaObjectInfo> {
        val map = mutableMapOf<String, MediaObjectInfo>()
        envelope["media_objects"]?.jsonArray?.forEach { mo ->
            ingestMediaJsonObject(map, mo.jsonObject)
        }
        // Compound documents keep media rows in "included"; JSON:API resources are flattened first
        envelope["included"]?.jsonArray?.forEach { inc ->
            val obj = inc.jsonObject
            val row = if (obj.containsKey("attributes")) flattenJsonApiResource(obj) else obj
            ingestMediaJsonObject(map, row)
        }
        return map
    }

    private fun ingestMediaJsonObject(map: MutableMap<String, MediaObjectInfo>, obj: JsonObject) {
        try {
            // Values are read with toString and their quotes stripped, so a numeric id 42 and a
            // string id "42" both become the key 42; a media object without a usable URL is not
            // stored.
            val id = obj["id"]?.toString()?.removeSurrounding("\"") ?: return
            // A JsonNull prints as null, which str turns into a Kotlin null so the next URL field
            // is tried.
            fun str(el: kotlinx.serialization.json.JsonElement?): String? =
                el?.toString()?.removeSurrounding("\"")?.takeIf { it != "null" }
            val url = str(obj["media_cdn_url"])
                ?: str(obj["branded_media_cdn_url"])
                ?: str(obj["original_image_url"])
            val tp = obj["type_properties"]?.jsonObject
            // toString on a JSON number such as 1080 yields 1080, but a quoted "1080" keeps its
            // quotes and fails toIntOrNull, giving 0.
            val width = tp?.get("width")?.toString()?.toIntOrNull() ?: 0
            val height = tp?.get("height")?.toString()?.toIntOrNull() ?: 0
            if (url != null) map[id] = MediaObjectInfo(url, width, height)
        } catch (e: Exception) {
            Timber.w(e, "Failed to parse media object")
        }
    }

    /**
     * Flattens JSON:API `{ "type", "id", "attributes": { ... } }` into one object with `id` + attribute fields.
     * No-op if `attributes` or `id` is missing.
     */
    private fun flattenJsonApiResource(resource: JsonObject): JsonObject {
        // Without both `attributes` and `id` the resource is returned as is. `id` is put first, so
        // an `id` inside attributes overwrites it, and the top-level `type` is used only when
        // attributes have no `type`. For example, {"type":"post","id":"7","attributes":{"caption":"x"}}
        // becomes {"id":"7","caption":"x","type":"post"}.
        val attrs = resource["attributes"]?.jsonObject ?: return resource
        // jsonPrimitive.content gives the raw text, so a numeric id 7 becomes the string 7.
        val id = resource["id"]?.jsonPrimitive?.content ?: return resource
        return buildJsonObject {
            put("id", JsonPrimitive(id))
            attrs.forEach { (k, v) -> put(k, v) }
            if (!attrs.containsKey("type")) resource["type"]?.let { put("type", it) }
        }
    }

    /** Moves a non-empty `data` array to `posts` (flattening JSON:API rows) when `posts` is missing or empty. */
    private fun normalizeCommunityPostsResponseRoot(root: JsonObject): JsonObject {
        // For example, {"data":[{"type":"post","id":"1","attributes":{"caption":"hi"}}],"meta":{}}
        // becomes {"meta":{},"posts":[{"id":"1","caption":"hi","type":"post"}]}. A data value that
        // is not an array leaves the root unchanged.
        val postsArr = root["posts"]?.jsonArray
        if (postsArr != null && postsArr.isNotEmpty()) return root
        val dataArr = root["data"] as? JsonArray ?: return root
        if (dataArr.isEmpty()) return root
        val first = dataArr.firstOrNull()?.jsonObject ?: return root
        // Only the first element decides whether every element is flattened.
        val needsNestedFlatten = first.containsKey("attributes")
        val newList =
            if (needsNestedFlatten) {
                JsonArray(dataArr.map { flattenJsonApiResource(it.jsonObject) })
            } else {
                dataArr
            }
        return buildJsonObject {
            root.forEach { (key, value) ->
                if (key != "data") put(key, value)
            }
            put("posts", newList)
        }
    }

    /**
     * Returns content only for primitives; JsonNull is a primitive whose content is the text null,
     * which is why callers compare against "null".
     */
    private fun JsonObject.optJsonString(key: String): String? =
        (this[key] as? JsonPrimitive)?.content

    /**
     * Picks post, then ltk, then the first element of posts, and returns null when none is
     * present.
     */
    private fun extractPostObject(envelope: JsonObject): JsonObject? {
        val post = envelope["post"]?.jsonObject
        if (post != null) return post
        
        val ltk = envelope["ltk"]?.jsonObject
        if (ltk != null) return ltk
        
        val posts = envelope["posts"]?.jsonArray
        if (posts != null) {
            val firstPost = posts.firstOrNull()?.jsonObject
            if (firstPost != null) return firstPost
        }
        
        return null
    }

    // Build map of comment counts from API response
    private fun buildCommentCountsMap(envelope: JsonObject): Map<String, Int> {
        // comment_count is parsed from its JSON text, so the number 3 gives 3 while a quoted "3"
        // or a missing value gives 0; entries without post_id are skipped, and a repeated post_id
        // keeps the last count.
        val map = mutableMapOf<String, Int>()
        val commentCounts = envelope["comment_counts"]?.jsonArray
        if (commentCounts != null) {
            commentCounts.forEach { elem ->
                try {
                    val obj = elem.jsonObject
                    val postIdRaw = obj["post_id"]?.toString()?.removeSurrounding("\"") ?: return@forEach
                    val countRaw = obj["comment_count"]?.toString()?.toIntOrNull() ?: 0
                    map[postIdRaw] = countRaw
                } catch (e: Exception) {
                    Timber.w(e, "Failed to parse comment count")
                }
            }
        }
        return map
    }

    /** Top-level envelope first, then nested `data`. */
    private fun responsePayloadObjects(envelope: JsonObject): List<JsonObject> =
        listOfNotNull(envelope, envelope["data"]?.jsonObject)

    /** Prefer `data` when it looks like a Posts-v3 document (`posts`, `ltks`, `meta`, `profiles`, `media_objects` or `comment_counts`). */
    private fun jsonObjectTargetForPostsV3Decode(envelope: JsonObject): JsonObject {
        // For example, {"data":{"posts":[]}} decodes the inner object, while
        // {"data":{"user":{}},"posts":[]} decodes the envelope.
        val inner = envelope["data"]?.jsonObject ?: return envelope
        if (inner.containsKey("posts") ||
            inner.containsKey("ltks") ||
            inner.containsKey("meta") ||
            inner.containsKey("profiles") ||
            inner.containsKey("media_objects") ||
            inner.containsKey("comment_counts")
        ) {
            return inner
        }
        return envelope
    }

    private fun buildChatMessagesFromPostsV3Response(r: PostsV3Response): List<ChatMessage> {
        // Media objects with a blank or missing id are left out of the lookup.
        val mediaById: Map<String, MediaObject> =
            (r.mediaObjects ?: emptyList())
                .mapNotNull { mo ->
                    val id = mo.id?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                    id to mo
                }.toMap()
        // A count with no postId is stored under the empty key, which no post matches since blank
        // ids are rejected later; a repeated postId keeps the last count.
        val commentCountByPost: Map<String, Int> =
            (r.commentCounts ?: emptyList()).associate { (it.postId ?: "") to (it.commentCount ?: 0) }
        // posts precede ltks, so distinctBy keeps the posts copy of a shared id.
        val postsOrdered: List<PostV3> =
            ((r.posts ?: emptyList<PostV3>()).filterNotNull() + (r.ltks ?: emptyList<PostV3>()).filterNotNull())
                .distinctBy { it.id }
        return postsOrdered.mapNotNull { p ->
            chatMessageFromTypedPost(p, mediaById, commentCountByPost)
        }
    }

    private fun chatMessageFromTypedPost(
        post: PostV3,
        mediaById: Map<String, MediaObject>,
        commentCountsByPostId: Map<String, Int>,
    ): ChatMessage? {
        // Typed posts that are not community and posts with a blank id yield null and are left
        // out.
        if (!post.type.isNullOrBlank() && !post.type.equals("community", ignoreCase = true)) return null
        if (post.id.isBlank()) return null
        val mediaIds =
            (post.mediaObjectIds ?: emptyList())
                .mapNotNull { s -> s?.takeIf { it.isNotBlank() } }
        // Only the first non-blank media id decides the image, size and video id.
        val primaryId = mediaIds.firstOrNull()
        val mo = primaryId?.let { mediaById[it] }
        // heroImage is used only when the media object is missing or has no non-blank CDN URL.
        val resolvedUrl =
            sequenceOf(
                mo?.mediaCdnUrl,
                mo?.brandedMediaCdnUrl,
                mo?.passthroughMediaCdnUrl,
                post.heroImage,
            ).firstOrNull { !it.isNullOrBlank() }
        // videoMediaId is set only when the primary media object's type is video, ignoring case.
        val isVideo = mo?.type?.equals("video", ignoreCase = true) == true
        val dims = mo?.typeProperties
        // The three positional arguments fill the hero image URL, width and height, as named in
        // chatMessageFromCreatePostResponse; missing dimensions become 0, and publishedAt falls
        // back to updatedAt, then createdAt.
        return ChatMessage(
            id = post.id,
            caption = post.caption,
            profileId = post.profileId,
            publishedAt = post.publishedAt ?: post.updatedAt ?: post.createdAt,
            resolvedUrl,
            dims?.width ?: 0,
            dims?.height ?: 0,
            videoMediaId = if (isVideo) mo?.id else null,
            shareUrl = post.shareUrl,
            mediaObjectIds = mediaIds,
            commentCount = commentCountsByPostId[post.id] ?: 0,
        )
    }

    // Merge media maps from multiple post objects
    private fun List<JsonObject>.mergeMediaMaps(): Map<String, MediaObjectInfo> {
        // Map plus keeps the right-hand value on a key clash, so media from a nested data object
        // overrides the envelope's for the same id.
        var merged = emptyMap<String, MediaObjectInfo>()
        forEach { merged = merged + buildMediaObjectsMap(it) }
        return merged
    }

    // Merge comment count maps from multiple post objects
    private fun List<JsonObject>.mergeCommentMaps(): Map<String, Int> {
        // Same merge rule as mergeMediaMaps: a later payload wins on a repeated post id.
        var merged = emptyMap<String, Int>()
        forEach { merged = merged + buildCommentCountsMap(it) }
        return merged
    }

    /**
     * Manual counterpart of chatMessageFromTypedPost for raw JSON; any exception while reading the
     * post is logged and gives null, so one bad post does not drop the page.
     */
    private fun chatMessageFromPostJson(
        postObj: JsonObject,
        mediaObjectsMap: Map<String, MediaObjectInfo>,
        commentCountsMap: Map<String, Int>,
    ): ChatMessage? {
        return try {
            // Only "community" posts (or untyped ones) are shown; other post types are skipped.
            val postType = postObj.optJsonString("type")?.takeIf { it.isNotBlank() }
            if (postType != null && !postType.equals("community", ignoreCase = true)) return null

            // ifBlank returns from the whole function, so a post with a missing or blank id gives
            // null.
            val pid = postObj.optJsonString("id").orEmpty().ifBlank { return null }
            val mediaIdArray = postObj["media_object_ids"]?.jsonArray
            val mediaIds =
                mediaIdArray?.mapNotNull { elem ->
                    (elem as? JsonPrimitive)?.contentOrNull?.takeIf { it != "null" && it.isNotBlank() }
                } ?: emptyList()

            // Look up actual media from MediaObjects (includes dimensions)
            val mediaId = mediaIds.firstOrNull()
            val mediaInfo = mediaId?.let { mediaObjectsMap[it] }
            val heroImageStr = postObj.optJsonString("hero_image")?.takeIf { it != "null" }
            
            // Prefer the MediaObjects URL, then the media_objects array in post JSON, then hero_image
            val mediaObjectsArray = postObj["media_objects"]?.jsonArray
            val firstMediaObj = mediaObjectsArray?.firstOrNull()?.jsonObject
            val mediaCdnUrlFromPost = firstMediaObj?.optJsonString("media_cdn_url")?.takeIf { it.isNotBlank() && it != "null" }
            val brandedMediaUrlFromPost = firstMediaObj?.optJsonString("branded_media_cdn_url")?.takeIf { it.isNotBlank() && it != "null" }
            val mediaUrl = mediaInfo?.url
                ?: mediaCdnUrlFromPost 
                ?: brandedMediaUrlFromPost 
                ?: heroImageStr
            
            // Prefer actual media dimensions from MediaObjects, fallback to hero_image dimensions
            val width = mediaInfo?.width ?: postObj.optJsonString("hero_image_width")?.toIntOrNull() ?: 0
            // A known media object's size is used even when it is 0, so hero_image_width and
            // hero_image_height only count when the first media id has no entry in the map;
            // optJsonString reads both bare and quoted numbers.
            val height = mediaInfo?.height ?: postObj.optJsonString("hero_image_height")?.toIntOrNull() ?: 0

            // Store video_media_id if present
            val videoMediaId = postObj.optJsonString("video_media_id")?.takeIf { it != "null" }
            val shareUrl = postObj.optJsonString("share_url")?.takeIf { it != "null" }
            
            // Get comment count from the comment counts map
            val commentCount = commentCountsMap[pid] ?: 0

            // Unlike the typed path, publishedAt comes only from published_at, with no fallback to
            // updated or created times.
            ChatMessage(
                id = pid,
                caption = postObj.optJsonString("caption"),
                profileId = postObj.optJsonString("profile_id"),
                publishedAt = postObj.optJsonString("published_at"),
                mediaUrl,
                width,
                height,
                videoMediaId = videoMediaId,
                shareUrl = shareUrl,
                mediaObjectIds = mediaIds,
                commentCount = commentCount,
            )
        } catch (e: Exception) {
            Timber.w(e, "Failed to parse chat message")
            null
        }
    }

    /** Parses the feed off the main thread, then applies the result on the main dispatcher. */
    private suspend fun parseAndAddMessages(response: String, clearExisting: Boolean) {
        // runCatching runs inside the worker context so a parse failure comes back as a Result and
        // still reaches mergeParsedMessages on the main dispatcher.
        val parsed = withContext(Dispatchers.Default) {
            runCatching { parseCommunityFeedPayload(response) }
        }
        withContext(Dispatchers.Main.immediate) {
            mergeParsedMessages(parsed, clearExisting)
        }
    }

    /**
     * Tries the typed CreatePostResponse first; if it fails to decode or maps to no message, the
     * same JSON is read as a raw envelope with its media and comment counts. Both paths give null
     * for non-community posts, which leaves the caller to add an optimistic row.
     */
    private fun decodeChatMessageFromGetPost(json: String): ChatMessage? {
        runCatching { CreatePostResponse.decodeFlexible(json) }.getOrNull()?.let { resp ->
            chatMessageFromCreatePostResponse(resp)?.let { msg ->
                Timber.d("decodeChatMessageFromGetPost: typed CreatePostResponse for post ${msg.id}")
                return msg
            }
        }
        return try {
            val root = getFormat().parseToJsonElement(json).jsonObject
            val mediaMap = buildMediaObjectsMap(root)
            val commentCountsMap = buildCommentCountsMap(root)
            val postObj = extractPostObject(root)
            if (postObj == null) {
                Timber.w("decodeChatMessageFromGetPost: no post/ltk/posts in envelope")
                null
            } else {
                chatMessageFromPostJson(postObj, mediaMap, commentCountsMap)
            }
        } catch (e: Exception) {
            Timber.w(e, "decodeChatMessageFromGetPost: JSON envelope parse failed")
            null
        }
    }

    /**
     * Prefer typed [CreatePostResponse] when `post.type` is `community` or absent.
     * Takes the CDN URL from the response's media objects.
     */
    private fun chatMessageFromCreatePostResponse(response: CreatePostResponse): ChatMessage? {
        // Uses post, else ltk, and returns null for a non-community type or a blank id.
        val post = response.post ?: response.ltk ?: return null
        val type = post.type
        if (!type.isNullOrBlank() && !type.equals("community", ignoreCase = true)) return null
        if (post.id.isNullOrBlank()) return null

        val ids = post.mediaObjectIds?.mapNotNull { it.takeUnless { id -> id.isNullOrBlank() } }.orEmpty()
        val allMedia = response.mediaObjects.orEmpty()
        // Uses the media object whose id matches the first media id, else the first media object
        // in the response; for example, ids ["m2"] with objects m1 and m2 pick m2, while ids
        // ["m9"] pick m1.
        val targetObj = ids.firstOrNull()?.let { id ->
            allMedia.firstOrNull { it.id == id } ?: allMedia.firstOrNull()
        } ?: allMedia.firstOrNull()
        // String?.equals treats null as unequal, so a missing media object or type means not a
        // video.
        val isVideo = targetObj?.type.equals("video", ignoreCase = true)
        val mediaUrl = sequenceOf(
            targetObj?.mediaCdnUrl,
            targetObj?.brandedMediaCdnUrl,
            targetObj?.passthroughMediaCdnUrl
        ).firstOrNull { !it.isNullOrBlank() }
        val width = targetObj?.typeProperties?.width ?: 0
        val height = targetObj?.typeProperties?.height ?: 0
        val publishedAt = post.publishedAt ?: post.updatedAt ?: post.createdAt
        val videoMediaObjectId = if (isVideo) targetObj?.id else null

        // commentCount is always 0 on this path.
        return ChatMessage(
            id = post.id.orEmpty(),
            caption = post.caption,
            profileId = post.profileId,
            publishedAt = publishedAt,
            heroImage = mediaUrl,
            heroImageWidth = width,
            heroImageHeight = height,
            videoMediaId = videoMediaObjectId,
            shareUrl = post.shareUrl,
            mediaObjectIds = ids,
            commentCount = 0
        )
    }

    /**
     * Decodes community items via [PostsV3Response], falling back to manual JSON passes per root
     * (including `meta.next` for paging).
     */
    private fun parseCommunityFeedPayload(json: String): ParsedCommunityFeedPage {
        // Both passes always run: a typed decode of the normalized root and a manual walk over the
        // root and its nested data. The typed messages are used whenever there is at least one,
        // otherwise the manual ones.
        val root = normalizeCommunityPostsResponseRoot(getFormat().parseToJsonElement(json).jsonObject)
        val typedResult: PostsV3Response? = runCatching {
            filterBlocked(
                getFormat().decodeFromJsonElement(
                    PostsV3Response.serializer(),
                    jsonObjectTargetForPostsV3Decode(root),
                ),
            )
        }.onFailure { e ->
            Timber.w(e, "Creator chat: PostsV3Response decode failed; using manual JSON parse")
        }.getOrNull()
        val mappedFromTyped = typedResult?.let { buildChatMessagesFromPostsV3Response(it) }.orEmpty()

        val manualPasses = responsePayloadObjects(root)
        val mediaMap = manualPasses.mergeMediaMaps()
        val commentCountsMap = manualPasses.mergeCommentMaps()
        // payloadRoot is only used to find meta: the first pass with a non-empty posts or ltks
        // array, else the first with either key, else the root.
        val payloadRoot = manualPasses.firstOrNull { passRoot ->
            val arr = passRoot["posts"]?.jsonArray ?: passRoot["ltks"]?.jsonArray
            arr?.isNotEmpty() == true
        } ?: manualPasses.firstOrNull { passRoot ->
            (passRoot["posts"]?.jsonArray ?: passRoot["ltks"]?.jsonArray) != null
        } ?: root

        // Within a pass, ltks is read only when posts is absent, and ids seen in an earlier pass
        // are skipped, so the top-level copy of a post wins.
        val seenPostIds = HashSet<String>()
        val postJsons = ArrayList<JsonObject>()
        for (root in manualPasses) {
            val arr = root["posts"]?.jsonArray ?: root["ltks"]?.jsonArray ?: continue
            for (el in arr) {
                val obj = el.jsonObject
                val pid = obj.optJsonString("id") ?: continue
                if (pid.isBlank()) continue
                if (!seenPostIds.add(pid)) continue
                postJsons.add(obj)
            }
        }
        val fromManual = mutableListOf<ChatMessage>()
        for (postObj in postJsons) {
            chatMessageFromPostJson(postObj, mediaMap, commentCountsMap)?.let { fromManual.add(it) }
        }
        val manualCount = fromManual.size
        // For example, if the typed decode throws and the manual pass finds three community posts,
        // those three are used.
        val chosen = mappedFromTyped.ifEmpty { fromManual }
        val typedNext = typedResult
            ?.meta?.next
            ?.takeIf { it.isNotBlank() }
        // The typed cursor wins when it is non-blank; otherwise meta.next is read from payloadRoot
        // or from the first pass that has meta, and a JSON null becomes a Kotlin null.
        val metaObj = payloadRoot["meta"]?.jsonObject
            ?: manualPasses.asSequence()
                .mapNotNull { it["meta"]?.jsonObject }
                .firstOrNull()
        val manualNext = metaObj?.get("next")
            ?.toString()
            ?.removeSurrounding("\"")
            ?.takeIf { it != "null" }
        val nextUrlFromMeta = typedNext ?: manualNext
        val nextUrlNormalized = nextUrlFromMeta

        // Blank ids are dropped, the first copy of each id is kept and the result is ordered by
        // publishedAt.
        val messages = chosen
            .asSequence()
            .filter { it.id.isNotBlank() }
            .distinctBy { it.id }
            .sortedBy { it.publishedAt }
            .toList()
        // The raw counts are taken before the blank-id filter and the deduplication.
        return ParsedCommunityFeedPage(
            sortedMessages = messages,
            nextToken = nextUrlNormalized,
            typedRawCount = mappedFromTyped.size,
            manualRawCount = manualCount
        )
    }

    /** Drops the cached feed, resets paging and reloads from the first page. */
    fun refresh() {
        // The cached snapshot is dropped first so a later hydration can't reuse it; the visible
        // list itself is not cleared here.
        CreatorCommunityChatFeedCache.invalidate(profileId)
        nextToken = null
        hasMorePages = true
        // Runs in vmScope, so after dispose the reload does not run.
        vmScope.launch { loadMessages() }
    }

    internal fun persistCommunityFeedCache() {
        // An empty list is never cached, so an earlier non-empty snapshot is not overwritten by an
        // empty one; toList stores a copy that later list edits don't change.
        if (messages.isEmpty()) return
        CreatorCommunityChatFeedCache.put(
            profileId,
            CachedCommunityFeedSnapshot(
                messages = messages.toList(),
                nextToken = nextToken,
                hasMorePages = hasMorePages,
            ),
        )
    }

    /**
     * Reloads the community feed after a post is published. If the post still isn't shown,
     * it is merged from getPost and, failing that, added as an optimistic row.
     */
    private suspend fun refreshMessagesAfterPublish(
        publishedPostId: String,
        fallbackCaption: String?,
    ) {
        // Paging and error state are reset before a first-page reload; only isLoading is toggled
        // here, while the loading flag is left as it is.
        withContext(Dispatchers.Main.immediate) {
            nextToken = null
            hasMorePages = true
            isLoading = true
            hasError = false
            errorMessage = null
        }
        try {
            // Load failures set the error state but do not stop the getPost merge and the
            // optimistic insert below.
            if (!fetchCommunityFeedWithWireFallbacks(null)) {
                tryFallbackCommunityFromBroadProfilePosts()
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to refresh chat after publish")
            withContext(Dispatchers.Main.immediate) {
                hasError = true
                errorMessage = "Unable to load chat messages"
            }
        } finally {
            withContext(Dispatchers.Main.immediate) { isLoading = false }
        }

        // Runs after the reload, so a first-page load that replaces the list can't remove the
        // merged post.
        val merged = mergePublishedPostFromGetPost(publishedPostId)
        // Read on the main thread, where the list is updated. A post counts as shown if its id
        // matches.
        val stillMissing = withContext(Dispatchers.Main.immediate) {
            !merged && messages.none { it.id == publishedPostId }
        }
        if (stillMissing) {
            Timber.w("refreshMessagesAfterPublish: feed + getPost did not yield %s — optimistic row", publishedPostId)
            mergeOptimisticIfStillMissing(publishedPostId, fallbackCaption)
        }
    }

    /**
     * A failed update is only logged; the profile refresh signal and loadProfile still run, and
     * loadProfile launches its fetch without being awaited.
     */
    private suspend fun markCreatorGroupChatActivatedThenRefreshShopProfile() {
        try {
            withContext(Dispatchers.IO) {
                api.profile.updateProfile(
                    profileId,
                    UpdateProfileRequestBody(hasActivatedChat = true),
                    false
                )
            }
        } catch (e: Exception) {
            Timber.e(e, "Could not set has_activated_chat on profile")
        }
        withContext(Dispatchers.Main.immediate) {
            CreatorChatProfileSignals.requestCreatorProfileRefresh(profileId)
        }
        loadProfile()
    }

    /**
     * Replaces any entry with the same id, then rebuilds the list sorted by publishedAt and caches
     * it; for example, upserting b at t2 into [a at t1, c at t3] gives [a, b, c].
     */
    private suspend fun upsertMessageInSortedOrder(msg: ChatMessage) {
        withContext(Dispatchers.Main.immediate) {
            messages.removeAll { it.id == msg.id }
            messages.add(msg)
            // sortedBy is stable, so messages with equal publishedAt keep their insertion order.
            val unique = messages.distinctBy { it.id }.sortedBy { it.publishedAt }
            messages.clear()
            messages.addAll(unique)
            persistCommunityFeedCache()
        }
    }

    private suspend fun mergeOptimisticIfStillMissing(postId: String, caption: String?) {
        // Checked again on the main dispatcher so a post that arrived in the meantime isn't
        // duplicated.
        val alreadyPresent = withContext(Dispatchers.Main.immediate) {
            messages.any { it.id == postId }
        }
        if (alreadyPresent) return
        // Built with this view model's profileId, the current time as publishedAt, no image, no
        // media ids and 0 comments.
        val optimistic = ChatMessage(
            postId,
            caption,
            profileId,
            Instant.now().toString(),
            null,
            0,
            0,
            null,
            null,
            emptyList(),
            0
        )
        upsertMessageInSortedOrder(optimistic)
        Timber.d("Optimistic insert for published post %s", postId)
    }

    /**
     * Fetches the post with getPost and upserts it into the list. Returns false if the fetch or
     * decode fails or the decoded id differs from [postId].
     */
    private suspend fun mergePublishedPostFromGetPost(postId: String): Boolean {
        // runCatching turns any failure of getPost into false.
        val json = runCatching {
            api.createPost.getPost(postId, false)
        }.getOrNull() ?: return false
        val msg = decodeChatMessageFromGetPost(json)
            ?: run {
                Timber.w("mergePublishedPostFromGetPost: decode failed for $postId")
                return false
            }
        // A decoded message with a different id is not merged, so the list only gains the post
        // that was published.
        if (msg.id != postId) {
            Timber.w("mergePublishedPostFromGetPost: id mismatch msg=${msg.id} expected=$postId")
            return false
        }
        upsertMessageInSortedOrder(msg)
        Timber.d("Merged published post %s into list from getPost", postId)
        return true
    }

    // Publishes a community chat message: trims the caption, creates a draft, uploads an optional
    // picture, publishes the post, and reports success or failure on the main dispatcher.
    fun publishCommunityMessage(
        caption: String,
        imageJpegBytes: ByteArray?,
        onSuccess: () -> Unit,
        onFailure: (String) -> Unit,
    ) {
        // The text is trimmed first; a message of only whitespace with no picture calls onFailure
        // with an empty string and sends no request.
        val trimmed = caption.trim()
        if (trimmed.isEmpty() && imageJpegBytes == null) {
            onFailure("")
            return
        }
        vmScope.launch {
            // Read before publishing: if the profile has not loaded yet this is false, and the
            // chat-activation update runs after a successful publish.
            val activatedBefore = profile?.hasActivatedChat == true
            try {
                val media =
                    imageJpegBytes?.let {
                        // The draft declares one picture slot only when JPEG bytes are given; the
                        // upload target comes back in the draft response.
                        listOf(CommunityChatDraftMedia(type = "picture", origin = "camera-roll"))
                    }
                val captionForApi =
                    if (trimmed.isEmpty()) {
                        null
                    } else {
                        // A caption that formats to blank is sent as null.
                        CommunityChatCaptionFormatter.formatForPublish(trimmed).takeIf { it.isNotBlank() }
                    }
                val jsonResp = api.createPost.createCommunityChatDraft(profileId, captionForApi, media, false)

                // Two decoders are tried in turn; if neither yields a non-blank post id, the
                // failure is reported on the main dispatcher and nothing else is sent.
                val wrapper =
                    CreatePostResponse.decodeFlexible(jsonResp)
                        ?: runCatching { CreatePostResponse().fromJsonString(jsonResp) }.getOrNull()
                val postId =
                    wrapper?.post?.id?.takeIf { it.isNotBlank() }
                        ?: run {
                            Timber.w(
                                "createCommunityChatDraft: no post id in response len=%d body=%s",
                                jsonResp.length,
                                jsonResp.take(500),
                            )
                            withContext(Dispatchers.Main) {
                                reportCreateMessageFailure(onFailure)
                            }
                            return@launch
                        }

                val hasPicture = imageJpegBytes != null

                if (!hasPicture) {
                    api.createPost.publishCommunityChatPost(postId, captionForApi, null)
                } else {
                    // Prefers a media object of type picture, else the first media object.
                    val pictureObj =
                        wrapper?.mediaObjects?.firstOrNull { it.type == "picture" }
                            ?: wrapper?.mediaObjects?.firstOrNull()
                    val uploadUrl = pictureObj?.uploadAuth?.presignedUploadUrl?.takeIf { it.isNotBlank() }
                    // Prefer the metadata or upload media id over the media object id
                    val mediaId =
                        listOfNotNull(
                            pictureObj?.metadata?.mediaId,
                            pictureObj?.uploadAuth?.mediaId,
                            pictureObj?.id?.takeIf { it.isNotBlank() },
                        ).firstOrNull { it.isNotBlank() }
                    val authToken = pictureObj?.metadata?.clientAuthToken?.takeIf { it.isNotBlank() }
                    // All four values are needed for the upload and its events; if any is missing,
                    // the draft is not published and a prepare failure is reported.
                    if (pictureObj == null || uploadUrl == null || mediaId == null || authToken == null) {
                        withContext(Dispatchers.Main) {
                            reportUploadPrepareFailure(onFailure)
                        }
                        return@launch
                    }
                    val putOk =
                        withContext(Dispatchers.IO) {
                            // Uploads the raw bytes to the presigned URL on the IO dispatcher; a
                            // false result stops before publishing.
                            publishCommunityMessagePutOk(uploadUrl, imageJpegBytes)
                        }
                    if (!putOk) {
                        withContext(Dispatchers.Main) {
                            reportUploadFailure(onFailure)
                        }
                        return@launch
                    }
                    // The upload events are sent in this order, upload-part then complete-upload,
                    // before the post is published with its picture flag set.
                    api.createPost.patchMediaObjectUploadEvent(mediaId, "upload-part", authToken)
                    api.createPost.patchMediaObjectUploadEvent(mediaId, "complete-upload", authToken)
                    api.createPost.publishCommunityChatPost(postId, captionForApi, true)
                    // The reload below runs only after this wait ends, whether a CDN URL appeared
                    // or the attempts ran out.
                    pollUntilFirstPictureHasCdn(postId)
                }

                // Runs for both text and picture posts, then the activation if needed, and only
                // then onSuccess on the main dispatcher.
                refreshMessagesAfterPublish(postId, captionForApi)
                if (!activatedBefore) {
                    markCreatorGroupChatActivatedThenRefreshShopProfile()
                }
                withContext(Dispatchers.Main) {
                    onSuccess()
                }
            } catch (e: Exception) {
                Timber.e(e, "publishCommunityMessage failed")
                withContext(Dispatchers.Main) {
                    // Any exception from drafting, upload events, publishing or reloading ends
                    // here and is passed with onFailure to publishCommunityMessageOnFailure.
                    publishCommunityMessageOnFailure(onFailure, e)
                }
            }
        }
    }

    /**
     * Poll backend until the given post has a non-empty media_cdn_url on at least one media object.
     * (We treat "picture" objects and media objects without a type as eligible.)
     */
    private suspend fun pollUntilFirstPictureHasCdn(postId: String) {
        // The pause comes before each check, so the first getPost runs after 2 seconds; a failed
        // fetch or decode moves on to the next attempt, and after 15 attempts the function returns
        // without any signal.
        repeat(COMMUNITY_CHAT_MEDIA_POLL_ATTEMPTS) {
            delay(COMMUNITY_CHAT_MEDIA_POLL_DELAY_MS)

            val raw: String = runCatching {
                api.createPost.getPost(postId, false)
            }.getOrNull() ?: return@repeat

            val response = CreatePostResponse.decodeFlexible(raw)
                ?: runCatching { CreatePostResponse().fromJsonString(raw) }.getOrNull()
                ?: return@repeat

            // A missing mediaObjects list counts as not ready.
            val hasCdn = response.mediaObjects?.any { mo ->
                (mo.type == "picture" || mo.type.isNullOrBlank()) && !mo.mediaCdnUrl.isNullOrBlank()
            } ?: false
            if (hasCdn) {
                return // done
            }
        }
    }

    /**
     * Loads up to 50 comments at depth 2 for a post, caches their authors and like state, and puts
     * only top-level comments into commentsMap. A post already in commentsMap only gets its like
     * states refreshed unless forceRefresh is set, and a load already in progress makes the call
     * return.
     */
    fun loadCommentsForMessage(postId: String, forceRefresh: Boolean = false) {
        if (commentLoadingMap[postId] == true) return
        if (commentsMap.containsKey(postId) && !forceRefresh) {
            refreshCommentLikeStates(postId)
            return
        }
        commentLoadingMap[postId] = true
        vmScope.launch {
            try {
                // A null response ends the load with nothing stored; the finally block still
                // clears the loading flag.
                val response = commentsApi.fetchComments(postId, limit = 50, depth = 2) ?: return@launch

                // Build author lookup from commenters array
                response.commenters?.forEach { author ->
                    author.id?.let { commentAuthorsMap[it] = author }
                }

                // Seed comment like counts
                val allIds = mutableListOf<String>()
                response.comments?.forEach { comment ->
                    val id = comment.id ?: return@forEach
                    allIds.add(id)
                    // Seeds like counts from the comments themselves, so counts exist even if the
                    // reactions call returns nothing.
                    commentLikeCountsMap[id] = comment.likeCount ?: 0
                }
                // Keeps every returned id, replies included, so refreshCommentLikeStates can later
                // query all of them.
                allCommentIdsMap[postId] = allIds.toList()

                // Fetch like states for all comments in one batch
                if (allIds.isNotEmpty()) {
                    val resp = reactionsApi.getReactionCounts(
                        entityType = "comment",
                        entityIds = allIds,
                    )
                    // Only like reactions are applied, and they overwrite the seeded counts.
                    resp?.reactionCounts?.forEach { entry ->
                        if (entry.reaction == "like") {
                            commentLikesMap[entry.entityId] = entry.selected
                            commentLikeCountsMap[entry.entityId] = entry.count
                        }
                    }
                }

                // Display only top-level comments (no parentCommentId)
                val topLevel = response.comments
                    ?.filter { it.parentCommentId.isNullOrBlank() }
                    ?.map { comment ->
                        CommentWithAuthor(
                            comment = comment,
                            author = commentAuthorsMap[comment.commenterId],
                        )
                    } ?: emptyList()
                // Authors come from the shared cache, which also holds commenters from earlier
                // loads of other posts; an unknown commenter gives a null author.
                commentsMap[postId] = topLevel
                Timber.d("Loaded ${topLevel.size} comments for post $postId")
            } catch (e: Exception) {
                Timber.e(e, "Failed to load comments for post $postId")
            } finally {
                commentLoadingMap[postId] = false
            }
        }
    }

    /** Reloads the like state and like count of every known comment of [postId]. */
    private fun refreshCommentLikeStates(postId: String) {
        val allCommentIds = allCommentIdsMap[postId]
        // Uses the ids stored by the last full load; with none stored no request is made.
        if (allCommentIds.isNullOrEmpty()) return
        vmScope.launch {
            try {
                val response: ReactionCountsResponse? = reactionsApi.getReactionCounts("comment", allCommentIds)
                response?.reactionCounts?.forEach { item ->
                    if (item.reaction == "like") {
                        commentLikesMap[item.entityId] = item.selected
                        commentLikeCountsMap[item.entityId] = item.count
                    }
                }
            } catch (e: Exception) {
                // A failure is only logged, and the previous like states stay.
                Timber.e(e, "Failed to refresh comment like states for post $postId")
            }
        }
    }

    /** Flips the like state of a comment optimistically, then syncs it with the reactions API. */
    fun toggleCommentLike(commentId: String) {
        // A missing entry counts as not liked with 0 likes.
        val wasLiked = commentLikesMap[commentId] ?: false
        val currentCount = commentLikeCountsMap[commentId] ?: 0
        commentLikesMap[commentId] = !wasLiked
        // The count never goes below 0: unliking at 0 stays 0, and liking at 4 gives 5.
        commentLikeCountsMap[commentId] = if (wasLiked) maxOf(0, currentCount - 1) else currentCount + 1
        vmScope.launch {
            try {
                if (wasLiked) {
                    reactionsApi.unselectReaction(commentId, "comment", "like")
                } else {
                    reactionsApi.selectReaction(commentId, "comment", "like")
                }
            } catch (e: Exception) {
                // Roll back the optimistic update
                commentLikesMap[commentId] = wasLiked
                commentLikeCountsMap[commentId] = currentCount
                Timber.e(e, "Failed to toggle like for comment $commentId")
            }
        }
    }

    private fun rethrow(thrown: Throwable): Nothing = throw thrown

    /**
     * Snapshot taken on the main dispatcher before a first-page fetch, restored when no fetch
     * variant yields messages.
     */
    private data class CommunityFeedRecoverySeed(
        val messagesSnapshot: List<ChatMessage>,
        val nextTok: String?,
        val hadMorePages: Boolean,
        val wireIdx: Int,
    )

    /**
     * url is never null here; width and height are 0 when type_properties lacks them.
     */
    private data class MediaObjectInfo(val url: String, val width: Int, val height: Int)

    /**
     * One parsed feed page: messages deduplicated by id and sorted by publishedAt, the next cursor
     * or null, and the message counts from the typed and manual passes before deduplication.
     */
    internal data class ParsedCommunityFeedPage(
        val sortedMessages: List<ChatMessage>,
        val nextToken: String?,
        val typedRawCount: Int,
        val manualRawCount: Int,
    )
}
