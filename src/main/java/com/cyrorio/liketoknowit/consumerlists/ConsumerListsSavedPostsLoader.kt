/*
 * Loads one page of a user's saved posts from the lists repository and returns it as a
 * LikesMainDelta. fetchSavedPosts first gets the page of list items. It then hydrates their entity
 * ids into full posts through the injected LtksRepository and reorders them to match the list
 * order. On the first page for the current user, an empty list, a hydration with no matches or a
 * hydration error all switch to the legacy likes endpoint. Elsewhere those cases give an empty
 * delta that still carries the paging token. The whole chain runs on the io scheduler.
 */
package com.cyrorio.liketoknowit.consumerlists

import api.posts.Posts
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.likes.model.LikesMainDelta
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import models.PostsV3Response
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class ConsumerListsSavedPostsLoader(
    private val consumerListsRepository: ConsumerListsRepository = ConsumerListsRepository()
) : KoinComponent {

    /**
     * Resolved lazily through Koin on first access, so Koin must already be started before
     * hydratePosts runs.
     */
    private val ltksRepository: LtksRepository by inject()

    fun fetchSavedPosts(
        userId: String? = null,
        pageToken: String? = null,
        pageSize: Int = 20
    ): Single<LikesMainDelta> {
        return consumerListsRepository.getItemsForUser(
            userId,
            "E_POST",
            pageSize,
            pageToken
        )
            .doOnSuccess { page ->
                Timber.d(
                    "ConsumerListsSavedPostsLoader: lists returned ${page.items.size} post items (hasMore=${page.hasMore})"
                )
            }
            .flatMap { page: ConsumerListsRepository.PaginatedSavedItems ->
                if (page.items.isEmpty()) {
                    // A null or blank pageToken and userId together mean the first page of the
                    // current user. Only that case falls back. A later page, or another user's
                    // lists, gets an empty delta instead.
                    if (pageToken.isNullOrBlank() && userId.isNullOrBlank()) {
                        Timber.d("ConsumerListsSavedPostsLoader: lists empty on first page, falling back to likes")
                        return@flatMap fetchLegacyLikes()
                    }
                    Single.just(emptyDelta(page))
                } else {
                    hydratePosts(page, userId, pageToken)
                        .flatMap { delta ->
                            if (shouldFallbackToLegacyLikes(userId, pageToken, page.items.size, delta)) {
                                Timber.d(
                                    "ConsumerListsSavedPostsLoader: lists had ${page.items.size} post items but hydration empty, falling back to likes"
                                )
                                fetchLegacyLikes()
                            } else {
                                Single.just(delta)
                            }
                        }
                }
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Always asks for 20 likes with no page token, whatever pageSize was requested. The fallback
     * therefore yields only the first likes page. It also fails with IllegalStateException when
     * there is no current user or no authorization token.
     */
    private fun fetchLegacyLikes(): Single<LikesMainDelta> {
        val accessToken = User.getCurrentUser()?.authToken?.authorization
        return if (accessToken != null) {
            ClientFactory.likesApiClientRx.fetchLikesRx(
                accessToken,
                20
            )
        } else {
            Single.error(IllegalStateException("Not authenticated"))
        }
    }

    private fun hydratePosts(
        page: ConsumerListsRepository.PaginatedSavedItems,
        userId: String?,
        pageToken: String?
    ): Single<LikesMainDelta> {
        // Null or blank entity ids are dropped. If none remain, no network call is made and an
        // empty delta is returned.
        val postIds = page.items.mapNotNull { item -> item.entityId?.takeIf { it.isNotBlank() } }
        if (postIds.isEmpty()) return Single.just(emptyDelta(page))

        // runBlocking turns the suspend call into a blocking callable. That blocks the subscribing
        // thread, which is an io thread because of the subscribeOn in fetchSavedPosts.
        return Single.fromCallable {
            runBlocking {
                ltksRepository.getPostsFromV3PostsWithFollowsApi(
                    includes = listOf(
                        Posts.Companion.Includes.PROFILES,
                        Posts.Companion.Includes.MEDIA_OBJECTS,
                        Posts.Companion.Includes.PRODUCTS,
                        Posts.Companion.Includes.PRODUCT_REFERENCES,
                        Posts.Companion.Includes.COVER_PHOTOS
                    ),
                    ids = postIds,
                    useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
                )
            }
        }
            .map { postsResponse ->
                buildLikesMainDeltaFromV3Posts(postsResponse, page, postIds)
            }
            .map { delta ->
                if (delta.ltks.isNullOrEmpty() && postIds.isNotEmpty()) {
                    Timber.w(
                        "ConsumerListsSavedPostsLoader: posts API returned no matches for %d list ids",
                        postIds.size
                    )
                }
                delta
            }
            .onErrorResumeNext { error ->
                Timber.e(error, "ConsumerListsSavedPostsLoader: hydrate failed")
                // Errors from the posts call or the conversion are handled with the same
                // first-page rule as fetchSavedPosts. Any other page swallows the error into an
                // empty delta, so the caller does not see it.
                if (pageToken.isNullOrBlank() && userId.isNullOrBlank()) {
                    fetchLegacyLikes()
                } else {
                    Single.just(emptyDelta(page))
                }
            }
    }

    // Only the first page of the current user's lists falls back to the legacy likes endpoint.
    internal fun shouldFallbackToLegacyLikes(
        userId: String?,
        pageToken: String?,
        listsItemCount: Int,
        delta: LikesMainDelta
    ): Boolean =
        pageToken.isNullOrBlank() &&
            userId.isNullOrBlank() &&
            listsItemCount > 0 &&
            delta.ltks.isNullOrEmpty()

    private fun emptyDelta(page: ConsumerListsRepository.PaginatedSavedItems) =
        LikesMainDelta().apply {
            likes = mutableListOf()
            ltks = mutableListOf()
            // The next token is kept only when hasMore is true. For example, hasMore false with
            // nextPageToken "abc" gives next = null, which ends paging.
            meta = Meta().apply { next = if (page.hasMore) page.nextPageToken else null }
        }

    private fun buildLikesMainDeltaFromV3Posts(
        postsResponse: PostsV3Response,
        page: ConsumerListsRepository.PaginatedSavedItems,
        postIds: List<String>
    ): LikesMainDelta {
        val converted = LikesMainDelta().fromV3PostsResponse(postsResponse)
        // Rebuilds the list order from postIds with a case-insensitive id match. Ids the response
        // lacks are dropped, and a repeated id yields repeated entries. For example, ids [B, A]
        // with a response of [A, B] give [B, A].
        val ordered = postIds.mapNotNull { id ->
            converted.ltks?.find { it.id.equals(id, ignoreCase = true) }
        }
        return LikesMainDelta().apply {
            ltks = ordered.toMutableList()
            profiles = converted.profiles?.toMutableList()
            mediaObjects = converted.mediaObjects
            products = converted.products
            coverPhotos = converted.coverPhotos
            // One Like is created per ordered post from its id, so likes and ltks stay the same
            // length and in the same order.
            likes = ordered.map { Like(it.id) }.toMutableList()
            meta = Meta().apply { next = if (page.hasMore) page.nextPageToken else null }
        }
    }
}
