/*
 * Wraps a consumer-lists API client in RxJava types for saving and removing products and posts,
 * paging saved items, checking saved state and managing lists. Each public call goes through
 * requireAuth or requireAuthCompletable, which read the current user's token when the method is
 * called and fail at once without one. Inside, the suspend API calls are bridged with rxSingle or
 * rxCompletable and subscribed on the IO scheduler. Post saves and removals also update
 * PostEngagementTracker once the request has succeeded. getListsForUser can retry under an id
 * taken from the consumer profile when the current user's own lists come back empty.
 */
package com.cyrorio.liketoknowit.consumerlists

import api.brands.Brands
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.consumerlists.api.AddItemRequestBodyDto
import com.cyrorio.liketoknowit.consumerlists.api.CheckItemsSavedRequestBodyDto
import com.cyrorio.liketoknowit.consumerlists.api.ConsumerListsKtorApi
import com.cyrorio.liketoknowit.consumerlists.api.ConsumerListsUpdateItemDto
import com.cyrorio.liketoknowit.consumerlists.api.CreateListRequestBodyDto
import com.cyrorio.liketoknowit.consumerlists.api.GetItemsForUserRequestBodyDto
import com.cyrorio.liketoknowit.consumerlists.api.GetListResponseDto
import com.cyrorio.liketoknowit.consumerlists.api.GetListsForItemRequestBodyDto
import com.cyrorio.liketoknowit.consumerlists.api.GetListsForUserRequestBodyDto
import com.cyrorio.liketoknowit.consumerlists.api.ItemRefDto
import com.cyrorio.liketoknowit.consumerlists.api.RemoveItemRequestBodyDto
import com.cyrorio.liketoknowit.consumerlists.api.SavedItemDto
import com.cyrorio.liketoknowit.consumerlists.api.SavedItemStatusDto
import com.cyrorio.liketoknowit.consumerlists.api.UpdateListRequestBodyDto
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.rxCompletable
import kotlinx.coroutines.rx2.rxSingle
import kotlinx.coroutines.runBlocking
import models.brands.request.UserIdsRequest
import timber.log.Timber

/**
 * The API client defaults to the shared one from ClientFactory; passing another client replaces it
 * for every call this repository makes.
 */
class ConsumerListsRepository(
    private val api: ConsumerListsKtorApi = ClientFactory.consumerListsKtorApi,
) {
    private fun getAuthToken(): String? = User.currentUser?.authToken?.authorization

    /**
     * The token is read once, when the repository method is called, not when the returned Single
     * is subscribed. A Single built before sign-out therefore still carries the old token. A null
     * or blank token gives an error Single, and block is never invoked, so no request is made.
     */
    private fun <T> requireAuth(block: (String) -> Single<T>): Single<T> {
        val token = getAuthToken()
        if (!token.isNullOrBlank()) {
            return block(token).subscribeOn(Schedulers.io())
        }
        return Single.error(IllegalStateException("Not authenticated"))
    }

    /**
     * Completable twin of requireAuth with the same rules: the token is read at call time, and a
     * missing or blank token fails with IllegalStateException before block runs.
     */
    private fun requireAuthCompletable(block: (String) -> Completable): Completable {
        val token = getAuthToken()
        if (!token.isNullOrBlank()) {
            return block(token).subscribeOn(Schedulers.io())
        }
        return Completable.error(IllegalStateException("Not authenticated"))
    }

    // region Products

    /**
     * Save product to list. Returns the added item's id, or empty when none is returned.
     */
    fun saveProduct(productId: String, listId: String? = null): Single<String> = requireAuth { authToken ->
        rxSingle {
            // The product is sent as entity type "E_PRODUCT". A null listId is passed through
            // unchanged rather than replaced here.
            val response = api.addItem(
                authToken,
                AddItemRequestBodyDto(
                    item = ConsumerListsUpdateItemDto("E_PRODUCT", productId),
                    listId = listId,
                ),
            )
            // A response without an id still counts as success and yields "", so callers must
            // treat an empty string as "no id", not as an error.
            response.id ?: ""
        }
    }

    /**
     * Remove product from saved lists, optionally from a specific list.
     */
    fun removeProduct(productId: String, listId: String? = null): Completable = requireAuthCompletable { authToken ->
        rxCompletable {
            // Uses the same "E_PRODUCT" entity type as saveProduct. A null listId is forwarded as
            // is.
            api.removeItem(
                authToken,
                RemoveItemRequestBodyDto("E_PRODUCT", productId, listId),
            )
        }
    }

    // endregion

    // region Posts

    /**
     * Save post to list. Returns the added item's id, or empty when none is returned.
     */
    fun savePost(postId: String, listId: String? = null): Single<String> = requireAuth { authToken ->
        rxSingle {
            // If addItem throws, the Single fails and the engagement tracker below is never told
            // about the save.
            val response = api.addItem(
                authToken,
                AddItemRequestBodyDto(
                    item = ConsumerListsUpdateItemDto("E_POST", postId),
                    listId = listId,
                ),
            )
            val id = response.id ?: ""
            // This runs only after the request succeeded, inside the same coroutine, so a failed
            // save never records engagement.
            PostEngagementTracker.recordSave(postId, true)
            id
        }
    }

    /**
     * Remove post from saved lists, optionally from a specific list.
     */
    fun removePost(postId: String, listId: String? = null): Completable = requireAuthCompletable { authToken ->
        rxCompletable {
            // If removeItem throws, the tracker call below is skipped and the Completable fails.
            api.removeItem(
                authToken,
                RemoveItemRequestBodyDto("E_POST", postId, listId),
            )
            // Records the unsave only after the removal request returned without throwing.
            PostEngagementTracker.recordSave(postId, false)
        }
    }

    // endregion

    // region Get Items

    /**
     * Get paginated saved items for a user (the current user when no id is given).
     */
    fun getItemsForUser(
        userId: String? = null,
        entityType: String? = null,
        pageSize: Int = DEFAULT_PAGE_SIZE,
        pageToken: String? = null,
    ): Single<PaginatedSavedItems> = requireAuth { authToken ->
        val catalogUserId = resolveCatalogUserId(explicitUserId = userId)
            ?: return@requireAuth Single.error(
                IllegalStateException("Missing user_id for getItemsForUser"),
            )
        // catalogUserId was resolved before this point; when neither an explicit nor a current
        // user id is usable, the method returns an error and sends no request.
        rxSingle {
            val response = api.getItemsForUser(
                authToken,
                GetItemsForUserRequestBodyDto(
                    userId = catalogUserId,
                    entityType = entityType,
                    pageSize = pageSize,
                    pageToken = pageToken,
                ),
            ).unwrap()
            // A missing items list is treated as an empty page.
            val raw = response.items.orEmpty()
            // Filter the raw page down to the requested entity type.
            val filtered = raw.itemsForEntityTypeQuery(entityType)
            // hasMore and nextPageToken come from the server page, not from the filtered list. A
            // page can therefore be short, or even empty, while hasMore is still true, and callers
            // should keep paging.
            if (filtered.size != raw.size) {
                Timber.w(
                    "ConsumerListsRepository.getItemsForUser: dropped %d/%d items after entity filter (entityType=%s)",
                    raw.size - filtered.size,
                    raw.size,
                    entityType,
                )
            }
            // Logged on every page, including pages where nothing was dropped.
            Timber.d(
                "ConsumerListsRepository.getItemsForUser: userId=%s entityType=%s rawItems=%d filtered=%d hasMore=%s",
                catalogUserId, entityType, raw.size, filtered.size, response.hasMore,
            )
            // A null next-page token becomes "", so callers check hasMore rather than null to
            // decide whether to stop.
            PaginatedSavedItems(
                items = filtered,
                nextPageToken = response.nextPageToken.orEmpty(),
                hasMore = response.hasMore,
            )
        }
    }

    /**
     * One page of saved items after entity-type filtering, with the token to request the next
     * page.
     */
    data class PaginatedSavedItems(
        val items: List<SavedItemDto>,
        val nextPageToken: String,
        val hasMore: Boolean,
    )

    // endregion

    // region Check Items Saved

    /**
     * Batch-check if items are saved. Each pair is (entityType, entityId).
     * Failures yield an empty list.
     */
    fun checkItemsSaved(items: List<Pair<String, String>>): Single<List<SavedItemStatusDto>> = requireAuth { authToken ->
        if (items.isEmpty()) {
            // An empty input short-circuits to an empty result without a request.
            Single.just(emptyList())
        } else {
            // onErrorReturn covers only this request. The "Not authenticated" error from
            // requireAuth is outside it and still reaches the subscriber.
            rxSingle {
                val entities = items.map { ItemRefDto(it.first, it.second) }
                // Each pair maps to an ItemRefDto in input order, and a missing items field in the
                // response becomes an empty list.
                api.checkItemsSaved(authToken, CheckItemsSavedRequestBodyDto(entities)).items.orEmpty()
            }.onErrorReturn { error ->
                Timber.w(
                    error,
                    "ConsumerListsRepository.checkItemsSaved failed; returning empty saved-state list",
                )
                // Any request failure is swallowed here, so callers cannot tell "nothing saved"
                // apart from "check failed".
                emptyList()
            }
        }
    }

    /**
     * Check if posts are saved.
     */
    fun checkPostsSaved(postIds: List<String>): Single<List<SavedItemStatusDto>> {
        // Example: ["p1", "p2"] becomes [("E_POST","p1"), ("E_POST","p2")]. An empty list makes no
        // request.
        val entityTypesAndIds = postIds.map { "E_POST" to it }
        return checkItemsSaved(entityTypesAndIds)
    }

    // endregion

    // region Get Lists For Item

    /**
     * Get list IDs that contain the specified item.
     */
    fun getListsForItem(entityType: String, entityId: String): Single<List<String>> = requireAuth { authToken ->
        rxSingle {
            // The entity type is passed through unchecked, unlike the save and remove calls, which
            // fix it.
            val response = api.getListsForItem(
                authToken,
                GetListsForItemRequestBodyDto(entityType, entityId),
            )
            // A missing listIds field is reported as the item being in no lists.
            response.listIds.orEmpty()
        }
    }

    // endregion

    // region List CRUD

    /**
     * Create a new list.
     */
    fun createList(name: String, isPublic: Boolean = false, description: String = ""): Single<String> = requireAuth { authToken ->
        rxSingle {
            // Without an explicit description, "" is sent, and isPublic defaults to false.
            val response = api.createList(
                authToken,
                CreateListRequestBodyDto(name, isPublic, description),
            ).unwrap()
            val id = response.id
            // A null or blank id is turned into an error Single, unlike saveProduct and savePost,
            // which accept "".
            if (id.isNullOrBlank()) {
                throw IllegalStateException("CreateList returned empty id")
            }
            id
        }
    }

    /**
     * Update an existing list.
     */
    fun updateList(
        listId: String,
        name: String,
        isPublic: Boolean = false,
        description: String = "",
    ): Completable = requireAuthCompletable { authToken ->
        rxCompletable {
            // All three fields are always sent, so omitted arguments reset the name's companions
            // to false and "", not to their current values.
            api.updateList(
                authToken,
                listId,
                UpdateListRequestBodyDto(name, isPublic, description),
            )
        }
    }

    /**
     * Delete a list.
     */
    fun deleteList(listId: String): Completable = requireAuthCompletable { authToken ->
        rxCompletable {
            // Completes when deleteList returns; any exception from it fails the Completable.
            api.deleteList(authToken, listId)
        }
    }

    // endregion

    // region Catalog user ids

    /**
     * The current user's id, or null when there is no user or the id is blank.
     */
    private fun currentSigilUserId(): String? =
        User.currentUser?.userId?.takeIf { it.isNotBlank() }

    // endregion

    /**
     * Get lists for a user. When the current user's own lists come back empty, retries once
     * with the id from the user's consumer profile.
     */
    fun getListsForUser(userId: String): Single<List<WishCollection>> = requireAuth { authToken ->
        fetchListsCatalog(authToken, userId).flatMap { first ->
            if (first.isEmpty() && userId == currentSigilUserId()) {
                // The fallback runs only when the first result is empty and the requested id
                // equals the signed-in user's id. Example: current user "u1" asks for "u1" and
                // gets [], so the profile id "p9" is fetched instead.
                resolveOwnConsumerProfileCatalogUserId(userId).flatMap { profileUserId ->
                    if (profileUserId.isNotBlank() && profileUserId != userId) {
                        // The second result is returned even if it is also empty; there is no
                        // further retry.
                        fetchListsCatalog(authToken, profileUserId).doOnSuccess { second ->
                            Timber.d(
                                "ConsumerListsRepository.getListsForUser: retried profileUserId=%s count=%d",
                                profileUserId,
                                second.size,
                            )
                        }
                    } else {
                        // The profile lookup gave "" or the same id, so the original empty result
                        // stands.
                        Single.just(first)
                    }
                }
            } else {
                // Non-empty results, and requests for other users, are returned without a second
                // lookup.
                Single.just(first)
            }
        }
    }

    /**
     * Returns the unwrapped response DTO directly, without mapping it to WishCollection.
     */
    fun getList(listId: String): Single<GetListResponseDto> = requireAuth { authToken ->
        rxSingle {
            api.getList(authToken, listId).unwrap()
        }
    }

    /**
     * Has no scheduler of its own; it runs wherever its caller subscribes it, which is inside the
     * requireAuth chain here.
     */
    private fun fetchListsCatalog(token: String, userId: String): Single<List<WishCollection>> = rxSingle {
        // A missing lists field maps to an empty result, which is what can trigger the retry in
        // getListsForUser.
        val response = api.getListsForUser(token, GetListsForUserRequestBodyDto(userId)).unwrap()
        val dtos = response.lists.orEmpty()
        // The log shows both the requested id and the signed-in id, to compare them when the retry
        // path is taken.
        dtos.map { dto -> dto.toWishCollection() }.also { mapped ->
            Timber.d(
                "ConsumerListsRepository.getListsForUser: userId=%s sigilHeader=%s count=%d",
                userId,
                currentSigilUserId(),
                mapped.size,
            )
        }
    }

    /** Resolves the profile id from the user's consumer profile, or empty when it is unavailable. */
    private fun resolveOwnConsumerProfileCatalogUserId(sigilUserId: String): Single<String> =
        Single.fromCallable {
            // runBlocking blocks the subscribing thread until the profile call returns;
            // subscribeOn moves that wait onto the IO scheduler.
            runBlocking {
                try {
                    // Only the first consumer profile returned is used.
                    val data = Brands.fetchConsumerProfiles(UserIdsRequest(listOf(sigilUserId)), false)
                        .data
                    data?.consumerProfiles?.firstOrNull()?.resolvedLtkProfileId()?.takeIf { it.isNotBlank() }
                } catch (e: Exception) {
                    // Exceptions are logged and turned into null, so this Single emits "" instead
                    // of failing and getListsForUser keeps its first result.
                    Timber.w(e, "ConsumerListsRepository: fetchConsumerProfiles failed")
                    null
                }
            } ?: ""
        }.subscribeOn(Schedulers.io())

    companion object {
        // Page size used by getItemsForUser when none is given.
        const val DEFAULT_PAGE_SIZE = 20

        /**
         * Returns the trimmed explicit user id if non-empty, else the trimmed current user id
         * if non-empty, else null.
         */
        internal fun resolveCatalogUserId(
            explicitUserId: String? = null,
            currentUserId: String? = User.currentUser?.userId,
        ): String? {
            // Example: an explicit id "  " trims to "" and is skipped; a current id " u7 " then
            // yields "u7". If both are null or blank, the result is null.
            explicitUserId?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
            return currentUserId?.trim()?.takeIf { it.isNotEmpty() }
        }
    }
}
