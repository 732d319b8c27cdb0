/*
 * Builds the recommended-creators carousel data by fetching, for each publisher, a few recent
 * displayable posts and a follower count, and it also fetches avatar URLs of followed profiles.
 * enrichWithPostsAndStats runs one coroutine per publisher; each one pages through the profile
 * feed in fetchCreatorPosts and then reads follower stats. fetchCreatorPosts passes each decoded
 * page to partitionVideoAndFallbackPosts, which sorts posts with a thumbnail into video and
 * fallback buckets under shrinking caps. Post and stats failures are logged and become empty lists
 * or a count of 0, so one failing creator does not fail the whole batch.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import api.posts.Posts
import com.google.gson.Gson
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.model.Publisher
import common.Repo
import common.api.Api
import common.format
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import models.FollowersStatistics
import timber.log.Timber

internal object RecommendedCreatorsPostsLoader {

    /**
     * Page size asked of the feed API on each request; it is much larger than the three posts
     * needed so that skipped posts rarely force another page.
     */
    private const val CREATOR_POSTS_FETCH_LIMIT = 20
    /**
     * Serves three roles: the combined post target that ends paging, the cap on each bucket, and
     * the number of videos kept per creator.
     */
    private const val CREATOR_RECENT_VIDEOS_LIMIT = 3
    /**
     * Caps paging at 3 requests per creator, so at most 60 posts are inspected.
     */
    private const val MAX_CREATOR_POST_FETCHES = 3

    private data class CreatorPostsData(
        val videoPosts: List<LtkWithPublisher>,
        val fallbackPosts: List<LtkWithPublisher>
    )

    /**
     * Pairs one creator's partitioned posts with its follower count, so results can be filtered
     * after all the parallel work completes.
     */
    private data class CreatorPostsResult(
        val publisher: Publisher,
        val videoPosts: List<LtkWithPublisher>,
        val fallbackPosts: List<LtkWithPublisher>,
        val followerCount: Int
    )

    internal data class PostsPartition(
        val videoPosts: List<LtkWithPublisher>,
        val fallbackPosts: List<LtkWithPublisher>
    )

    suspend fun enrichWithPostsAndStats(api: Api, publishers: List<Publisher>): List<CreatorWithPosts> =
            coroutineScope {
                /**
                 * Each publisher is handled in its own async child; within one child, posts are
                 * fetched before the follower count. awaitAll returns results in the order of the
                 * input publishers.
                 */
                val results = publishers.map { pub ->
                    async {
                        val profileId = pub.profile.id
                        // fetchCreatorPosts catches its own errors other than cancellation and
                        // returns what it collected, so a failure here yields empty buckets.
                        val postsData = fetchCreatorPosts(api, profileId)
                        val followerCount = fetchFollowerCount(api, profileId)
                        CreatorPostsResult(pub, postsData.videoPosts, postsData.fallbackPosts, followerCount)
                    }
                }.awaitAll()

                /**
                 * mapNotNull keeps the input order of the creators that remain.
                 */
                results.mapNotNull { res ->
                    if (res.videoPosts.isEmpty() && res.fallbackPosts.isEmpty()) {
                        // Creators without any displayable post are left out of the carousel.
                        Timber.w(
                            "ANDROID-1553: dropping recommended creator ${res.publisher.profile.id} " +
                                "from carousel: 0 displayable posts after partition"
                        )
                        return@mapNotNull null
                    }
                    // Recent posts are capped at CREATOR_RECENT_VIDEOS_LIMIT videos; image
                    // posts are passed along separately in `fallbackPosts`.
                    CreatorWithPosts(
                        res.publisher,
                        res.videoPosts.take(CREATOR_RECENT_VIDEOS_LIMIT),
                        res.followerCount,
                        0,
                        res.fallbackPosts
                    )
                }
            }

    /**
     * Fetches avatar URLs for up to [limit] of the signed-in user's followed
     * profiles that have a non-blank id. An entry is null when the profile has
     * no avatar URL; on failure an empty list is returned.
     */
    suspend fun fetchFollowingProfileAvatarUrls(
        repo: Repo,
        limit: Int = 4
    ): List<String?> = withContext(Dispatchers.IO) {
        try {
            // A null data payload is treated like having no follows.
            val follows = repo.fetchFollows(true).data ?: return@withContext emptyList()
            follows.profiles
                .orEmpty()
                .asSequence()
                .filter { !it.id.isNullOrBlank() }
                .take(limit)
                .map { it.avatarUrl?.takeIf { url -> url.isNotBlank() } }
                .toList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Pages until the two buckets together hold at least three posts, the fetch cap is reached, or
     * the feed ends. Example: page 1 yields 2 videos and 0 fallback, so page 2 is partitioned with
     * caps of 1 video and 3 fallback.
     */
    private suspend fun fetchCreatorPosts(api: Api, profileId: String): CreatorPostsData {
        val collectedVideo = ArrayList<LtkWithPublisher>()
        val collectedFallback = ArrayList<LtkWithPublisher>()
        var cursor: String? = null
        var fetches = 0
        try {
            // Because each bucket is capped separately, one page can fill both, for example 3
            // videos and 3 fallback posts; the sum only decides whether to keep paging.
            while (collectedVideo.size + collectedFallback.size < CREATOR_RECENT_VIDEOS_LIMIT &&
                fetches < MAX_CREATOR_POST_FETCHES
            ) {
                fetches++
                val responseJson = api.posts.fetchPostsFromActivitiesAPI(
                    feedType = Posts.Companion.FeedTypeSubPath.PROFILE,
                    feedId = profileId,
                    includes = listOf(
                        Posts.Companion.Includes.PROFILES,
                        Posts.Companion.Includes.MEDIA_OBJECTS,
                        Posts.Companion.Includes.COVER_PHOTOS,
                        Posts.Companion.Includes.LTKS
                    ),
                    next = cursor,
                    limit = CREATOR_POSTS_FETCH_LIMIT
                )
                val delta = Gson().fromJson(responseJson, LtksMainDelta::class.java)
                val candidates = delta.getLtksWithPublisher(false)
                // Caps shrink by what each bucket already holds, so later pages never push a
                // bucket past three.
                val partition = partitionVideoAndFallbackPosts(
                    posts = candidates,
                    maxVideos = CREATOR_RECENT_VIDEOS_LIMIT - collectedVideo.size,
                    maxFallback = CREATOR_RECENT_VIDEOS_LIMIT - collectedFallback.size
                )
                collectedVideo.addAll(partition.videoPosts)
                collectedFallback.addAll(partition.fallbackPosts)
                // This page's posts are already added before the loop stops on a missing or blank
                // cursor.
                cursor = delta.meta?.next?.takeIf { it.isNotBlank() } ?: break
                // Stops when a page decodes to no candidates, even if a cursor was returned.
                if (candidates.isEmpty()) break
            }
            // Warns only when the fetch cap, and not the end of the feed, stopped paging short of
            // the target.
            if (collectedVideo.size + collectedFallback.size < CREATOR_RECENT_VIDEOS_LIMIT &&
                fetches >= MAX_CREATOR_POST_FETCHES
            ) {
                Timber.w(
                    "ANDROID-1553: pagination exhausted for $profileId after " +
                        "$fetches fetches with only ${collectedVideo.size} video + " +
                        "${collectedFallback.size} fallback displayable posts " +
                        "(need $CREATOR_RECENT_VIDEOS_LIMIT)"
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the parent scope can stop; all other errors keep the
            // posts collected so far.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Failed to fetch posts for creator $profileId")
        }
        return CreatorPostsData(videoPosts = collectedVideo, fallbackPosts = collectedFallback)
    }

    /**
     * Walks [posts] once and splits every post with a resolvable thumbnail by
     * whether it has a video: up to [maxVideos] go to the video bucket and up
     * to [maxFallback] of the others go to the fallback bucket. The walk stops
     * as soon as both buckets are full; if both caps are 0 or less, an
     * all-empty partition is returned without walking.
     */
    internal fun partitionVideoAndFallbackPosts(
        posts: List<LtkWithPublisher>,
        maxVideos: Int = CREATOR_RECENT_VIDEOS_LIMIT,
        maxFallback: Int = CREATOR_RECENT_VIDEOS_LIMIT
    ): PostsPartition {
        if (maxVideos <= 0 && maxFallback <= 0) {
            return PostsPartition(emptyList(), emptyList())
        }
        val videos = ArrayList<LtkWithPublisher>()
        val fallback = ArrayList<LtkWithPublisher>()
        for (post in posts) {
            // When only one cap is 0 or less, the walk continues and only fills the other bucket;
            // for example, with maxVideos 0 and maxFallback 2, videos are skipped until two image
            // posts are found.
            if (videos.size >= maxVideos && fallback.size >= maxFallback) break
            // Both buckets require a resolvable thumbnail, so posts without one
            // are skipped before checking for a video.
            resolveCreatorThumbnailUrl(post) ?: continue
            if (hasVideo(post)) {
                if (videos.size < maxVideos) videos.add(post)
            } else {
                if (fallback.size < maxFallback) fallback.add(post)
            }
        }
        return PostsPartition(videoPosts = videos, fallbackPosts = fallback)
    }

    private suspend fun fetchFollowerCount(api: Api, profileId: String): Int =
        try {
            val statistics = api.ltk.fetchFollowersStatisticsById(profileId)
            // A missing statistics object or follower count gives 0, and the count is converted
            // with toInt.
            format.decodeFromString<FollowersStatistics>(statistics)
                .followersStatistics
                ?.followersCount
                ?.toInt()
                ?: 0
        } catch (e: Exception) {
            // Any failure in the request or decoding is logged and reported as 0 followers.
            Timber.e(e, "Failed to fetch follower stats for $profileId")
            0
        }
}
