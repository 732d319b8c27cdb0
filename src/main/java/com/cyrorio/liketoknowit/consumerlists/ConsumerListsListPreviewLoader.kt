/*
 * Fetches a consumer list through the repository and returns the entity ids of its newest product
 * items for previews; a blank list id short-circuits to an empty list without a network call.
 */
package com.cyrorio.liketoknowit.consumerlists

import com.cyrorio.liketoknowit.consumerlists.api.GetListResponseDto

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/** Loads up to [limit] of the most recently added product entity ids from a consumer list for previews. */
class ConsumerListsListPreviewLoader(
    private val consumerListsRepository: ConsumerListsRepository = ConsumerListsRepository(),
) {

    fun fetchPreviewProductIds(listId: String, limit: Int = PREVIEW_PRODUCT_LIMIT): Single<List<String>> =
        if (listId.isBlank()) {
            Single.just(emptyList())
        } else {
            // Items are ordered by createdAt compared as strings, with a missing value treated as
            // empty. The limit is applied before blank entity ids are dropped. For example, if two
            // of the newest four items lack ids, only two ids come back.
            consumerListsRepository.getList(listId)
                .map { response: GetListResponseDto ->
                    response.resolvedProductItems()
                        .sortedByDescending { it.createdAt.orEmpty() }
                        .take(limit)
                        .mapNotNull { it.entityId?.takeIf { id -> id.isNotBlank() } }
                }
                .subscribeOn(Schedulers.io())
        }

    companion object {
        const val PREVIEW_PRODUCT_LIMIT = 4
    }
}
