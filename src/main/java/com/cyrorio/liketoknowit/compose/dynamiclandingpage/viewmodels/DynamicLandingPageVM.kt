/*
 * Backs a landing page that resolves a page name to post ids, then loads posts, the user's liked
 * ids, like counts and follow data, exposing them as state flows and Compose state.
 * fetchDataForPage runs a load on an IO scope: it clears earlier results, sets isLoading, fetches
 * in parallel and publishes all three flows together, or navigates back when ids are missing or a
 * step throws. isInitialDynamicLandingRevealContentReady reads the flags that this load and
 * markInitialDynamicLandingRevealComplete set. The companion's fetchPosts returns a decoded
 * response instead of updating any state.
 */
package com.cyrorio.liketoknowit.compose.dynamiclandingpage.viewmodels

import androidx.compose.runtime.mutableStateOf

import api.notifications.Notifications
import api.posts.Posts

import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked

import common.CoroutineScope
import common.api.Api
import common.format

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import models.DynamicLandingPage
import models.PostsV3Response
import models.flows.followinglistflow.FollowingListFlow

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.java.KoinJavaComponent

import timber.log.Timber

/**
 * ViewModel for the Dynamic Landing Page flow.
 */
data class DynamicLandingPageVM(
    val pageName: String,
    val passPageTitle: String
) : KoinComponent {
    /**
     * Dependencies are resolved lazily through Koin on first access, so the Koin graph must hold
     * these types before a fetch runs.
     */
    val api: Api by inject()
    private val notificationRepo: Notifications by inject()
    val ltksRepository: LtksRepository by inject()

    /**
     * dataItems, ltkAndLikesCount and likedLtks are cleared together when a load starts and
     * replaced together only after a successful load.
     */
    val dataItems = MutableStateFlow<List<LtkWithPublisher>>(emptyList())
    val ltkAndLikesCount = MutableStateFlow<List<Pair<String, Int>>>(emptyList())
    val likedLtks = MutableStateFlow<List<String>>(emptyList())
    /**
     * Seeded from the constructor title; a load may fill it in later, but only while it is still
     * empty.
     */
    val pageTitle = mutableStateOf(passPageTitle)

    /**
     * Also used as a guard, so a second fetchDataForPage call made during a load exits without
     * doing anything.
     */
    val isLoading = mutableStateOf(false)
    /**
     * Snapshot-backed flag that is set once the initial reveal has finished.
     */
    val isInitialDynamicLandingRevealComplete = mutableStateOf(false)
    /**
     * Set true by the first fetchDataForPage call and never reset, so that readiness can also
     * become true after a load that produced no items.
     */
    private var loadRequested = false

    /** Call after the first item is revealed so [isInitialDynamicLandingRevealContentReady] reports ready. */
    fun markInitialDynamicLandingRevealComplete() {
        isInitialDynamicLandingRevealComplete.value = true
    }

    /**
     * True once the initial reveal has completed, items are present, or a requested load has finished.
     */
    fun isInitialDynamicLandingRevealContentReady(): Boolean {
        if (isInitialDynamicLandingRevealComplete.value) return true
        if (dataItems.value.isNotEmpty()) return true
        // Example: during a load the reveal flag is false, items are empty and isLoading is true,
        // so this returns false; once the finally block clears isLoading it returns true, even if
        // the load failed.
        return loadRequested && !isLoading.value
    }

    companion object {
        const val trackingName = "DynamicLandingPageScreen"
        /**
         * The navigation name resolves to "/page/DynamicLandingPageScreen".
         */
        val trackingInfo = TrackingInfo(
            trackNavigationName = "/page/$trackingName",
            viewTrackingName = trackingName,
            incrementPropertyName = trackingName,
            logNavigationEventName = trackingName,
        )

        /**
         * Runs outside any instance, so it resolves Api through KoinJavaComponent rather than the
         * class's injected fields. Unlike the instance path, it also requests PRODUCTS.
         */
        suspend fun fetchPosts(
            page: String,
            limit: Int = 20,
            next: String = ""
        ): PostsV3Response? {
            val startTime = System.currentTimeMillis()
            val api: Api by KoinJavaComponent.inject(Api::class.java)
            val ltksRepository: LtksRepository by KoinJavaComponent.inject(LtksRepository::class.java)

            val pagePosts = api.notifications.getPageTitleAndPostIds(
                page = page,
                useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
            )
            // A missing page lookup result ends the call with null before any posts request is
            // made.
            val postIds = pagePosts?.postIds ?: return null

            val postsJson = api.posts.fetchPostsFromV3PostsApi(
                includes = listOf(
                    Posts.Companion.Includes.PROFILES,
                    Posts.Companion.Includes.MEDIA_OBJECTS,
                    Posts.Companion.Includes.PRODUCTS
                ),
                postIds = postIds,
                limit = 20
            )

            // Only decoding and filterBlocked are caught here; exceptions from the two network
            // calls above still reach the caller.
            return try {
                filterBlocked(
                    format.decodeFromString(
                        PostsV3Response.serializer(),
                        postsJson
                    )
                )
            } catch (e: Exception) {
                Timber.w(e, "Failed to decode/filter PostsV3Response for dynamic landing page")
                null
            }
        }
    }

    private fun testData(): DynamicLandingPage? {
        return null
    }

    fun fetchDataForPage(page: String, title: String = "") {
        // Returns immediately; all of the work runs on the shared IO scope.
        CoroutineScope.ioScope.launch {
            // Skip if a load is already in progress.
            if (isLoading.value) return@launch
            loadRequested = true
            // Clearing the results and the reveal flag first makes the readiness check report
            // false until this load ends.
            dataItems.value = emptyList()
            ltkAndLikesCount.value = emptyList()
            likedLtks.value = emptyList()
            isInitialDynamicLandingRevealComplete.value = false
            isLoading.value = true
            try {
                val postIds = notificationRepo.getPageTitleAndPostIds(
                    page = page,
                    useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
                )?.postIds

                if (postIds != null) {
                    // Example: with an empty passPageTitle and title "Deals", the page title
                    // becomes "Deals"; a non-empty constructor title is kept.
                    if (pageTitle.value.isEmpty()) {
                        pageTitle.value = title
                    }

                    // The scoped block cancels the remaining fetches if any one of them throws,
                    // and rethrows the error to the catch below, which navigates back.
                    coroutineScope {
                        // Posts, liked ids and like counts are fetched in parallel.
                        val postsDeferred = async {
                            filterBlocked(
                                format.decodeFromString(
                                    PostsV3Response.serializer(),
                                    api.posts.fetchPostsFromV3PostsApi(
                                        includes = listOf(
                                            Posts.Companion.Includes.PROFILES,
                                            Posts.Companion.Includes.MEDIA_OBJECTS
                                        ),
                                        postIds = postIds,
                                        limit = 20
                                    )
                                )
                            )
                        }
                        val likedLtksDeferred = async { ltksRepository.getUserLikedLtkIds(postIds) }
                        val likesCountDeferred = async { ltksRepository.getLikesCountForThePostIds(postIds) }

                        // Posts are awaited first because the follow lookup needs their profile
                        // ids; a null profile id is passed on as an empty string.
                        val postsData = postsDeferred.await()
                        val followDeferred = async {
                            FollowingListFlow.fetchFollowers(
                                postsData.profiles?.map { it.id ?: "" } ?: emptyList(),
                                false
                            )
                        }
                        val likedPostIds = likedLtksDeferred.await()
                        val likesCount = likesCountDeferred.await()
                        // Awaited so the follow lookup has finished before the items are composed
                        // and emitted.
                        followDeferred.await()

                        val items = composeDataItems(
                            postsData,
                            showSponsoredFollowerCountToasts = false,
                            likedLtkIds = likedPostIds,
                            enableAlternateFollowCoordination = IsFeatureFlag.shouldEnableAlternateFollowCoordination(),
                        )
                        // Only write the reveal dataset once posts, likes and follows are all resolved.
                        dataItems.emit(items)
                        ltkAndLikesCount.emit(likesCount)
                        likedLtks.emit(likedPostIds)
                    }
                } else {
                    // Backstack navigation is switched onto the Main dispatcher because this
                    // coroutine runs on the IO scope.
                    withContext(Dispatchers.Main) { Backstack.onAppBack() }
                }
            } catch (_: Exception) {
                withContext(Dispatchers.Main) { Backstack.onAppBack() }
            } finally {
                // Runs after success, a missing-ids back navigation and a failure alike, so later
                // fetches are allowed again.
                isLoading.value = false
            }
        }
    }
}
