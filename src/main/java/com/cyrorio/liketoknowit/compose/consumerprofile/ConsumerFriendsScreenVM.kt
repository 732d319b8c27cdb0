/*
 * Holds the Compose state for a friends screen with following and followers tabs, plus
 * contact-sync matches. refresh and refreshFollowingAndFollowers load the first page of both lists
 * on CoroutineScope.ioScope. loadMore appends the next page for the selected tab, using cursors
 * that fetchConnectionPage stores after each page. Each connection page is reduced to ids, and
 * those ids are resolved to full profiles in the same order, either from complete embedded nodes
 * or from chunked profile requests. The contact-sync flag is kept in SharedPreferences, and
 * contact matches are fetched page by page up to a fixed limit.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import api.brands.Brands
import api.contacts.ContactMatchResponse
import api.contacts.MatchedContact
import applicationstorage.account.ApplicationStorageAccount
import com.cyrorio.liketoknowit.compose.consumerprofile.contacts.DeviceContactReader
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import common.CoroutineScope
import common.api.Api
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import models.brands.request.UserIdsRequest
import models.brands.response.follows.ConsumerV1ConnectionsResponse
import models.brands.response.profiles.ConsumerProfile
import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Account storage and Api come from Koin; most list and flag updates from background work are
 * posted through CoroutineScope.mainScope.
 */
class ConsumerFriendsScreenVM : KoinComponent {
    private val applicationStorageAccount: ApplicationStorageAccount by inject()
    internal val api: Api by inject()

    /**
     * loadMore treats 0 as the following tab and any other value as followers.
     */
    val selectedTab = mutableIntStateOf(0)
    val followingList = mutableStateListOf<ConsumerProfile>()
    val followersList = mutableStateListOf<ConsumerProfile>()
    val loading = mutableStateOf(false)
    val loadingMore = mutableStateOf(false)
    /**
     * Starts true and is rewritten after every fetched page as nextCursor != null; loadMore also
     * needs a non-null cursor before it loads.
     */
    val followingHasMore = mutableStateOf(true)
    val followersHasMore = mutableStateOf(true)
    /** Set once the first reveal of the friends screen has finished. */
    val isInitialConsumerFriendsRevealComplete = mutableStateOf(false)

    fun markInitialConsumerFriendsRevealComplete() {
        isInitialConsumerFriendsRevealComplete.value = true
    }

    /** Whether content can be shown instead of the spinner on first entry. */
    fun isInitialConsumerFriendsRevealContentReady(): Boolean {
        // Checks run in order: a finished reveal, then data in either list, then not loading.
        // Before any refresh, loading is false, so this returns true and an empty state can show.
        if (isInitialConsumerFriendsRevealComplete.value) return true
        val hasData = followingList.isNotEmpty() || followersList.isNotEmpty()
        if (hasData) return true
        return !loading.value
    }

    // Contact sync state
    val hasSyncedContacts = mutableStateOf(false)
    val syncInProgress = mutableStateOf(false)
    val contactMatches = mutableStateListOf<MatchedContact>()
    val localContacts = mutableStateListOf<DeviceContactReader.LocalContact>()

    fun loadSyncState(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Defaults to false when the flag was never written.
        hasSyncedContacts.value = prefs.getBoolean(KEY_HAS_SYNCED, false)
    }

    fun markSynced(context: Context) {
        // The state flag is set before the asynchronous apply(), so the UI sees the change right
        // away.
        hasSyncedContacts.value = true
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_HAS_SYNCED, true).apply()
    }

    fun syncContacts(context: Context) {
        CoroutineScope.ioScope.launch { syncContactsJob(context) }
    }

    fun refreshMatches() {
        CoroutineScope.ioScope.launch {
            try {
                // fetchAllMatches already returns partial results on fetch or parse errors, so
                // this catch only sees other failures.
                val accumulated = fetchAllMatches()
                CoroutineScope.mainScope.launch {
                    // The whole list is replaced, so a partial fetch drops matches that were shown
                    // before.
                    contactMatches.clear()
                    contactMatches.addAll(accumulated)
                }
            } catch (e: Exception) {
                Timber.w(e, "ConsumerFriendsScreenVM refreshMatches")
            }
        }
    }

    /** Fetches all pages of contact-sync-matches. On error returns the matches gathered so far. */
    suspend fun fetchAllMatches(): List<MatchedContact> {
        val accumulated = mutableListOf<MatchedContact>()
        var cursor: String? = null

        // At most 10 requests are made; if the tenth page still has a next cursor, the remaining
        // pages are not fetched.
        repeat(MAX_MATCH_PAGES) {
            val rawJson: String = try {
                api.contactSyncApi.fetchContactMatches(next = cursor)
            } catch (e: Exception) {
                Timber.w(e, "ConsumerFriendsScreenVM fetchContactMatches")
                // repeat is inline, so this return leaves fetchAllMatches itself with what has
                // been gathered so far.
                return accumulated
            }

            val response = try {
                // Blocked entries are removed from each page before it is added.
                ContactMatchResponse.fromJsonString(rawJson).filterBlocked()
            } catch (e: Exception) {
                Timber.w(e, "ConsumerFriendsScreenVM parse ContactMatchResponse")
                return accumulated
            }

            accumulated.addAll(response.matches)

            val next = response.meta?.next
            // A null or blank next cursor ends paging.
            if (next.isNullOrBlank()) return accumulated
            cursor = next
        }
        return accumulated
    }

    fun refresh(attempt: Int = 0) {
        val userIdNow = applicationStorageAccount.userId()
        Timber.d("ConsumerFriendsScreenVM refresh: attempt=%d rawUserId='%s'", attempt, userIdNow)
        // A blank id counts as missing.
        val userId = userIdNow.takeIf { it.isNotBlank() }
        if (userId == null) {
            loading.value = true
            // While the id is missing, refresh is re-entered on the main scope every 1500 ms, up
            // to 3 retries (about 4.5 s in total), and loading stays true. After attempt 3 it
            // gives up and clears loading.
            if (attempt < MAX_REFRESH_RETRIES) {
                CoroutineScope.ioScope.launch {
                    delay(REFRESH_RETRY_DELAY_MS)
                    CoroutineScope.mainScope.launch { refresh(attempt + 1) }
                }
            } else {
                loading.value = false
                Timber.w("ConsumerFriendsScreenVM refresh: userId still blank after %d retries", MAX_REFRESH_RETRIES)
            }
            return
        }
        loading.value = true
        // Resetting the cursors stops loadMore from using a cursor from before the refresh.
        followingCursor = null
        followersCursor = null
        CoroutineScope.ioScope.launch {
            try {
                val hasData = fetchFirstPages(userId)
                // If both lists come back empty, one more fetch runs 1.5 s later, but only when
                // attempt is below 3.
                if (!hasData && attempt < MAX_REFRESH_RETRIES) {
                    delay(REFRESH_RETRY_DELAY_MS)
                    fetchFirstPages(userId)
                }
            } catch (e: Exception) {
                Timber.e(e, "ConsumerFriendsScreenVM refresh")
            } finally {
                // Runs on success, error and retry alike, so the spinner is always cleared here.
                CoroutineScope.mainScope.launch { loading.value = false }
            }
        }
    }

    /** Fetches first pages of both lists one after the other and updates UI. Returns true if either list is non-empty. */
    private suspend fun fetchFirstPages(userId: String): Boolean {
        // The two requests run one after the other; each call also updates its own cursor and
        // hasMore flag.
        val following = fetchConnectionPage(userId, null, isFollowing = true)
        val profiles = fetchConnectionPage(userId, null, isFollowing = false)
        registerConsumerFollowsInMemory(following)
        CoroutineScope.mainScope.launch {
            followingList.clear()
            followingList.addAll(following)
            followersList.clear()
            followersList.addAll(profiles)
        }
        // The result comes from the fetched lists, not from the posted UI update.
        return following.isNotEmpty() || profiles.isNotEmpty()
    }

    fun loadMore() {
        val userId = applicationStorageAccount.userId().takeIf { it.isNotBlank() } ?: return
        // loadingMore is set on the caller's thread, and this check stops overlapping page loads.
        if (loadingMore.value) return

        val tabIndex = selectedTab.intValue
        val isFollowing = tabIndex == 0
        val cursor = if (isFollowing) followingCursor else followersCursor
        val hasMore = if (isFollowing) followingHasMore.value else followersHasMore.value
        // A null cursor means the last page had no next cursor, or a refresh has just reset it.
        if (!hasMore || cursor == null) return

        loadingMore.value = true
        CoroutineScope.ioScope.launch {
            try {
                val list = fetchConnectionPage(userId, cursor, isFollowing)
                if (isFollowing) registerConsumerFollowsInMemory(list)
                CoroutineScope.mainScope.launch {
                    // Appends without removing duplicates.
                    if (isFollowing) followingList.addAll(list) else followersList.addAll(list)
                }
            } catch (e: Exception) {
                Timber.w(e, "ConsumerFriendsScreenVM loadMore")
            } finally {
                CoroutineScope.mainScope.launch { loadingMore.value = false }
            }
        }
    }

    /**
     * Written from IO coroutines in fetchConnectionPage and refresh, and read by loadMore on the
     * caller's thread.
     */
    @Volatile
    private var followingCursor: String? = null
    @Volatile
    private var followersCursor: String? = null

    /**
     * Refresh following/followers lists.
     * Does NOT call [loadSyncState].
     */
    fun refreshFollowingAndFollowers() {
        // Unlike refresh, this does not touch loading, does not retry, and returns quietly when
        // the id is blank.
        val userId = applicationStorageAccount.userId().takeIf { it.isNotBlank() } ?: return
        followingCursor = null
        followersCursor = null
        CoroutineScope.ioScope.launch {
            try {
                fetchFirstPages(userId)
            } catch (e: Exception) {
                Timber.w(e, "ConsumerFriendsScreenVM refreshFollowingAndFollowers")
            }
        }
    }

    /**
     * @param isFollowing true loads the following list, false the followers list.
     */
    private suspend fun fetchConnectionPage(
        userId: String,
        nextCursor: String?,
        isFollowing: Boolean
    ): List<ConsumerProfile> {
        // A request failure returns an empty list and leaves the cursor and hasMore unchanged.
        val body = try {
            val apiResponse = if (isFollowing) {
                Brands.fetchConsumerFollowingV1(userId, nextCursor, FOLLOWING_PAGE_LIMIT)
            } else {
                Brands.fetchConsumerFollowersV1(userId, nextCursor, FOLLOWERS_PAGE_LIMIT)
            }
            apiResponse.data
        } catch (e: Exception) {
            Timber.w(e, "ConsumerFriendsScreenVM fetchConnectionPage")
            return emptyList()
        }
        if (body.isNullOrBlank()) return emptyList()
        // Parse exceptions are not caught here; they reach the catch blocks in the callers.
        val page = ConsumerV1ConnectionsResponse.parseConnectionPage(body).filterBlocked()
        if (isFollowing) {
            // The cursor is stored before profiles are resolved, so it advances even if resolution
            // returns fewer profiles.
            followingCursor = page.nextCursor
            CoroutineScope.mainScope.launch { followingHasMore.value = page.nextCursor != null }
        } else {
            followersCursor = page.nextCursor
            CoroutineScope.mainScope.launch { followersHasMore.value = page.nextCursor != null }
        }
        val embeddedByProfileId = mutableMapOf<String, ConsumerProfile>()
        // The id is taken from resolvedLtkProfileId, then userId; a node with neither is dropped.
        val allIds = page.nodes.mapNotNull { cp ->
            val profileId = cp.resolvedLtkProfileId()?.takeIf { raw -> raw.isNotBlank() }
                ?: cp.userId?.takeIf { raw -> raw.isNotBlank() }
                ?: return@mapNotNull null
            val name = cp.name
            val displayName = cp.displayName
            // A node with both name and displayName is reused as-is instead of being fetched. It
            // is keyed by its lowercased id, and the first occurrence wins.
            if (!name.isNullOrBlank() && !displayName.isNullOrBlank()) {
                embeddedByProfileId.putIfAbsent(profileId.lowercase(), cp)
            }
            profileId
        }
        return loadProfilesOrdered(allIds, embeddedByProfileId)
    }

    /** Registers consumer follows in memory. */
    private fun registerConsumerFollowsInMemory(profiles: List<ConsumerProfile>) {
        for (profile in profiles) {
            // Uses the same id order as fetchConnectionPage; profiles with no usable id are
            // skipped.
            val creatorId = profile.resolvedLtkProfileId()?.takeIf { it.isNotBlank() }
                ?: profile.userId?.takeIf { it.isNotBlank() }
                ?: continue
            FollowingListFlow.addMemoryFollow(creatorId)
        }
    }

    fun unfollow(profile: ConsumerProfile) {
        // Prefers profileId, then userId; if neither is set, nothing happens. The return inside
        // let exits unfollow, so the userId branch is skipped.
        profile.profileId?.takeIf { it.isNotBlank() }?.let { profileId ->
            FollowingListFlow.unfollow(profileId, FollowingFollowerType.CONSUMER)
            // Removal matches by equality and runs on the caller's thread.
            followingList.remove(profile)
            return
        }
        profile.userId?.takeIf { it.isNotBlank() }?.let { pid ->
            FollowingListFlow.unfollow(pid, FollowingFollowerType.CONSUMER)
            followingList.remove(profile)
        }
    }

    /**
     * Resolves full profiles in the same order as [allIds] (e.g. Brands "nodes" / following order).
     */
    private suspend fun loadProfilesOrdered(
        allIds: List<String>,
        embeddedByProfileId: Map<String, ConsumerProfile> = emptyMap()
    ): List<ConsumerProfile> {
        if (allIds.isEmpty()) return emptyList()
        val byId = embeddedByProfileId.toMutableMap()
        // Example: with allIds [A, B, A] and A embedded, only [B] is fetched. distinct compares
        // raw strings, so ids that differ only in case can both be requested.
        val idsToFetch = allIds.asSequence()
            .filter { byId[it.lowercase()] == null }
            .distinct()
            .toList()
        // Requests go out in chunks of 20; for example, 45 ids make requests of 20, 20 and 5. A
        // failed chunk adds nothing, and its ids are dropped from the result.
        idsToFetch.chunked(PROFILE_FETCH_CHUNK).forEach { chunk ->
            val profiles = try {
                Brands.fetchConsumerProfiles(UserIdsRequest(chunk), false)
                    .data?.filterBlocked()?.consumerProfiles ?: emptyList()
            } catch (e: Exception) {
                Timber.w(e, "ConsumerFriendsScreenVM fetchConsumerProfiles")
                emptyList()
            }
            mergeProfiles(profiles, byId)
        }
        // Ids with no resolved profile are dropped, and a repeated id yields the same profile
        // again.
        return allIds.mapNotNull { byId[it.lowercase()] }
    }

    /** Merges profiles into [byId] under each of their lowercased ids. */
    private fun mergeProfiles(profiles: List<ConsumerProfile>, byId: MutableMap<String, ConsumerProfile>) {
        for (p in profiles) {
            // Each profile is stored under all three ids, so a lookup works whichever id the node
            // used; later profiles overwrite earlier ones under the same key.
            p.profileId?.let { byId[it.lowercase()] = p }
            p.userId?.let { byId[it.lowercase()] = p }
            p.resolvedLtkProfileId()?.let { byId[it.lowercase()] = p }
        }
    }

    private companion object {
        /**
         * Followers pages ask for 20 entries and following pages for 50.
         */
        const val FOLLOWERS_PAGE_LIMIT = 20
        const val FOLLOWING_PAGE_LIMIT = 50
        const val PROFILE_FETCH_CHUNK = 20
        const val MAX_MATCH_PAGES = 10
        const val PREFS_NAME = "consumer_contact_sync"
        const val KEY_HAS_SYNCED = "has_synced_contacts"
        const val REFRESH_RETRY_DELAY_MS = 1500L
        const val MAX_REFRESH_RETRIES = 3
    }
}
