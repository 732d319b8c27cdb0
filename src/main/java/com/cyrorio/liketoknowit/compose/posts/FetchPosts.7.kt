package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState
import api.activities.UserActivitiesVM
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.utilities.networking.LowDataPagination
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import models.Meta
import org.koin.core.component.KoinComponent
import timber.log.Timber

class FetchPosts : KoinComponent {
    private val alsoFetchProducts = false
    private var isBanditMode = false
    private var meta: Meta = Meta()
    private var isFirstFetch = false
    private var uncachedEmptyFirstPageConfirmed = false

    // Fetches the next page of user activities, shows them and moves the pagination meta
    // forward. isFetching is always reset on the way out.
    private suspend fun fetchUserActivities(
        featuredPosts: Boolean,
        isFetching: MutableState<Boolean>,
        isVisible: MutableState<Boolean>,
        isStale: () -> Boolean
    ) {
        try {
            val includes = getIncludes(true, alsoFetchProducts)
            // Page size, halved on slow connections
            val limit = LowDataPagination.halveIfSlow(20)

            // A null or blank cursor means the first page is being requested, which is the only
            // case that can trigger the uncached retry.
            val next = meta.next

            // Use the network cache unless in bandit mode
            val isUseCache = IsFeatureFlag.useNetworkCache() && !isBanditMode
            val res = api.activities.fetchUserActivities(includes, limit, next, featuredPosts, isUseCache)

            // Drop the response if the feed's segment/config changed while the request was in flight.
            if (isStale()) {
                Timber.d("fetchUserActivities: dropping stale activities response — segment/config changed while in flight")
                // Returning before meta is moved keeps the same cursor, so the next call asks for
                // this page again.
                return
            }

            // Blocked profiles are filtered out before the emptiness checks, so a page holding
            // only blocked posts counts as empty.
            var userActivities = UserActivitiesVM.fromJsonString(res).filterBlocked()

            // An empty cached first page gets one uncached retry, unless an empty first page
            // has already been confirmed.
            val needsUncachedRetry = isUseCache && next.isNullOrBlank() &&
                !uncachedEmptyFirstPageConfirmed &&
                userActivities.posts.isNullOrEmpty()

            if (needsUncachedRetry) {
                Timber.w("fetchUserActivities: empty first-page cached response, retrying uncached")
                val uncachedRes = api.activities.fetchUserActivities(includes, limit, next, featuredPosts, false)
                // The segment may have changed during the retry
                if (isStale()) {
                    Timber.d("fetchUserActivities: dropping stale uncached-retry response — segment/config changed while in flight")
                    return
                }
                userActivities = UserActivitiesVM.fromJsonString(uncachedRes).filterBlocked()
                // The flag turns true only when the uncached retry is empty as well, so later
                // empty first pages skip the extra request. A non-empty page clears it again.
                uncachedEmptyFirstPageConfirmed = userActivities.posts.isNullOrEmpty()
            } else if (!userActivities.posts.isNullOrEmpty()) {
                uncachedEmptyFirstPageConfirmed = false
            }

            newActivities = userActivities
            newActivities.inflatePosts()

            // Show the posts on the main thread
            withContext(Dispatchers.Main) {
                isVisible.value = true
            }

            // Meta moves forward only after a successful, current response. A missing meta falls
            // back to a default Meta instead of keeping the old cursor.
            this.meta = newActivities.meta ?: Meta()
            this.isFirstFetch = false
        } catch (e: CancellationException) {
            // Rethrow so the cancellation propagates
            throw e
        } catch (e: Exception) {
            // this.meta still holds the cursor of the failed request, because meta is only
            // replaced on success.
            Timber.w(e, "fetchUserActivities failed (next=%s featured=%s); showing empty-safe state", this.meta.next, featuredPosts)

            // Show an empty state unless the response is stale
            if (!isStale()) {
                newActivities = UserActivitiesVM()
                // NonCancellable lets the empty state still reach the UI if the coroutine is
                // cancelled while switching to Main.
                withContext(NonCancellable + Dispatchers.Main) {
                    isVisible.value = true
                }
            }
        } finally {
            // Runs on success, failure and cancellation, so isFetching can't stay stuck
            withContext(NonCancellable + Dispatchers.Main) {
                isFetching.value = false
            }
        }
    }

}
