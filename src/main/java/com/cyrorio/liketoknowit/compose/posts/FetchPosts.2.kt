package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import api.activities.ActivityVM
import api.activities.UserActivitiesVM
import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverFeedSelection
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.utilities.mappers.toPostV3
import common.extensions.KotlinExtensions.nullIfBlank
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import timber.log.Timber

class FetchPosts(private val alsoHydrateAggregateLikeCounts: Boolean) : KoinComponent {
    lateinit var newActivities: UserActivitiesVM

    suspend fun fetchDiscoverFeed(
        isFetching: MutableState<Boolean>,
        notifyDelegate: NotifyDelegate,
        hashtagSansHash: String? = null,
    ) {
        // A null, empty or whitespace-only hashtag falls back to the global featured feed instead
        // of an empty hashtag query.
        val selection =
            if (hashtagSansHash.isNullOrBlank()) DiscoverFeedSelection.GlobalFeatured
            else DiscoverFeedSelection.Hashtag(hashtagSansHash)
        fetchDiscoverFeed(isFetching, notifyDelegate, selection)
    }

    suspend fun fetchDiscoverFeed(
        isFetching: MutableState<Boolean>,
        notifyDelegate: NotifyDelegate,
        selection: DiscoverFeedSelection,
    ) {
        val uiItems = mutableStateListOf<ActivityVM>()
        initUserActivities(uiItems, notifyDelegate)
        try {
            withContext(Dispatchers.IO) {
                setFirstFetch(false)
                setSizeBefore(uiItems.size)
                notifyComplete(uiItems)
                selection.toString()
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown untouched so it is never logged as a failure by the generic
            // handler below.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "fetchDiscoverFeed failed selection=%s", selection)
            // The error is logged with the selection and then rethrown, so callers still see the
            // failure.
            throw e
        } finally {
            // Always reset the fetching flag on the main thread, even when cancelled
            withContext(NonCancellable + Dispatchers.Main) {
                isFetching.value = false
            }
        }
    }

    suspend fun createPostsForLikes(
        ltksWithPublisher: List<LtkWithPublisher>,
        notifyDelegate: NotifyDelegate
    ) {
        withContext(Dispatchers.IO) {
            setNotifyDelegate(notifyDelegate)
            // The size recorded is the input count before mapping, taken before any posts are
            // delivered.
            setSizeBefore(ltksWithPublisher.size)

            // Convert LtkWithPublisher to PostV3
            val posts = ltksWithPublisher.map { ltk ->
                ltk.toPostV3()
            }

            // Create UserActivitiesVM with posts
            newActivities = UserActivitiesVM()
            // newActivities is assigned here before the calls below and notifyComplete read it;
            // reading it before any such assignment throws.
            newActivities.posts = posts

            setFirstFetch(false)
            createHeroImageStates(ltksWithPublisher)
            fetchFollowsWishesLikes()
            // Aggregate like counts are only fetched when the instance was built with this flag
            // set.
            if (alsoHydrateAggregateLikeCounts) {
                val ids =
                    ltksWithPublisher
                        .mapNotNull { it.ltk.id.nullIfBlank() }
                // Blank or null post ids are dropped first, so only real ids are hydrated; an
                // all-blank list passes an empty list.
                hydrateAggregateLikeCountsForPostIds(ids)
            }
            notifyComplete(newActivities)
            posts
        }
    }

}
